/*
 * Shadows GLES20 calls so the object tests can read back what a draw did. Attribute and uniform
 * lookups share one name list, so a location indexes back to its name. Each vertex-attribute
 * pointer is filed under that name together with the buffer bound at the time. Tests call reset in
 * setup and may set compileStatus or error before acting.
 */
package com.google.vrtoolkit.cardboard.object;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's GLES20 with what the tests look at: buffer ids, the buffer each attribute reads,
 * the MVP uploaded, the programs used, the vertex count drawn, compile results and GL errors.
 */
@Implements(GLES20.class)
public class GlRecorder extends ShadowGLES20 {

    static final List<String> names = new ArrayList<>();
    static final Map<String, Integer> attributeBuffers = new HashMap<>();
    static float[] mvp;
    static int program;
    static int drawnVertices;
    static int compileStatus = GLES20.GL_TRUE;
    static int error = GLES20.GL_NO_ERROR;
    private static int buffers;
    private static int arrayBuffer;

    /**
     * Buffer ids and the last bound buffer are left out of the reset, so ids keep counting up; the
     * tests compare ids and never their values.
     */
    static void reset() {
        names.clear();
        attributeBuffers.clear();
        mvp = null;
        program = 0;
        drawnVertices = 0;
        compileStatus = GLES20.GL_TRUE;
        error = GLES20.GL_NO_ERROR;
    }

    /**
     * Gives each new name the next index, whether it is an attribute or a uniform, and asking
     * again returns the first index.
     */
    private static int location(String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        return names.indexOf(name);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = ++buffers;
        }
    }

    @Implementation
    protected static void glBindBuffer(int target, int buffer) {
        arrayBuffer = buffer;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(name);
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
            int stride, int offset) {
        attributeBuffers.put(names.get(index), arrayBuffer);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value,
            int offset) {
        // Keeps a copy of the last matrix uploaded, whatever its location.
        mvp = value.clone();
    }

    @Implementation
    protected static void glUseProgram(int used) {
        program = used;
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawnVertices = count;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Answers compileStatus for any parameter asked.
        params[offset] = compileStatus;
    }

    @Implementation
    protected static int glGetError() {
        // Hands out the set error once and then reports none, as a real error flag clears when
        // read.
        int last = error;
        error = GLES20.GL_NO_ERROR;
        return last;
    }
}
