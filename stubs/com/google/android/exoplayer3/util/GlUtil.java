// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** OpenGL ES 2 helpers: programs, their attributes and uniforms, textures. */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /** Logs the GL error of the last call, if any. */
    public static void checkGlError2(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + GLU.gluErrorString(error));
        }
    }

    /** Compiles and links a program from the two shader sources; returns its name. */
    public static int compileProgram(String vertexCode, String fragmentCode) {
        int program = GLES20.glCreateProgram();
        checkGlError2("glCreateProgram");
        addShader(GLES20.GL_VERTEX_SHADER, vertexCode, program);
        addShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode, program);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[]{GLES20.GL_FALSE};
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Unable to link shader program: \n" + GLES20.glGetProgramInfoLog(program));
        }
        checkGlError2("glLinkProgram");
        return program;
    }

    public static Attribute[] getAttributes(int program) {
        int[] count = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTES, count, 0);
        Attribute[] attributes = new Attribute[count[0]];
        for (int i = 0; i < count[0]; i++) {
            attributes[i] = new Attribute(program, i);
        }
        return attributes;
    }

    public static Uniform[] getUniforms(int program) {
        int[] count = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, count, 0);
        Uniform[] uniforms = new Uniform[count[0]];
        for (int i = 0; i < count[0]; i++) {
            uniforms[i] = new Uniform(program, i);
        }
        return uniforms;
    }

    /** Generates a GL_TEXTURE_2D, binds it and sets linear filtering and edge clamping. */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError2("createTexture");
        return textures[0];
    }

    public static FloatBuffer createBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).flip();
        return buffer;
    }

    private static void addShader(int type, String source, int program) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] result = new int[]{GLES20.GL_FALSE};
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, result, 0);
        if (result[0] != GLES20.GL_TRUE) {
            Log.e(TAG, GLES20.glGetShaderInfoLog(shader) + ", source: " + source);
        }
        GLES20.glAttachShader(program, shader);
        GLES20.glDeleteShader(shader);
        checkGlError2("addShader");
    }

    private static String getName(byte[] nameBytes) {
        int length = 0;
        while (length < nameBytes.length && nameBytes[length] != 0) {
            length++;
        }
        return new String(nameBytes, 0, length);
    }

    /** An attribute of a program, fed from a float array. */
    public static final class Attribute {
        public final String name;
        private final int location;
        private FloatBuffer buffer;
        private int size;

        Attribute(int program, int index) {
            int[] length = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, length, 0);
            int[] type = new int[1];
            int[] attributeSize = new int[1];
            byte[] nameBytes = new byte[Math.max(length[0], 1)];
            int[] ignore = new int[1];
            GLES20.glGetActiveAttrib(program, index, length[0], ignore, 0, attributeSize, 0, type, 0, nameBytes, 0);
            name = getName(nameBytes);
            location = GLES20.glGetAttribLocation(program, name);
        }

        public void setBuffer(float[] data, int size) {
            this.buffer = createBuffer(data);
            this.size = size;
        }

        public void bind() {
            if (buffer == null) {
                throw new IllegalStateException("No buffer for attribute " + name);
            }
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
            GLES20.glEnableVertexAttribArray(location);
            checkGlError2("Attribute.bind");
        }
    }

    /** A uniform of a program: a sampler, a float or a 4x4 matrix. */
    public static final class Uniform {
        public final String name;
        private final int location;
        private final int type;
        private final float[] value = new float[16];
        private int texId;
        private int unit;

        Uniform(int program, int index) {
            int[] length = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, length, 0);
            int[] uniformType = new int[1];
            int[] uniformSize = new int[1];
            byte[] nameBytes = new byte[Math.max(length[0], 1)];
            int[] ignore = new int[1];
            GLES20.glGetActiveUniform(program, index, length[0], ignore, 0, uniformSize, 0, uniformType, 0, nameBytes, 0);
            name = getName(nameBytes);
            location = GLES20.glGetUniformLocation(program, name);
            type = uniformType[0];
        }

        public void setSamplerTexId(int texId, int unit) {
            this.texId = texId;
            this.unit = unit;
        }

        public void setFloat(float value) {
            this.value[0] = value;
        }

        public void setTransform(float[] matrix) {
            System.arraycopy(matrix, 0, value, 0, 16);
        }

        public void bind() {
            if (type == GLES20.GL_FLOAT) {
                GLES20.glUniform1f(location, value[0]);
            } else if (type == GLES20.GL_FLOAT_MAT4) {
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
            } else if (type == GLES20.GL_SAMPLER_2D || type == GLES11Ext.GL_SAMPLER_EXTERNAL_OES) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(type == GLES20.GL_SAMPLER_2D ? GLES20.GL_TEXTURE_2D : GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
                GLES20.glUniform1i(location, unit);
            } else {
                throw new IllegalStateException("Unexpected uniform type: " + type);
            }
            checkGlError2("Uniform.bind");
        }
    }
}
