/*
 * Static helpers for OpenGL ES 2.0: draining and logging the GL error queue, creating 2D textures
 * either empty at a given size or from a Bitmap, creating an external OES texture, and applying
 * filter and wrap settings. Each creator generates a texture, leaves it bound to its target, sets
 * parameters through setTextureParameters and returns the texture name. The two-argument and
 * one-argument variants default to GL_LINEAR filtering and GL_CLAMP_TO_EDGE wrapping.
 */
package gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

public abstract class GlUtils {
    public static final float QUAD_VERTICES[] = { -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f };

    // Logs up to 32 pending GL errors, tagged with the caller's label.
    public static void checkGlError(String tag) {
        // glGetError returns one pending flag per call, so looping clears several queued errors;
        // the cap of 32 bounds the loop.
        for (int i = 0; i < 32; i++) {
            String errorString = "";
            int error = GLES20.glGetError();
            if (error == GLES20.GL_NO_ERROR) {
                break;
            }

            switch (error) {
            case GLES20.GL_INVALID_ENUM:
                errorString = "invalid enum";
                break;
            case GLES20.GL_INVALID_VALUE:
                errorString = "invalid value";
                break;
            case GLES20.GL_INVALID_OPERATION:
                errorString = "invalid operation";
                break;
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                errorString = "invalid framebuffer operation";
                break;
            case GLES20.GL_OUT_OF_MEMORY:
                errorString = "out of memory";
                break;
            default:
                errorString = "unknown error";
                break;
            }

            Log.e("libCGE_java", String.format("After tag \"%s\" glGetError %s(0x%x) ", tag, errorString, error));
        }
    }


    public static int createTextureSized(int w, int h, int filtering, int wrap) {
        int[] newTex = new int[1];
        GLES20.glGenTextures(1, newTex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, newTex[0]);
        // Passing null data allocates RGBA storage of w by h with undefined contents, ready to be
        // used as a render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        setTextureParameters(GLES20.GL_TEXTURE_2D, filtering, wrap);

        return newTex[0];
    }

    public static int createTexture(int w, int h) {
        return createTextureSized(w, h, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }


    public static int createTextureFromBitmapWithParams(final Bitmap src, int filtering, int wrap) {
        int[] newTex = new int[1];
        GLES20.glGenTextures(1, newTex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, newTex[0]);
        // GLUtils takes the internal format and size from the bitmap itself.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, src, 0);

        setTextureParameters(GLES20.GL_TEXTURE_2D, filtering, wrap);

        return newTex[0];
    }

    // Creates a texture for external (e.g. camera) image sources.
    public static int createEmptyTexture() {
        int[] newTex = new int[1];
        GLES20.glGenTextures(1, newTex, 0);
        // No storage is allocated here; an external image source supplies the contents of this
        // texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, newTex[0]);

        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);

        return newTex[0];
    }



    public static int createTextureFromBitmap(final Bitmap src) {
        return createTextureFromBitmapWithParams(src, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void setTextureParameters(int target, int filtering, int wrap) {
        // The same filtering value is used for both minification and magnification.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, filtering);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, filtering);
        // The wrap mode is applied to both the S and T axes.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }

}
