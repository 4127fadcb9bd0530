/*
 * Base for GL filters that draw a full-screen quad. init builds the shader program, binds
 * "vPosition" to attribute 0, looks up the "rotation" and "flipScale" uniforms, uploads the quad
 * into a static vertex buffer, and resets rotation to 0 and flip scale to (1, 1). The setters, and
 * applyRotation, call program.use before uploading, so they work only after a successful init and
 * before release. release frees the program and the buffer.
 */
package gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GlFilter {
    public static final float[] QUAD_VERTICES = new float[] {
            -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f
    };

    public GlProgram program;

    public int vertexBuffer;
    public int rotationLocation;
    public int flipScaleLocation;

    // Uploads a 2x2 rotation matrix for the given angle in radians.
    public final void applyRotation(int loc, float rotation) {
        float sinValue = (float)Math.sin((double)rotation);
        float cosValue = (float)Math.cos((double)rotation);

        // Column-major order with no transpose: the first column is (cos, sin) and the second is
        // (-sin, cos).
        float mat[] = new float[] {cosValue, sinValue, -sinValue, cosValue};

        program.use();

        GLES20.glUniformMatrix2fv(loc, 1, false, mat, 0);
    }

    public boolean init(String vertexShader, String fragmentShader) {
        program = new GlProgram();
        // Attribute bindings take effect at link time, so this must come before build.
        program.bindAttribLocation("vPosition", 0);

        boolean result = program.build(vertexShader, fragmentShader);
        if (!result) {
            program.release();
            // On failure program is null, so the setters must not be called until init has
            // returned true.
            program = null;

            return false;
        }

        program.use();

        rotationLocation = program.getUniformLocation("rotation");
        flipScaleLocation = program.getUniformLocation("flipScale");

        final int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);

        vertexBuffer = buffers[0];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        // 8 floats at 4 bytes each make a 32-byte direct buffer in native byte order, as GL
        // requires; position(0) makes the upload read from the start.
        FloatBuffer fb = (FloatBuffer)ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD_VERTICES).position(0);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, QUAD_VERTICES.length * 4, fb, GLES20.GL_STATIC_DRAW);

        setRotation(0.0f);
        setFlipScale(1.0f, 1.0f);

        return true;
    }

    public void release() {
        if (program != null) {
            program.release();
            program = null;
        }

        int[] arr = {vertexBuffer};

        // Deleting buffer name 0 is ignored by GL, so calling release twice does no harm.
        GLES20.glDeleteBuffers(1, arr, 0);

        vertexBuffer = 0;
    }

    public void setFlipScale(float flipscaleX, float flipscaleY) {
        program.use();

        GLES20.glUniform2f(flipScaleLocation, flipscaleX, flipscaleY);
    }

    public void setRotation(float rotation) {
        applyRotation(rotationLocation, rotation);
    }
}
