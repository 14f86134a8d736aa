package com.google.vrtoolkit.cardboard.object;

import android.opengl.GLES20;
import android.util.Log;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.FieldOfView;
import com.google.vrtoolkit.cardboard.ScreenParams;

import java.nio.ByteBuffer;

/**
 * Base of the objects drawn per eye, with the lens distortion done in their own vertex shader.
 * Lengths are in tan-angle units: metres on the screen divided by the screen-to-lens distance.
 */
public abstract class DirectObject {

    private static final String TAG = "DirectObject";

    /**
     * Texels in the distortion lookup texture. Texel i holds s / r for r = i / 255 × |textureMax|,
     * where s is the distance from the lens centre on the screen that the lens shows at r.
     */
    static final int LOOKUP_SIZE = 256;

    /**
     * Places the vertex where the lens shows it at its tan angle from the eye's axis: the lookup
     * gives the screen distance s for the angle's length r, and one Newton step on
     * s (1 + k1 s² + k2 s⁴) = r refines it. offset.x moves the right eye to its half.
     */
    private static final String VERTEX_SHADER_VTF =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoordinate;\n"
            + "uniform mat4 uMVP;\n"
            + "uniform float uRatio;\n"
            + "uniform vec4 textureWH;\n"
            + "uniform vec4 xyEyeOffsetTexture;\n"
            + "uniform vec2 K12;\n"
            + "uniform vec2 xyEyeOffsetScreen;\n"
            + "uniform vec2 screenWH;\n"
            + "uniform vec2 textureMax;\n"
            + "uniform vec4 offset;\n"
            + "uniform sampler2D textureVtf;\n"
            + "varying vec2 vTexCoordinate;\n"
            + "void main() {\n"
            + "  vec4 p = uMVP * vec4(aPosition.x * uRatio, aPosition.yzw);\n"
            + "  vec2 t = (p.xy / p.w * 0.5 + 0.5) * textureWH.xy - xyEyeOffsetTexture.xy;\n"
            + "  float r = length(t);\n"
            + "  float s = r * texture2D(textureVtf,"
            + " vec2((r / length(textureMax) * 255.0 + 0.5) / 256.0, 0.5)).r;\n"
            + "  float s2 = s * s;\n"
            + "  s -= (s * (1.0 + K12.x * s2 + K12.y * s2 * s2) - r)"
            + " / (1.0 + 3.0 * K12.x * s2 + 5.0 * K12.y * s2 * s2);\n"
            + "  vec2 q = (xyEyeOffsetScreen + (r > 0.0 ? t * s / r : t)) / screenWH;\n"
            + "  gl_Position = vec4((vec2(q.x * 0.5 + offset.x, q.y) * 2.0 - 1.0) * p.w, p.z, p.w);\n"
            + "  vTexCoordinate = aTexCoordinate.xy;\n"
            + "}\n";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoordinate;\n"
            + "uniform mat4 uMVP;\n"
            + "uniform float uRatio;\n"
            + "varying vec2 vTexCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = uMVP * vec4(aPosition.x * uRatio, aPosition.yzw);\n"
            + "  vTexCoordinate = aTexCoordinate.xy;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "uniform float uFade;\n"
            + "varying vec2 vTexCoordinate;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(texture, vTexCoordinate);\n"
            + "  gl_FragColor = vec4(color.rgb * uFade, color.a);\n"
            + "}\n";

    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES texture;\n"
            + "varying vec2 vTexCoordinate;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(texture, vTexCoordinate);\n"
            + "}\n";

    /**
     * A side-by-side 180° image on the front half of the sphere, u from 0.25 to 0.75: eye type 1
     * gets the left half of the image, eye type 2 the right half, and the rest is black.
     */
    private static final String FRAGMENT_SHADER_LR_180 =
            "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "uniform int uLeftRight;\n"
            + "varying vec2 vTexCoordinate;\n"
            + "void main() {\n"
            + "  float u = vTexCoordinate.x;\n"
            + "  if (u < 0.25 || u > 0.75) {\n"
            + "    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
            + "  } else {\n"
            + "    float side = uLeftRight == 2 ? 0.5 : 0.0;\n"
            + "    gl_FragColor = texture2D(texture, vec2(u - 0.25 + side, vTexCoordinate.y));\n"
            + "  }\n"
            + "}\n";

    private final CardboardView cardboardView;

    private final float[] meshParams = new float[10];
    private final float[] textureMax = new float[2];
    private int textureVtf;

    /**
     * What the lookup texture was built for; NaN until the first build.
     */
    private float lookupK1 = Float.NaN;
    private float lookupK2;
    private float lookupRadius;

    public DirectObject(CardboardView cardboardView) {
        this.cardboardView = cardboardView;
    }

    /**
     * Builds the buffers and the shader programs; runs on the GL thread before the first draw.
     */
    public abstract void init();

    /**
     * Puts the source for shaderType on shader and compiles it: for the vertex stage the
     * distortion shader when isVTF, else the plain one; for the fragment stage the 2D-texture one.
     * Returns 0 when it compiled, nonzero when not.
     */
    protected int Shader(int shaderType, int shader, boolean isVTF) {
        if (shaderType == GLES20.GL_VERTEX_SHADER) {
            return compile(shader, isVTF ? VERTEX_SHADER_VTF : VERTEX_SHADER);
        }
        return compile(shader, FRAGMENT_SHADER);
    }

    private int compile(int shader, String source) {
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
            return -1;
        }
        return 0;
    }

    protected void clearGlError() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }

    protected void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Links one program per slot: [0] the 2D texture with uFade, [1] the external video texture,
     * both through the distortion; [2], when the array has it, the side-by-side 180° image through
     * the plain vertex shader. A slot whose compile or link fails holds 0.
     */
    protected void initShader(int[] programs) {
        programs[0] = createProgram(VERTEX_SHADER_VTF, FRAGMENT_SHADER);
        programs[1] = createProgram(VERTEX_SHADER_VTF, FRAGMENT_SHADER_OES);
        if (programs.length > 2) {
            programs[2] = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_LR_180);
        }
    }

    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = createShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = createShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            // Deleting shader 0 is ignored, so this drops whichever one did compile.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders it links; they go with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private int createShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0 && compile(shader, source) != 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Computes the eye's mesh parameters and textureMax from the view's screen and viewer, and
     * builds the lookup texture on first use and again when k1, k2 or |textureMax| changed.
     */
    protected void checkMesh(Eye eye) {
        ScreenParams screen = cardboardView.getScreenParams();
        CardboardDeviceParams device = cardboardView.getCardboardDeviceParams();
        float lensDistance = device.getScreenToLensDistance();
        float[] k = device.getDistortion().getCoefficients();
        FieldOfView fov = eye.getFov();
        float tanLeft = tan(fov.getLeft());
        float tanRight = tan(fov.getRight());
        float tanBottom = tan(fov.getBottom());
        float tanTop = tan(fov.getTop());

        // The lens centre within the eye's half of the landscape screen.
        float halfWidth = screen.getWidthMeters() / 2;
        float halfLenses = device.getInterLensDistance() / 2;
        float lensX = Eye.Type.LEFT == eye.getType() ? halfWidth - halfLenses : halfLenses;
        float lensY = device.getVerticalDistanceToLensCenter() - screen.getBorderSizeMeters();

        meshParams[0] = tanLeft + tanRight;
        meshParams[1] = tanBottom + tanTop;
        meshParams[2] = tanLeft;
        meshParams[3] = tanBottom;
        meshParams[4] = k[0];
        meshParams[5] = k[1];
        meshParams[6] = lensX / lensDistance;
        meshParams[7] = lensY / lensDistance;
        meshParams[8] = halfWidth / lensDistance;
        meshParams[9] = screen.getHeightMeters() / lensDistance;
        textureMax[0] = Math.max(tanLeft, tanRight);
        textureMax[1] = Math.max(tanBottom, tanTop);

        float radius = (float) Math.hypot(textureMax[0], textureMax[1]);
        if (k[0] != lookupK1 || k[1] != lookupK2 || radius != lookupRadius) {
            buildLookupTexture(k[0], k[1], radius);
        }
    }

    private void buildLookupTexture(float k1, float k2, float radius) {
        if (textureVtf == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureVtf = ids[0];
        }
        ByteBuffer texels = ByteBuffer.allocateDirect(LOOKUP_SIZE);
        texels.put(distortionLookup(k1, k2, radius)).position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureVtf);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, LOOKUP_SIZE, 1, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, texels);
        lookupK1 = k1;
        lookupK2 = k2;
        lookupRadius = radius;
    }

    /**
     * The lookup's texels: round(255 × s / r) for r = i / 255 × radius, with s solved from
     * s (1 + k1 s² + k2 s⁴) = r by Newton's method from s = r; 255 at r = 0.
     */
    static byte[] distortionLookup(float k1, float k2, float radius) {
        byte[] texels = new byte[LOOKUP_SIZE];
        for (int i = 0; i < LOOKUP_SIZE; i++) {
            double r = (double) i / (LOOKUP_SIZE - 1) * radius;
            double s = r;
            for (int step = 0; step < 20; step++) {
                double s2 = s * s;
                s -= (s * (1 + k1 * s2 + k2 * s2 * s2) - r) / (1 + 3 * k1 * s2 + 5 * k2 * s2 * s2);
            }
            double ratio = r > 0 ? s / r : 1;
            texels[i] = (byte) Math.round(255 * Math.min(1, ratio));
        }
        return texels;
    }

    private static float tan(float degrees) {
        return (float) Math.tan(Math.toRadians(degrees));
    }

    protected float[] getMeshParams() {
        return meshParams;
    }

    protected float[] getTextureMax() {
        return textureMax;
    }

    protected int getTextureVTF() {
        return textureVtf;
    }
}
