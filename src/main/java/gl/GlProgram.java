/*
 * Wraps one GLES 2.0 program object, and callers must keep this order: construct, bind attribute
 * locations, then build. build compiles both shaders, attaches them, links, and returns whether
 * that worked. After that, use selects the program, and the uniform setters look up each location
 * by name on every call. release deletes the program and zeroes programId, so a second release
 * does nothing. Every call needs a GL context current on the calling thread.
 */
package gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL shader program wrapper used by GlFilter: attribute bindings, build (compile + link), uniforms.
 */
public class GlProgram {
    public int programId;

    // Created at once so attribute locations can be bound before build links the program.
    public GlProgram() {
        programId = GLES20.glCreateProgram();
    }

    public void bindAttribLocation(String name, int index) {
        GLES20.glBindAttribLocation(programId, index, name);
    }

    public boolean build(String vertexShader, String fragmentShader) {
        int vs = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // If either shader failed, both are deleted; GL ignores deleting the id 0 of the failed
        // one, and the program is left unlinked.
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return false;
        }
        GLES20.glAttachShader(programId, vs);
        GLES20.glAttachShader(programId, fs);
        GLES20.glLinkProgram(programId);
        // The linked program keeps its own copy, so the shader objects can go.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the program object is kept rather than deleted, and only release frees
        // it.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("libCGE_java", "Program link failed: " + GLES20.glGetProgramInfoLog(programId));
            return false;
        }
        return true;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("libCGE_java", "Shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            // Zero is the failure value that build checks for.
            return 0;
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void setUniformInt(String name, int value) {
        // A name with no active uniform gives location -1, and glUniform calls ignore that
        // location.
        GLES20.glUniform1i(getUniformLocation(name), value);
    }

    public void setUniformMatrix3(String name, int count, boolean transpose, float[] value) {
        GLES20.glUniformMatrix3fv(getUniformLocation(name), count, transpose, value, 0);
    }
}
