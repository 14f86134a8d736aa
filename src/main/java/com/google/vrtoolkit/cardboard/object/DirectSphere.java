/*
 * Draws a textured unit sphere for each eye of a Cardboard view with OpenGL ES 2.0. init runs once
 * on the GL thread and builds latitude-longitude rings with texture coordinates for the whole
 * image, its top half and its bottom half. It expands them through a triangle index list into flat
 * per-vertex arrays, uploads those to six buffer objects and passes the three-slot program table
 * to the base class's initShader; it also fills client-side buffers for a small quad and a distant
 * quad. Callers set the texture, shader type, draw mode and an accumulated MVP matrix, then call
 * draw for each eye. draw reads per-eye values from the base class, picks the program by
 * shaderType, sets its samplers and uniforms, binds the position buffer with the coordinate set
 * that the mode and eye call for, and draws the expanded triangle list without indices.
 */
package com.google.vrtoolkit.cardboard.object;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * draw sphere object
 */
public class DirectSphere extends DirectObject {

    /**
     * GL_TEXTURE_2D Fragment Shader to use
     */
    public static final int NORMAL_SHADER = 0;

    /***
     * GL_TEXTURE_EXTERNAL Fragment Shader to use
     */
    public static final int OES_SHADER = 1;

    /**
     * Third index into shaderPrograms, after NORMAL_SHADER and OES_SHADER. When it is selected,
     * draw binds texture as a 2D texture on unit 0 and sets uLeftRight to the eye type. It sets
     * none of the mesh uniforms that the other two programs receive.
     */
    public static final int SHADER_MAP_WORLD_LR_180 = 2; // LR左右两边为180度场景凹面

    /**
     * DrawModes
     */
    public static final int NORMAL_MODE = 0; // 2D or 3D LR

    /**
     * draw gives eye type 1 the upper-half texture coordinates and any other eye type the lower
     * half.
     */
    public static final int UD3D_360_MODE = 1; // 3D_360 TB上下转LR模式
    /**
     * Value 2, the same number as SHADER_MAP_WORLD_LR_180, but the two are set separately through
     * setDrawMode and setShaderType, and draw tests each on its own.
     */
    public static final int LR3D_180_MODE = 2; // 3D_180 LR播放模式

    /***
     * 背景贴图纹理编号
     */
    private int texture;
    /***
     * 纹理投影编号
     */
    private int textureVtf;
    private static float unusedScale = 1f;

    private String TAG ;

    /***
     * 纬线数量
     */
    private int latitudeBands = 70;

    /***
     * 经线数量
     */
    private int longitudeBands = 45;

    /***
     * 是否需要初始化
     */
    private boolean needsInit = true;

    /***
     * 顶点VBO句柄
     */
    private int positionVbo;

    /**
     * TexCoordinate VBO句柄
     */
    private int texCoordVbo;
    /**
     * Handles for coordinate sets B to E, copied from vboIds[2] to vboIds[5] by bindVertexBuffers;
     * of these, draw binds only texCoordVboB and texCoordVboC.
     */
    private int texCoordVboB;
    private int texCoordVboC;
    private int texCoordVboD;
    private int texCoordVboE;

    /***
     * 句柄数组
     */
    private int[] vboIds = new int[6];

    /**
     * 三角形数量
     */
    private int triangleCount = (longitudeBands << 1)
            + ((latitudeBands - 2 << 1) * longitudeBands);
    /**
     * 索引数量
     */
    private int indexCount = triangleCount * 3;

    /**
     * Length is 3 × (2 × 45 polar triangles + 2 × 45 × 68 middle triangles) = 18630, which equals
     * indexCount. Both come from the default 70 and 45, or from the counts given to the
     * band-count constructor.
     */
    private short[] indices = new short[(longitudeBands << 1) * 3 * (latitudeBands - 2) + ((longitudeBands * 3) << 1)];

    /**
     * 索引缓冲Buffer
     */
    private ShortBuffer indexBuffer;

    /**
     * 位置缓冲Buffer
     */
    private FloatBuffer meshPositions;

    /**
     * 纹理采样缓冲Buffer TexCoords A
     */
    private FloatBuffer meshTexCoordsA;

    /**
     * TexCoords B
     */
    private FloatBuffer meshTexCoordsB;

    /**
     * TexCoords C
     */
    private FloatBuffer meshTexCoordsC;

    /**
     * TexCoords D
     */
    private FloatBuffer meshTexCoordsD;

    /**
     * TexCoords E
     */
    private FloatBuffer meshTexCoordsE;

    /**
     * 按索引展开的顶点Buffer
     */
    private FloatBuffer expandedPositions;
    /**
     * Per-index copies of coordinate sets A to E. Each holds indexCount vertices of four floats in
     * triangle order, so entry n lines up with entry n of expandedPositions.
     */
    private FloatBuffer expandedTexCoordsA;
    private FloatBuffer expandedTexCoordsB;
    private FloatBuffer expandedTexCoordsC;
    private FloatBuffer expandedTexCoordsD;
    private FloatBuffer expandedTexCoordsE;

    /**
     * 位置缓冲Buffer
     */
    private FloatBuffer cubePositions;

    /**
     * 纹理采样缓冲Buffer TexCoords A
     */
    private FloatBuffer cubeTexCoordsA;

    /**
     * TexCoords B
     */
    private FloatBuffer cubeTexCoordsB;

    /**
     * TexCoords C
     */
    private FloatBuffer cubeTexCoordsC;

    /**
     * TexCoords D
     */
    private FloatBuffer cubeTexCoordsD;

    /**
     * TexCoords E
     */
    private FloatBuffer cubeTexCoordsE;

    /**
     * 位置缓冲Buffer
     */

    private FloatBuffer fixedPositions;
    /**
     * 纹理采样缓冲Buffer TexCoords A
     */
    private FloatBuffer fixedTexCoordsA;

    /**
     * TexCoords B
     */
    private FloatBuffer fixedTexCoordsB;

    /**
     * TexCoords C
     */
    private FloatBuffer fixedTexCoordsC;

    /**
     * shader 类型
     */
    private int shaderType;

    /***
     * 渲染模式
     */
    private int drawMode;

    /***
     * Shader Program handle
     */
    private int[] shaderPrograms = new int[3];

    /**
     * Aspect Ratio
     */
    private float xRatio = 1.0f;

    /***
     * Position Attribute Location
     */
    private int positionLocation;

    /**
     * MVP位置
     */
    private int mvpLocation;

    /**
     * MVP变换矩阵
     */
    private float[] mvpMatrix = new float[16];

    /**
     * uniform 位置
     */
    private int[] uniformLocations = new int[7];

    /***
     * 纹理句柄
     */
    private int textureLocation;

    /**
     * tex Coord
     */
    private int texCoordLocation;

    /**
     * Ratio
     */
    private int ratioLocation;
    /**
     * Location of uFade, looked up only in the NORMAL_SHADER branch of draw, which always sets it
     * to 1.
     */
    private int fadeLocation;

    private int positionNum;
    private int texNum;

    /**
     * left_right
     */
    private int leftRightLocation;

    /**
     * Ten floats that draw reads as five pairs: 0-1 textureWH, 2-3 xyEyeOffsetTexture, 4-5 K12,
     * 6-7 xyEyeOffsetScreen, 8-9 screenWH. The array must have at least ten entries.
     */
    public float[] meshParams = new float[10];

    public float[] meshLeft = new float[10];

    public float[] meshRight = new float[10];

    public int[] scissorLeft = {0, 0, 0, 0};

    public int[] scissorRight = {0, 0, 0, 0};

    /**
     * Two values passed to the textureMax uniform; draw reloads them from the base class every
     * frame.
     */
    public float[] textureMax = new float[2];

    /**
     * Vertex count of the distant eye quad: six vertices, which make two triangles. Four floats
     * each gives its 24-float arrays.
     */
    private int vertexGroupCount;

    /**
     * Sampler location for the second texture, textureVtf, which the NORMAL_SHADER and OES_SHADER
     * branches of draw bind on unit 1.
     */
    private int textureVtfLocation;

    private int uniLatitudeRingsLocation;

    private boolean unusedFlag;

    /**
     * Recomputes the sizes that the field initializers derived from the defaults 70 and 45. Those
     * initializers run before this body, so the index array they built is replaced. Example: 10
     * and 8 give 2 × 8 + 16 × 8 = 144 triangles and 432 indices. latitudeBands must be at least 2,
     * because the first and last bands are pole bands. 2 × latitudeBands × (longitudeBands + 1)
     * must not exceed 32768, because vertex numbers are stored as short.
     */
    public DirectSphere(int latitudeBands, int longitudeBands, CardboardView cardboardView) {
        super(cardboardView);
        this.latitudeBands = latitudeBands;
        this.longitudeBands = longitudeBands;
        triangleCount = (longitudeBands << 1) + ((latitudeBands - 2 << 1) * longitudeBands);
        indexCount = triangleCount * 3;
        indices = new short[indexCount];
    }

    /**
     * Keeps the default 70 latitude and 45 longitude bands: 6210 triangles and 18630 indices.
     */
    public DirectSphere(CardboardView cardboardView) {
        super(cardboardView);
    }

    /**
     * Returns a shader object of the given GL type, or 0. A nonzero result from Shader counts as
     * failure: the object is deleted and 0 is returned, so callers only need to test for 0. If
     * glCreateShader itself returns 0, Shader is not called.
     */
    private int createShader(int shaderType, boolean isVTF) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0 && Shader(shaderType, shader, isVTF) != 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Builds a program from a vertex and a fragment shader made with the same isVTF flag. It
     * returns 0 if either shader or the link fails. On a failed link the info log is written out
     * before the program is deleted.
     */
    private int createProgram(boolean isVTF) {
        int vertexShader = createShader(GLES20.GL_VERTEX_SHADER, isVTF);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = createShader(GLES20.GL_FRAGMENT_SHADER, isVTF);
        if (fragmentShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            clearGlError();
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("DirectSphere", "Could not link program: ");
                Log.e("DirectSphere", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Hands the three-slot shaderPrograms array to the base class. draw uses whatever handle sits
     * at shaderPrograms[shaderType].
     */
    private void initShaders() {
        super.initShader(shaderPrograms);
    }

    /***
     * 写入当前纬度带的上边一圈顶点：首带为北极点，否则复制上一带的下边一圈
     */
    private void putUpperRing(float[] ring, float[] previousRing, int lat) {
        // A ring holds longitudeBands + 1 vertices of four floats (x, y, z, w). In the first band
        // every vertex is the north pole (0, 1, 0, 1), and each keeps its own u later. Later bands
        // copy previousRing, which must hold the lower ring of the band before, so the edge shared
        // by two bands gets bit-identical positions.
        if (lat == 0) {
            for (int lon = 0; lon < longitudeBands + 1; lon++) {
                ring[lon * 4] = 0;
                ring[(lon * 4) + 1] = 1;
                ring[(lon * 4) + 2] = 0;
                ring[(lon * 4) + 3] = 1;
            }
        } else
            System.arraycopy(previousRing, 0, ring, 0, ring.length);
        // This is a relative put, so calls must go upper ring then lower ring for band 0, 1, 2 and
        // so on. The vertex numbering used for the triangles depends on that layout.
        meshPositions.put(ring, 0, ring.length);
    }

    /***
     * 写入当前纬度带的下边一圈顶点：末带为南极点
     */
    private void putLowerRing(float[] ring, int lat) {
        // In the last band the lower ring collapses to the south pole (0, −1, 0, 1), so that
        // band's triangles meet at one point.
        if ((lat + 1) == latitudeBands) {
            for (int lon = 0; lon < longitudeBands + 1; lon++) {
                ring[lon * 4] = 0;
                ring[(lon * 4) + 1] = -1;
                ring[(lon * 4) + 2] = 0;
                ring[(lon * 4) + 3] = 1;
            }
        } else {
            // theta steps from 90 degrees down toward −90 as lat + 1 grows. With 70 bands, lat =
            // 34 gives theta = 90 − 180 × 35 / 70 = 0, the equator, where the ring radius cos θ is
            // 1.
            float theta = 90f - (180f * (lat + 1) / latitudeBands);
            float sinTheta = (float) Math.sin(Math.toRadians(theta));
            float cosTheta = (float) Math.cos(Math.toRadians(theta));
            for (int lon = 0; lon < (longitudeBands + 1); lon++) {
                // phi runs from 0 to 360 inclusive, so the first and last vertex share a position.
                // Their texture u values are 1 and 0, so the last strip interpolates u from 1/45
                // to 0 instead of jumping back to 1.
                float phi = 360f * lon / longitudeBands;
                // x = cos θ sin φ and z = cos θ cos φ: at φ = 0 the vertex lies toward +z, at φ =
                // 90 toward +x. Every vertex is at distance 1 from the origin.
                ring[lon * 4] = (float) (cosTheta * Math.sin(Math.toRadians(phi)));
                ring[(lon * 4) + 1] = sinTheta;
                ring[(lon * 4) + 2] = (float) (cosTheta * Math.cos(Math.toRadians(phi)));
                ring[(lon * 4) + 3] = 1;
            }
        }
        // The lower ring stays in ring so that the next band's call can pass it back as
        // previousRing.
        meshPositions.put(ring, 0, ring.length);
    }

    /***
     * 写入当前纬度带上下两圈的纹理坐标 (A: 全图, B: 上半, C: 下半)
     */
    private void putRingTexCoords(int lat) {
        // Writes two rings per band to match the position order: first the upper edge at v = lat /
        // latitudeBands, then the lower edge at (lat + 1) / latitudeBands. u = 1 − lon /
        // longitudeBands runs opposite to phi. B squeezes v into 0..0.5 and C into 0.5..1. For lat
        // = 35 of 70, the upper edge gets v 0.5 in A, 0.25 in B and 0.75 in C.
        for (int lon = 0; lon < longitudeBands + 1; lon++) {
            meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsA.put((float) lat / latitudeBands);
            meshTexCoordsA.put(0.0f);
            meshTexCoordsA.put(1.0f);
            meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsB.put(((float) lat / latitudeBands) / 2);
            meshTexCoordsB.put(0.0f);
            meshTexCoordsB.put(1.0f);
            meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsC.put((((float) lat / latitudeBands) / 2) + 0.5f);
            meshTexCoordsC.put(0.0f);
            meshTexCoordsC.put(1.0f);
        }

        for (int lon = 0; lon < longitudeBands + 1; lon++) {
            meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsA.put((float) (lat + 1) / latitudeBands);
            meshTexCoordsA.put(0.0f);
            meshTexCoordsA.put(1.0f);
            meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsB.put(((float) (lat + 1) / latitudeBands) / 2);
            meshTexCoordsB.put(0.0f);
            meshTexCoordsB.put(1.0f);
            meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
            meshTexCoordsC.put((((float) (lat + 1) / latitudeBands) / 2) + 0.5f);
            meshTexCoordsC.put(0.0f);
            meshTexCoordsC.put(1.0f);
        }
    }

    /***
     * 生成三角形索引及索引缓冲
     */
    private void buildIndices() {
        // Band lat owns vertex numbers starting at base = 2 × (longitudeBands + 1) × lat. Its
        // upper ring is at base + lon and its lower ring at base + longitudeBands + 1 + lon.
        // Example with 45 longitude bands, lat = 1, lon = 0: base is 92, and the triangles are
        // (92, 138, 139) and (92, 139, 93).
        int i = 0;
        for (int lat = 0; lat < latitudeBands; lat++) {
            for (int lon = 0; lon < longitudeBands; lon++) {
                // Multiplication binds tighter than the shift, so this is ((longitudeBands + 1) ×
                // lat) × 2, two rings per band.
                int base = (longitudeBands + 1) * lat << 1;
                // The north band needs one triangle per segment because its upper ring is a single
                // point. It uses upper vertex lon and lower vertices lon and lon + 1; base is 0
                // here.
                if (lat == 0) {
                    indices[i++] = (short) (lon);
                    indices[i++] = (short) (longitudeBands + lon + 1);
                    indices[i++] = (short) (longitudeBands + lon + 2);
                } else if (lat < latitudeBands - 1) {
                    indices[i++] = (short) (lon + base);
                    indices[i++] = (short) (longitudeBands + lon + 1 + base);
                    indices[i++] = (short) (longitudeBands + lon + 2 + base);
                    indices[i++] = (short) (lon + base);
                    indices[i++] = (short) (longitudeBands + lon + 2 + base);
                    indices[i++] = (short) (lon + 1 + base);
                } else if (lat == latitudeBands - 1) {
                    indices[i++] = (short) (lon + base);
                    indices[i++] = (short) (lon + 1 + base);
                    indices[i++] = (short) (longitudeBands + lon + 1 + base);
                }
            }
        }
        // Two bytes per short. Native byte order is used because GL reads client data in the
        // platform's order. The buffer is rewound so a reader starts at the first index.
        ByteBuffer bb = ByteBuffer.allocateDirect(indices.length << 1);
        bb.order(ByteOrder.nativeOrder());
        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    /***
     * 构建球面网格顶点与纹理坐标
     */
    private void buildMeshBuffers() {
        ByteBuffer bb;
        // Size in bytes: 2 × latitudeBands rings of (longitudeBands + 1) × 4 floats, times 2,
        // times 4 bytes. With 70 and 45 that is 140 × 184 × 8 = 206080 bytes. That is room for
        // 51520 floats, twice the 25760 that the loop below writes.
        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshPositions = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshTexCoordsA = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshTexCoordsB = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshTexCoordsC = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshTexCoordsD = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        meshTexCoordsE = bb.asFloatBuffer();

        // Reset position
        meshPositions.position(0);
        meshTexCoordsA.position(0);
        meshTexCoordsB.position(0);
        meshTexCoordsC.position(0);
        meshTexCoordsD.position(0);
        meshTexCoordsE.position(0);
        // Two ring scratch arrays. tempLatPositions is the band's upper ring and tempLatPositions2
        // its lower ring. tempLatPositions2 survives into the next iteration, whose upper ring
        // copies it.
        float[] tempLatPositions = new float[((longitudeBands + 1) << 2)];
        float[] tempLatPositions2 = new float[((longitudeBands + 1) << 2)];

        // Generate sphere vertices and texture coordinates band by band
        for (int lat = 0; lat < latitudeBands; lat++) {
            // 北极点
            if (lat == 0) {
                for (int lon = 0; lon < longitudeBands + 1; lon++) {
                    tempLatPositions[lon * 4] = 0;
                    tempLatPositions[(lon * 4) + 1] = 1;
                    tempLatPositions[(lon * 4) + 2] = 0;
                    tempLatPositions[(lon * 4) + 3] = 1;
                }
            } else
                System.arraycopy(tempLatPositions2, 0, tempLatPositions, 0, tempLatPositions.length);
            meshPositions.put(tempLatPositions, 0, tempLatPositions.length);


            // 南极点
            if ((lat + 1) == latitudeBands) {
                for (int lon = 0; lon < longitudeBands + 1; lon++) {
                    tempLatPositions2[lon * 4] = 0;
                    tempLatPositions2[(lon * 4) + 1] = -1;
                    tempLatPositions2[(lon * 4) + 2] = 0;
                    tempLatPositions2[(lon * 4) + 3] = 1;
                }
            } else {
                float theta = 90f - (180f * (lat + 1) / latitudeBands);
                float sinTheta = (float) Math.sin(Math.toRadians(theta));
                float cosTheta = (float) Math.cos(Math.toRadians(theta));
                for (int lon = 0; lon < (longitudeBands + 1); lon++) {
                    float phi = 360f * lon / longitudeBands;
                    tempLatPositions2[lon * 4] = (float) (cosTheta * Math.sin(Math.toRadians(phi)));
                    tempLatPositions2[(lon * 4) + 1] = sinTheta;
                    tempLatPositions2[(lon * 4) + 2] = (float) (cosTheta * Math.cos(Math.toRadians(phi)));
                    tempLatPositions2[(lon * 4) + 3] = 1;
                }
            }
            // Each band adds 2 × (longitudeBands + 1) vertices, 92 with the defaults, which
            // matches the step of base in the triangle numbering.
            meshPositions.put(tempLatPositions2, 0, tempLatPositions2.length);


            // Lat, Lon coordinates
            for (int lon = 0; lon < longitudeBands + 1; lon++) {

                meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsA.put((float) lat / latitudeBands);
                meshTexCoordsA.put(0.0f);
                meshTexCoordsA.put(1.0f);
                meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsB.put(((float) lat / latitudeBands) / 2);
                meshTexCoordsB.put(0.0f);
                meshTexCoordsB.put(1.0f);

                meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsC.put((((float) lat / latitudeBands) / 2) + 0.5f);
                meshTexCoordsC.put(0.0f);
                meshTexCoordsC.put(1.0f);
            }

            for (int lon = 0; lon < longitudeBands + 1; lon++) {
                meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsA.put((float) (lat + 1) / latitudeBands);
                meshTexCoordsA.put(0.0f);
                meshTexCoordsA.put(1.0f);
                meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsB.put(((float) (lat + 1) / latitudeBands) / 2);
                meshTexCoordsB.put(0.0f);
                meshTexCoordsB.put(1.0f);

                meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
                meshTexCoordsC.put((((float) (lat + 1) / latitudeBands) / 2) + 0.5f);
                meshTexCoordsC.put(0.0f);
                meshTexCoordsC.put(1.0f);
            }
        }

        // Reset position
        meshPositions.position(0);
        meshTexCoordsA.position(0);
        meshTexCoordsB.position(0);
        meshTexCoordsC.position(0);
        meshTexCoordsD.position(0);
        meshTexCoordsE.position(0);
    }

    /**
     * Builds a six-vertex, two-triangle quad facing −z at distance 200 from the origin, with three
     * coordinate sets. A spans the whole image, B the u range 0..0.5 and C the u range 0.5..1. The
     * results go to the fixed buffers, which have room for 48 floats each; 24 are written.
     */
    private void buildEyeBuffers() {
        vertexGroupCount = 6;
        float[] posTemp = new float[1 * 4 * 2 * 2];
        float[] texATemp = new float[1 * 4 * 2 * 2];
        float[] texBTemp = new float[1 * 4 * 2 * 2];
        float[] texCTemp = new float[1 * 4 * 2 * 2];
        float[] posFinal = new float[vertexGroupCount << 2];
        float[] texAFinal = new float[vertexGroupCount << 2];
        float[] texBFinal = new float[vertexGroupCount << 2];
        float[] texCFinal = new float[vertexGroupCount << 2];

        // 纹理坐标的写入区间互相重叠，顺序影响结果
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                {
                    // x1 and y1 give the corner signs, −1 or +1. m = 200 / √3 ≈ 115.47, so each
                    // corner (x1·m, y1·m, −m) lies exactly 200 from the origin, on the −z side.
                    float x1 = -1 + x * 2;
                    float y1 = -1 + y * 2;
                    double m = 200f / Math.sqrt(x1 * x1 + y1 * y1 + 1);
                    // Corner k = x × 2 + y owns floats 4k to 4k + 3: k 0 is (−x, −y), 1 is (−x,
                    // +y), 2 is (+x, −y) and 3 is (+x, +y).
                    posTemp[((x * 2) + y << 2) + 0] = (float) (x1 * m);
                    posTemp[((x * 2) + y << 2) + 1] = (float) (y1 * m);
                    posTemp[((x * 2) + y << 2) + 2] = (float) (-1 * m);
                    posTemp[((x * 2) + y << 2) + 3] = 1;
                }
                {
                    float texLeftx = 1.0f - x;
                    float texLefty = 1.0f - y;
                    // Here the shift applies to the sum, so corner k starts at offset 2k but
                    // writes four floats, and each corner overwrites the last two floats of the
                    // one before. After the four passes the (u, v) pair of corner k sits at
                    // offsets 2k and 2k + 1: (1, 1), (1, 0), (0, 1), (0, 0), followed by 0 and 1
                    // at offsets 8 and 9.
                    texATemp[(x * 2) + y << 1] = texLeftx;
                    texATemp[((x * 2) + y << 1)+1] = texLefty;
                    texATemp[((x * 2) + y << 1)+2] = 0;
                    texATemp[((x * 2) + y << 1)+3] = 1.0f;
                }

                {
                    // Same scheme with u halved: u is 0.5 on the x = 0 corners and 0 on the x = 1
                    // corners, so B covers the left half of the image.
                    float texRightx = 0.5f - x / 2.0f;
                    float texRighty = 1.0f - y;
                    texBTemp[(x * 2) + y << 1] = texRightx;
                    texBTemp[((x * 2) + y << 1)+1] = texRighty;
                    texBTemp[((x * 2) + y << 1)+2] = 0;
                    texBTemp[((x * 2) + y << 1)+3] = 1.0f;
                }

                {
                    // u is 1 on the x = 0 corners and 0.5 on the x = 1 corners, so C covers the
                    // right half of the image.
                    float texRightx = 1.0f - x / 2.0f;
                    float texRighty = 1.0f - y;
                    texCTemp[(x * 2) + y << 1] = texRightx;
                    texCTemp[((x * 2) + y << 1)+1] = texRighty;
                    texCTemp[((x * 2) + y << 1)+2] = 0;
                    texCTemp[((x * 2) + y << 1)+3] = 1.0f;
                }
            }
        }

        // The loop runs y once and x twice. The body reads neither variable, so both passes write
        // the same values.
        for (int y = 0; y <= 2 - 2; y++) {
            for (int x = 0; x <= 1; x++) {
                // Triangle one uses corners 2, 1, 0 and triangle two uses 3, 1, 2. Each vertex
                // takes four floats from texATemp starting at twice its corner number, which puts
                // the corner's own (u, v) first. Vertex 0 reads offsets 4 to 7 and gets u 0, v 1
                // for corner 2 at (+x, −y), with z and w taken from the following pair, here 0 and
                // 0.
                posFinal[0] = posTemp[8];
                posFinal[1] = posTemp[9];
                posFinal[2] = posTemp[10];
                posFinal[3] = posTemp[11];
                texAFinal[0] = texATemp[4];
                texAFinal[1] = texATemp[5];
                texAFinal[2] = texATemp[6];
                texAFinal[3] = texATemp[7];
                posFinal[4] = posTemp[4];
                posFinal[5] = posTemp[5];
                posFinal[6] = posTemp[6];
                posFinal[7] = posTemp[7];
                texAFinal[4] = texATemp[2];
                texAFinal[5] = texATemp[3];
                texAFinal[6] = texATemp[4];
                texAFinal[7] = texATemp[5];
                posFinal[8] = posTemp[0];
                posFinal[9] = posTemp[1];
                posFinal[10] = posTemp[2];
                posFinal[11] = posTemp[3];
                texAFinal[8] = texATemp[0];
                texAFinal[9] = texATemp[1];
                texAFinal[10] = texATemp[2];
                texAFinal[11] = texATemp[3];
                posFinal[12] = posTemp[12];
                posFinal[13] = posTemp[13];
                posFinal[14] = posTemp[14];
                posFinal[15] = posTemp[15];
                texAFinal[12] = texATemp[6];
                texAFinal[13] = texATemp[7];
                texAFinal[14] = texATemp[8];
                texAFinal[15] = texATemp[9];
                posFinal[16] = posTemp[4];
                posFinal[17] = posTemp[5];
                posFinal[18] = posTemp[6];
                posFinal[19] = posTemp[7];
                texAFinal[16] = texATemp[2];
                texAFinal[17] = texATemp[3];
                texAFinal[18] = texATemp[4];
                texAFinal[19] = texATemp[5];
                posFinal[20] = posTemp[8];
                posFinal[21] = posTemp[9];
                posFinal[22] = posTemp[10];
                posFinal[23] = posTemp[11];
                texAFinal[20] = texATemp[4];
                texAFinal[21] = texATemp[5];
                texAFinal[22] = texATemp[6];
                texAFinal[23] = texATemp[7];
            }
        }

        for (int y = 0; y <= 2 - 2; y++) {
            for (int x = 0; x <= 1; x++) {
                // B and C use the same offsets as A, so each vertex gets its corner's (u, v) from
                // the half-width tables. Vertex 2, corner 0, reads u 0.5, v 1 from B and u 1, v 1
                // from C.
                texBFinal[0] = texBTemp[4];
                texBFinal[1] = texBTemp[5];
                texBFinal[2] = texBTemp[6];
                texBFinal[3] = texBTemp[7];
                texBFinal[4] = texBTemp[2];
                texBFinal[5] = texBTemp[3];
                texBFinal[6] = texBTemp[4];
                texBFinal[7] = texBTemp[5];
                texBFinal[8] = texBTemp[0];
                texBFinal[9] = texBTemp[1];
                texBFinal[10] = texBTemp[2];
                texBFinal[11] = texBTemp[3];
                texBFinal[12] = texBTemp[6];
                texBFinal[13] = texBTemp[7];
                texBFinal[14] = texBTemp[8];
                texBFinal[15] = texBTemp[9];
                texBFinal[16] = texBTemp[2];
                texBFinal[17] = texBTemp[3];
                texBFinal[18] = texBTemp[4];
                texBFinal[19] = texBTemp[5];
                texBFinal[20] = texBTemp[4];
                texBFinal[21] = texBTemp[5];
                texBFinal[22] = texBTemp[6];
                texBFinal[23] = texBTemp[7];

                texCFinal[0] = texCTemp[4];
                texCFinal[1] = texCTemp[5];
                texCFinal[2] = texCTemp[6];
                texCFinal[3] = texCTemp[7];
                texCFinal[4] = texCTemp[2];
                texCFinal[5] = texCTemp[3];
                texCFinal[6] = texCTemp[4];
                texCFinal[7] = texCTemp[5];
                texCFinal[8] = texCTemp[0];
                texCFinal[9] = texCTemp[1];
                texCFinal[10] = texCTemp[2];
                texCFinal[11] = texCTemp[3];
                texCFinal[12] = texCTemp[6];
                texCFinal[13] = texCTemp[7];
                texCFinal[14] = texCTemp[8];
                texCFinal[15] = texCTemp[9];


                texCFinal[16] = texCTemp[2];
                texCFinal[17] = texCTemp[3];
                texCFinal[18] = texCTemp[4];
                texCFinal[19] = texCTemp[5];
                texCFinal[20] = texCTemp[4];
                texCFinal[21] = texCTemp[5];
                texCFinal[22] = texCTemp[6];
                texCFinal[23] = texCTemp[7];

            }
        }

        ByteBuffer bb;
        // posFinal.length << 1 << 2 is 24 × 2 × 4 = 192 bytes, room for 48 floats, of which the
        // put below writes 24.
        bb = ByteBuffer.allocateDirect(posFinal.length << 1 << 2);
        bb.order(ByteOrder.nativeOrder());
        fixedPositions = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
        bb.order(ByteOrder.nativeOrder());
        fixedTexCoordsA = bb.asFloatBuffer();

        // Sized from texAFinal. texBFinal and texCFinal also have 24 floats, so the sizes match.
        bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
        bb.order(ByteOrder.nativeOrder());
        fixedTexCoordsB = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
        bb.order(ByteOrder.nativeOrder());
        fixedTexCoordsC = bb.asFloatBuffer();

        fixedPositions.position(0);
        fixedTexCoordsA.position(0);
        fixedTexCoordsB.position(0);
        fixedTexCoordsC.position(0);

        fixedPositions.put(posFinal, 0, posFinal.length);
        fixedTexCoordsA.put(texAFinal, 0, texAFinal.length);
        fixedTexCoordsB.put(texBFinal, 0, texBFinal.length);
        fixedTexCoordsC.put(texCFinal, 0, texCFinal.length);

        // Rewound after the puts so that a reader starting at the buffer position sees the first
        // vertex.
        fixedPositions.position(0);
        fixedTexCoordsA.position(0);
        fixedTexCoordsB.position(0);
        fixedTexCoordsC.position(0);
    }

    /***
     * 构造一个四边形(两个三角形)的位置与各种纹理坐标
     */
    private void buildCubeBuffers() {
        ByteBuffer bb;
        // 48 × 4 bytes gives room for 48 floats per buffer. Six vertices of four floats, 24
        // floats, are written.
        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubePositions = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeTexCoordsA = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeTexCoordsC = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeTexCoordsB = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeTexCoordsD = bb.asFloatBuffer();

        bb = ByteBuffer.allocateDirect(48 * 4);
        bb.order(ByteOrder.nativeOrder());
        cubeTexCoordsE = bb.asFloatBuffer();

        // Reset position
        cubePositions.position(0);
        cubeTexCoordsA.position(0);
        cubeTexCoordsB.position(0);
        cubeTexCoordsC.position(0);
        cubeTexCoordsD.position(0);
        cubeTexCoordsE.position(0);

        // Quad corners at z = −1 spanning −1..1 in x and y. The triangles are (1, 1), (1, −1),
        // (−1, −1) and (−1, −1), (−1, 1), (1, 1), so two corners appear twice.
        float[] posTemp1 = {1, 1, -1, 1};
        float[] posTemp2 = {1, -1, -1, 1};
        float[] posTemp3 = {-1, -1, -1, 1};
        float[] posTemp4 = {-1, 1, -1, 1};

        // A maps the whole image with u = (1 − x) / 2 and v = (1 − y) / 2. Corner (1, 1) gets (0,
        // 0) and corner (−1, −1) gets (1, 1).
        float[] texA1 = {0, 0, 0, 1};
        float[] texA2 = {0, 1, 0, 1};
        float[] texA3 = {1, 1, 0, 1};
        float[] texA4 = {1, 0, 0, 1};

        // B keeps u in 0.5..1, C keeps u in 0..0.5, D keeps v in 0.5..1 and E keeps v in 0..0.5.
        // Every set follows the position order, so corner (−1, −1) reads B (1, 1), C (0.5, 1), D
        // (1, 1) and E (1, 0.5).
        float[] texB1 = {0.5f, 0, 0, 1};
        float[] texB2 = {0.5f, 1, 0, 1};
        float[] texB3 = {1, 1, 0, 1};
        float[] texB4 = {1, 0, 0, 1};

        float[] texC1 = {0, 0, 0, 1};
        float[] texC2 = {0, 1, 0, 1};
        float[] texC3 = {0.5f, 1, 0, 1};
        float[] texC4 = {0.5f, 0, 0, 1};

        float[] texD1 = {0, 0.5f, 0, 1};
        float[] texD2 = {0, 1, 0, 1};
        float[] texD3 = {1, 1, 0, 1};
        float[] texD4 = {1, 0.5f, 0, 1};

        float[] texE1 = {0, 0, 0, 1};
        float[] texE2 = {0, 0.5f, 0, 1};
        float[] texE3 = {1, 0.5f, 0, 1};
        float[] texE4 = {1, 0, 0, 1};

        // Two triangles per quad
        cubePositions.put(posTemp1, 0, 4);
        cubePositions.put(posTemp2, 0, 4);
        cubePositions.put(posTemp3, 0, 4);
        cubePositions.put(posTemp3, 0, 4);
        cubePositions.put(posTemp4, 0, 4);
        cubePositions.put(posTemp1, 0, 4);

        cubeTexCoordsA.put(texA1, 0, 4);
        cubeTexCoordsA.put(texA2, 0, 4);
        cubeTexCoordsA.put(texA3, 0, 4);
        cubeTexCoordsA.put(texA3, 0, 4);
        cubeTexCoordsA.put(texA4, 0, 4);
        cubeTexCoordsA.put(texA1, 0, 4);

        cubeTexCoordsB.put(texB1, 0, 4);
        cubeTexCoordsB.put(texB2, 0, 4);
        cubeTexCoordsB.put(texB3, 0, 4);
        cubeTexCoordsB.put(texB3, 0, 4);
        cubeTexCoordsB.put(texB4, 0, 4);
        cubeTexCoordsB.put(texB1, 0, 4);

        cubeTexCoordsC.put(texC1, 0, 4);
        cubeTexCoordsC.put(texC2, 0, 4);
        cubeTexCoordsC.put(texC3, 0, 4);
        cubeTexCoordsC.put(texC3, 0, 4);
        cubeTexCoordsC.put(texC4, 0, 4);
        cubeTexCoordsC.put(texC1, 0, 4);

        cubeTexCoordsD.put(texD1, 0, 4);
        cubeTexCoordsD.put(texD2, 0, 4);
        cubeTexCoordsD.put(texD3, 0, 4);
        cubeTexCoordsD.put(texD3, 0, 4);
        cubeTexCoordsD.put(texD4, 0, 4);
        cubeTexCoordsD.put(texD1, 0, 4);

        cubeTexCoordsE.put(texE1, 0, 4);
        cubeTexCoordsE.put(texE2, 0, 4);
        cubeTexCoordsE.put(texE3, 0, 4);
        cubeTexCoordsE.put(texE3, 0, 4);
        cubeTexCoordsE.put(texE4, 0, 4);
        cubeTexCoordsE.put(texE1, 0, 4);


        // Reset position
        cubePositions.position(0);
        cubeTexCoordsA.position(0);
        cubeTexCoordsB.position(0);
        cubeTexCoordsC.position(0);
        cubeTexCoordsD.position(0);
        cubeTexCoordsE.position(0);
    }

    /***
     * 按索引展开mesh顶点buffer
     */
    private void expandMeshBuffers() {
        // Each buffer gets indexCount × 4 × 2 × 4 bytes, room for twice the indexCount × 4 floats
        // written below. With the defaults, 18630 × 4 = 74520 floats are written.
        ByteBuffer bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedPositions = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedTexCoordsA = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedTexCoordsB = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedTexCoordsC = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedTexCoordsD = bb.asFloatBuffer();
        bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
        bb.order(ByteOrder.nativeOrder());
        expandedTexCoordsE = bb.asFloatBuffer();

        expandedPositions.position(0);
        expandedTexCoordsA.position(0);
        expandedTexCoordsB.position(0);
        expandedTexCoordsC.position(0);
        expandedTexCoordsD.position(0);
        expandedTexCoordsE.position(0);

        float[] tempPosition = new float[4];

        // For each index, the four floats of the named vertex are read with absolute get, which
        // leaves the source positions alone, and appended with relative put. The result is a plain
        // triangle list, three entries per triangle, that glDrawArrays can draw without indices.
        // Index 92 reads floats 368 to 371. A vertex number above 32767 wraps to a negative short,
        // and get then throws IndexOutOfBoundsException.
        for (int i = 0; i < indexCount; i++) {
            tempPosition[0] = meshPositions.get(indices[i] << 2);
            tempPosition[1] = meshPositions.get((indices[i] << 2) + 1);
            tempPosition[2] = meshPositions.get((indices[i] << 2) + 2);
            tempPosition[3] = meshPositions.get((indices[i] << 2) + 3);
            expandedPositions.put(tempPosition[0]);
            expandedPositions.put(tempPosition[1]);
            expandedPositions.put(tempPosition[2]);
            expandedPositions.put(tempPosition[3]);

            tempPosition[0] = meshTexCoordsA.get(indices[i] << 2);
            tempPosition[1] = meshTexCoordsA.get((indices[i] << 2) + 1);
            tempPosition[2] = meshTexCoordsA.get((indices[i] << 2) + 2);
            tempPosition[3] = meshTexCoordsA.get((indices[i] << 2) + 3);
            expandedTexCoordsA.put(tempPosition[0]);
            expandedTexCoordsA.put(tempPosition[1]);
            expandedTexCoordsA.put(tempPosition[2]);
            expandedTexCoordsA.put(tempPosition[3]);

            tempPosition[0] = meshTexCoordsB.get(indices[i] << 2);
            tempPosition[1] = meshTexCoordsB.get((indices[i] << 2) + 1);
            tempPosition[2] = meshTexCoordsB.get((indices[i] << 2) + 2);
            tempPosition[3] = meshTexCoordsB.get((indices[i] << 2) + 3);
            expandedTexCoordsB.put(tempPosition[0]);
            expandedTexCoordsB.put(tempPosition[1]);
            expandedTexCoordsB.put(tempPosition[2]);
            expandedTexCoordsB.put(tempPosition[3]);

            tempPosition[0] = meshTexCoordsC.get(indices[i] << 2);
            tempPosition[1] = meshTexCoordsC.get((indices[i] << 2) + 1);
            tempPosition[2] = meshTexCoordsC.get((indices[i] << 2) + 2);
            tempPosition[3] = meshTexCoordsC.get((indices[i] << 2) + 3);
            expandedTexCoordsC.put(tempPosition[0]);
            expandedTexCoordsC.put(tempPosition[1]);
            expandedTexCoordsC.put(tempPosition[2]);
            expandedTexCoordsC.put(tempPosition[3]);

            tempPosition[0] = meshTexCoordsD.get(indices[i] << 2);
            tempPosition[1] = meshTexCoordsD.get((indices[i] << 2) + 1);
            tempPosition[2] = meshTexCoordsD.get((indices[i] << 2) + 2);
            tempPosition[3] = meshTexCoordsD.get((indices[i] << 2) + 3);
            expandedTexCoordsD.put(tempPosition[0]);
            expandedTexCoordsD.put(tempPosition[1]);
            expandedTexCoordsD.put(tempPosition[2]);
            expandedTexCoordsD.put(tempPosition[3]);

            tempPosition[0] = meshTexCoordsE.get(indices[i] << 2);
            tempPosition[1] = meshTexCoordsE.get((indices[i] << 2) + 1);
            tempPosition[2] = meshTexCoordsE.get((indices[i] << 2) + 2);
            tempPosition[3] = meshTexCoordsE.get((indices[i] << 2) + 3);
            expandedTexCoordsE.put(tempPosition[0]);
            expandedTexCoordsE.put(tempPosition[1]);
            expandedTexCoordsE.put(tempPosition[2]);
            expandedTexCoordsE.put(tempPosition[3]);
        }

        // Reset position
        expandedPositions.position(0);
        expandedTexCoordsA.position(0);
        expandedTexCoordsB.position(0);
        expandedTexCoordsC.position(0);
        expandedTexCoordsD.position(0);
        expandedTexCoordsE.position(0);
    }

    /**
     * Uploads the six expanded arrays into the buffer objects from vboIds, in the order position,
     * A, B, C, D, E. glGenBuffers must already have filled vboIds, and a GL context must be
     * current. The byte size is capacity × 2. Capacity is indexCount × 8 floats, so this equals
     * the indexCount × 4 floats written times 4 bytes: 298080 bytes with the defaults.
     */
    private void bindVertexBuffers() {
        positionVbo = vboIds[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedPositions.capacity() << 1, expandedPositions, GLES20.GL_STATIC_DRAW);

        texCoordVbo = vboIds[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedTexCoordsA.capacity() << 1, expandedTexCoordsA, GLES20.GL_STATIC_DRAW);

        texCoordVboB = vboIds[2];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboB);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedTexCoordsB.capacity() << 1, expandedTexCoordsB, GLES20.GL_STATIC_DRAW);

        texCoordVboC = vboIds[3];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboC);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedTexCoordsC.capacity() << 1, expandedTexCoordsC, GLES20.GL_STATIC_DRAW);

        texCoordVboD = vboIds[4];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboD);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedTexCoordsD.capacity() << 1, expandedTexCoordsD, GLES20.GL_STATIC_DRAW);

        texCoordVboE = vboIds[5];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboE);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, expandedTexCoordsE.capacity() << 1, expandedTexCoordsE, GLES20.GL_STATIC_DRAW);

        // GL_ARRAY_BUFFER is left bound to the E buffer; draw binds the buffers it needs itself.
        checkGlError("__bindBuffer");
    }

    /**
     * Does its work only while needsInit is set, and must run on the thread that owns the GL
     * context. draw relies on the buffer handles and programs set up here. Order matters: the
     * expansion reads the indices and the mesh, and the upload reads the expansion, so these steps
     * cannot be reordered.
     */
    @Override
    public void init() {
        if (needsInit) {
            // Generate and bind buffer for each vertex attribute
            GLES20.glGenBuffers(vboIds.length, vboIds, 0);
            // Generate indices, for triangles
            int i = 0;
            // Same triangle layout as the index builder above; i ends at indexCount, the length
            // the array was sized to.
            for (int lat = 0; lat < latitudeBands; lat++) {
                for (int lon = 0; lon < longitudeBands; lon++) {
                    int base = (longitudeBands + 1) * lat << 1;
                    if (lat == 0) {
                        indices[i++] = (short) (lon);
                        indices[i++] = (short) (longitudeBands + lon + 1);
                        indices[i++] = (short) (longitudeBands + lon + 2);
                    } else if (lat < latitudeBands - 1) {
                        indices[i++] = (short) (lon + base);
                        indices[i++] = (short) (longitudeBands + lon + 1 + base);
                        indices[i++] = (short) (longitudeBands + lon + 2 + base);
                        indices[i++] = (short) (lon + base);
                        indices[i++] = (short) (longitudeBands + lon + 2 + base);
                        indices[i++] = (short) (lon + 1 + base);
                    } else if (lat == latitudeBands - 1) {
                        indices[i++] = (short) (lon + base);
                        indices[i++] = (short) (lon + 1 + base);
                        indices[i++] = (short) (longitudeBands + lon + 1 + base);
                    }
                }
            }
            ByteBuffer bb = ByteBuffer.allocateDirect(indices.length << 1);
            bb.order(ByteOrder.nativeOrder());
            indexBuffer = bb.asShortBuffer();
            indexBuffer.put(indices);
            indexBuffer.position(0);

            //build Mesh push buffers
            ByteBuffer bb2;
            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshPositions = bb2.asFloatBuffer();

            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshTexCoordsA = bb2.asFloatBuffer();

            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshTexCoordsB = bb2.asFloatBuffer();

            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshTexCoordsC = bb2.asFloatBuffer();

            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshTexCoordsD = bb2.asFloatBuffer();

            bb2 = ByteBuffer.allocateDirect(((latitudeBands - 1) * 2 + 2) * ((longitudeBands + 1) << 2) * 2 * 4);
            bb2.order(ByteOrder.nativeOrder());
            meshTexCoordsE = bb2.asFloatBuffer();

            // Reset position
            meshPositions.position(0);
            meshTexCoordsA.position(0);
            meshTexCoordsB.position(0);
            meshTexCoordsC.position(0);
            meshTexCoordsD.position(0);
            meshTexCoordsE.position(0);
            // Scratch rings of (longitudeBands + 1) × 4 floats, 184 floats with 45 bands.
            float[] tempLatPositions = new float[((longitudeBands + 1) << 2)];
            float[] tempLatPositions2 = new float[((longitudeBands + 1) << 2)];

            // Generate sphere vertices and texture coordinates band by band
            for (int lat = 0; lat < latitudeBands; lat++) {
                // 北极点
                if (lat == 0) {
                    // In band 0 the upper ring is all north-pole vertices. Each vertex still gets
                    // its own u below, so every polar triangle samples its own texture column.
                    for (int lon = 0; lon < longitudeBands + 1; lon++) {
                        tempLatPositions[lon * 4] = 0;
                        tempLatPositions[(lon * 4) + 1] = 1;
                        tempLatPositions[(lon * 4) + 2] = 0;
                        tempLatPositions[(lon * 4) + 3] = 1;
                    }
                } else
                    System.arraycopy(tempLatPositions2, 0, tempLatPositions, 0, tempLatPositions.length);
                meshPositions.put(tempLatPositions, 0, tempLatPositions.length);


                // 南极点
                if ((lat + 1) == latitudeBands) {
                    for (int lon = 0; lon < longitudeBands + 1; lon++) {
                        tempLatPositions2[lon * 4] = 0;
                        tempLatPositions2[(lon * 4) + 1] = -1;
                        tempLatPositions2[(lon * 4) + 2] = 0;
                        tempLatPositions2[(lon * 4) + 3] = 1;
                    }
                } else {
                    // Example for lat 0 with 70 bands: θ = 90 − 180 / 70 ≈ 87.43 degrees, giving a
                    // ring of radius cos θ ≈ 0.045 at height sin θ ≈ 0.999.
                    float theta = 90f - (180f * (lat + 1) / latitudeBands);
                    float sinTheta = (float) Math.sin(Math.toRadians(theta));
                    float cosTheta = (float) Math.cos(Math.toRadians(theta));
                    for (int lon = 0; lon < (longitudeBands + 1); lon++) {
                        // With 45 bands phi steps by 8 degrees, from 0 to 360.
                        float phi = 360f * lon / longitudeBands;
                        tempLatPositions2[lon * 4] = (float) (cosTheta * Math.sin(Math.toRadians(phi)));
                        tempLatPositions2[(lon * 4) + 1] = sinTheta;
                        tempLatPositions2[(lon * 4) + 2] = (float) (cosTheta * Math.cos(Math.toRadians(phi)));
                        tempLatPositions2[(lon * 4) + 3] = 1;
                    }
                }
                meshPositions.put(tempLatPositions2, 0, tempLatPositions2.length);


                // Lat, Lon coordinates
                for (int lon = 0; lon < longitudeBands + 1; lon++) {

                    // A's v is 0 at the north pole and 1 at the south pole, advancing by 1 /
                    // latitudeBands per band.
                    meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsA.put((float) lat / latitudeBands);
                    meshTexCoordsA.put(0.0f);
                    meshTexCoordsA.put(1.0f);
                    meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsB.put(((float) lat / latitudeBands) / 2);
                    meshTexCoordsB.put(0.0f);
                    meshTexCoordsB.put(1.0f);

                    meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsC.put((((float) lat / latitudeBands) / 2) + 0.5f);
                    meshTexCoordsC.put(0.0f);
                    meshTexCoordsC.put(1.0f);
                }

                // Lower-edge coordinates of the band. For lat = 69 of 70 the lower edge has v = 1
                // in A, 0.5 in B and 1 in C.
                for (int lon = 0; lon < longitudeBands + 1; lon++) {
                    meshTexCoordsA.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsA.put((float) (lat + 1) / latitudeBands);
                    meshTexCoordsA.put(0.0f);
                    meshTexCoordsA.put(1.0f);
                    meshTexCoordsB.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsB.put(((float) (lat + 1) / latitudeBands) / 2);
                    meshTexCoordsB.put(0.0f);
                    meshTexCoordsB.put(1.0f);

                    meshTexCoordsC.put(1 - ((float) lon / longitudeBands));
                    meshTexCoordsC.put((((float) (lat + 1) / latitudeBands) / 2) + 0.5f);
                    meshTexCoordsC.put(0.0f);
                    meshTexCoordsC.put(1.0f);
                }
            }

            // Reset position
            meshPositions.position(0);
            meshTexCoordsA.position(0);
            meshTexCoordsB.position(0);
            meshTexCoordsC.position(0);
            meshTexCoordsD.position(0);
            meshTexCoordsE.position(0);

            // One four-float vertex per index. The copy below makes the non-indexed glDrawArrays
            // call in draw possible.
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedPositions = bb.asFloatBuffer();
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedTexCoordsA = bb.asFloatBuffer();
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedTexCoordsB = bb.asFloatBuffer();
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedTexCoordsC = bb.asFloatBuffer();
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedTexCoordsD = bb.asFloatBuffer();
            bb = ByteBuffer.allocateDirect((indexCount * 4) * 2 * 4);
            bb.order(ByteOrder.nativeOrder());
            expandedTexCoordsE = bb.asFloatBuffer();

            expandedPositions.position(0);
            expandedTexCoordsA.position(0);
            expandedTexCoordsB.position(0);
            expandedTexCoordsC.position(0);
            expandedTexCoordsD.position(0);
            expandedTexCoordsE.position(0);

            float[] tempPosition = new float[4];

            // i is reset from its value after index building. Every get uses an absolute offset of
            // vertex number × 4.
            for (i = 0; i < indexCount; i++) {
                tempPosition[0] = meshPositions.get(indices[i] << 2);
                tempPosition[1] = meshPositions.get((indices[i] << 2) + 1);
                tempPosition[2] = meshPositions.get((indices[i] << 2) + 2);
                tempPosition[3] = meshPositions.get((indices[i] << 2) + 3);
                expandedPositions.put(tempPosition[0]);
                expandedPositions.put(tempPosition[1]);
                expandedPositions.put(tempPosition[2]);
                expandedPositions.put(tempPosition[3]);

                tempPosition[0] = meshTexCoordsA.get(indices[i] << 2);
                tempPosition[1] = meshTexCoordsA.get((indices[i] << 2) + 1);
                tempPosition[2] = meshTexCoordsA.get((indices[i] << 2) + 2);
                tempPosition[3] = meshTexCoordsA.get((indices[i] << 2) + 3);
                expandedTexCoordsA.put(tempPosition[0]);
                expandedTexCoordsA.put(tempPosition[1]);
                expandedTexCoordsA.put(tempPosition[2]);
                expandedTexCoordsA.put(tempPosition[3]);

                tempPosition[0] = meshTexCoordsB.get(indices[i] << 2);
                tempPosition[1] = meshTexCoordsB.get((indices[i] << 2) + 1);
                tempPosition[2] = meshTexCoordsB.get((indices[i] << 2) + 2);
                tempPosition[3] = meshTexCoordsB.get((indices[i] << 2) + 3);
                expandedTexCoordsB.put(tempPosition[0]);
                expandedTexCoordsB.put(tempPosition[1]);
                expandedTexCoordsB.put(tempPosition[2]);
                expandedTexCoordsB.put(tempPosition[3]);

                tempPosition[0] = meshTexCoordsC.get(indices[i] << 2);
                tempPosition[1] = meshTexCoordsC.get((indices[i] << 2) + 1);
                tempPosition[2] = meshTexCoordsC.get((indices[i] << 2) + 2);
                tempPosition[3] = meshTexCoordsC.get((indices[i] << 2) + 3);
                expandedTexCoordsC.put(tempPosition[0]);
                expandedTexCoordsC.put(tempPosition[1]);
                expandedTexCoordsC.put(tempPosition[2]);
                expandedTexCoordsC.put(tempPosition[3]);

                tempPosition[0] = meshTexCoordsD.get(indices[i] << 2);
                tempPosition[1] = meshTexCoordsD.get((indices[i] << 2) + 1);
                tempPosition[2] = meshTexCoordsD.get((indices[i] << 2) + 2);
                tempPosition[3] = meshTexCoordsD.get((indices[i] << 2) + 3);
                expandedTexCoordsD.put(tempPosition[0]);
                expandedTexCoordsD.put(tempPosition[1]);
                expandedTexCoordsD.put(tempPosition[2]);
                expandedTexCoordsD.put(tempPosition[3]);

                tempPosition[0] = meshTexCoordsE.get(indices[i] << 2);
                tempPosition[1] = meshTexCoordsE.get((indices[i] << 2) + 1);
                tempPosition[2] = meshTexCoordsE.get((indices[i] << 2) + 2);
                tempPosition[3] = meshTexCoordsE.get((indices[i] << 2) + 3);
                expandedTexCoordsE.put(tempPosition[0]);
                expandedTexCoordsE.put(tempPosition[1]);
                expandedTexCoordsE.put(tempPosition[2]);
                expandedTexCoordsE.put(tempPosition[3]);
            }

            // Reset position
            expandedPositions.position(0);
            expandedTexCoordsA.position(0);
            expandedTexCoordsB.position(0);
            expandedTexCoordsC.position(0);
            expandedTexCoordsD.position(0);
            expandedTexCoordsE.position(0);


            // Small quad at z = −1 with five coordinate sets, rebuilt with the same values as the
            // quad builder above.
            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubePositions = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubeTexCoordsA = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubeTexCoordsC = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubeTexCoordsB = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubeTexCoordsD = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(48 * 4);
            bb.order(ByteOrder.nativeOrder());
            cubeTexCoordsE = bb.asFloatBuffer();

            // Reset position
            cubePositions.position(0);
            cubeTexCoordsA.position(0);
            cubeTexCoordsB.position(0);
            cubeTexCoordsC.position(0);
            cubeTexCoordsD.position(0);
            cubeTexCoordsE.position(0);

            float[] posTemp1 = {1, 1, -1, 1};
            float[] posTemp2 = {1, -1, -1, 1};
            float[] posTemp3 = {-1, -1, -1, 1};
            float[] posTemp4 = {-1, 1, -1, 1};

            float[] texA1 = {0, 0, 0, 1};
            float[] texA2 = {0, 1, 0, 1};
            float[] texA3 = {1, 1, 0, 1};
            float[] texA4 = {1, 0, 0, 1};

            float[] texB1 = {0.5f, 0, 0, 1};
            float[] texB2 = {0.5f, 1, 0, 1};
            float[] texB3 = {1, 1, 0, 1};
            float[] texB4 = {1, 0, 0, 1};

            float[] texC1 = {0, 0, 0, 1};
            float[] texC2 = {0, 1, 0, 1};
            float[] texC3 = {0.5f, 1, 0, 1};
            float[] texC4 = {0.5f, 0, 0, 1};

            float[] texD1 = {0, 0.5f, 0, 1};
            float[] texD2 = {0, 1, 0, 1};
            float[] texD3 = {1, 1, 0, 1};
            float[] texD4 = {1, 0.5f, 0, 1};

            float[] texE1 = {0, 0, 0, 1};
            float[] texE2 = {0, 0.5f, 0, 1};
            float[] texE3 = {1, 0.5f, 0, 1};
            float[] texE4 = {1, 0, 0, 1};


            // Two triangles per quad
            cubePositions.put(posTemp1, 0, 4);
            cubePositions.put(posTemp2, 0, 4);
            cubePositions.put(posTemp3, 0, 4);
            cubePositions.put(posTemp3, 0, 4);
            cubePositions.put(posTemp4, 0, 4);
            cubePositions.put(posTemp1, 0, 4);

            cubeTexCoordsA.put(texA1, 0, 4);
            cubeTexCoordsA.put(texA2, 0, 4);
            cubeTexCoordsA.put(texA3, 0, 4);
            cubeTexCoordsA.put(texA3, 0, 4);
            cubeTexCoordsA.put(texA4, 0, 4);
            cubeTexCoordsA.put(texA1, 0, 4);

            cubeTexCoordsB.put(texB1, 0, 4);
            cubeTexCoordsB.put(texB2, 0, 4);
            cubeTexCoordsB.put(texB3, 0, 4);
            cubeTexCoordsB.put(texB3, 0, 4);
            cubeTexCoordsB.put(texB4, 0, 4);
            cubeTexCoordsB.put(texB1, 0, 4);

            cubeTexCoordsC.put(texC1, 0, 4);
            cubeTexCoordsC.put(texC2, 0, 4);
            cubeTexCoordsC.put(texC3, 0, 4);
            cubeTexCoordsC.put(texC3, 0, 4);
            cubeTexCoordsC.put(texC4, 0, 4);
            cubeTexCoordsC.put(texC1, 0, 4);

            cubeTexCoordsD.put(texD1, 0, 4);
            cubeTexCoordsD.put(texD2, 0, 4);
            cubeTexCoordsD.put(texD3, 0, 4);
            cubeTexCoordsD.put(texD3, 0, 4);
            cubeTexCoordsD.put(texD4, 0, 4);
            cubeTexCoordsD.put(texD1, 0, 4);

            cubeTexCoordsE.put(texE1, 0, 4);
            cubeTexCoordsE.put(texE2, 0, 4);
            cubeTexCoordsE.put(texE3, 0, 4);
            cubeTexCoordsE.put(texE3, 0, 4);
            cubeTexCoordsE.put(texE4, 0, 4);
            cubeTexCoordsE.put(texE1, 0, 4);


            // Reset position
            cubePositions.position(0);
            cubeTexCoordsA.position(0);
            cubeTexCoordsB.position(0);
            cubeTexCoordsC.position(0);
            cubeTexCoordsD.position(0);
            cubeTexCoordsE.position(0);

            // Same distant quad as the eye-buffer builder: corners at distance 200 with full,
            // left-half and right-half coordinates.
            vertexGroupCount = 6;
            float[] posTemp = new float[1 * 4 * 2 * 2];
            float[] texATemp = new float[1 * 4 * 2 * 2];
            float[] texBTemp = new float[1 * 4 * 2 * 2];
            float[] texCTemp = new float[1 * 4 * 2 * 2];
            float[] posFinal = new float[vertexGroupCount << 2];
            float[] texAFinal = new float[vertexGroupCount << 2];
            float[] texBFinal = new float[vertexGroupCount << 2];
            float[] texCFinal = new float[vertexGroupCount << 2];

            // 纹理坐标的写入区间互相重叠，顺序影响结果
            for (int x = 0; x <= 1; x++) {
                for (int y = 0; y <= 1; y++) {
                    {
                        float x1 = -1 + x * 2;
                        float y1 = -1 + y * 2;
                        double m = 200f / Math.sqrt(x1 * x1 + y1 * y1 + 1);
                        posTemp[((x * 2) + y << 2) + 0] = (float) (x1 * m);
                        posTemp[((x * 2) + y << 2) + 1] = (float) (y1 * m);
                        posTemp[((x * 2) + y << 2) + 2] = (float) (-1 * m);
                        posTemp[((x * 2) + y << 2) + 3] = 1;
                    }
                    {
                        float texLeftx = 1.0f - x;
                        float texLefty = 1.0f - y;
                        texATemp[(x * 2) + y << 1] = texLeftx;
                        texATemp[((x * 2) + y << 1)+1] = texLefty;
                        texATemp[((x * 2) + y << 1)+2] = 0;
                        texATemp[((x * 2) + y << 1)+3] = 1.0f;
                    }

                    {
                        float texRightx = 0.5f - x / 2.0f;
                        float texRighty = 1.0f - y;
                        texBTemp[(x * 2) + y << 1] = texRightx;
                        texBTemp[((x * 2) + y << 1)+1] = texRighty;
                        texBTemp[((x * 2) + y << 1)+2] = 0;
                        texBTemp[((x * 2) + y << 1)+3] = 1.0f;
                    }

                    {
                        float texRightx = 1.0f - x / 2.0f;
                        float texRighty = 1.0f - y;
                        texCTemp[(x * 2) + y << 1] = texRightx;
                        texCTemp[((x * 2) + y << 1)+1] = texRighty;
                        texCTemp[((x * 2) + y << 1)+2] = 0;
                        texCTemp[((x * 2) + y << 1)+3] = 1.0f;
                    }
                }
            }

            for (int y = 0; y <= 2 - 2; y++) {
                for (int x = 0; x <= 1; x++) {
                    posFinal[0] = posTemp[8];
                    posFinal[1] = posTemp[9];
                    posFinal[2] = posTemp[10];
                    posFinal[3] = posTemp[11];
                    texAFinal[0] = texATemp[4];
                    texAFinal[1] = texATemp[5];
                    texAFinal[2] = texATemp[6];
                    texAFinal[3] = texATemp[7];
                    posFinal[4] = posTemp[4];
                    posFinal[5] = posTemp[5];
                    posFinal[6] = posTemp[6];
                    posFinal[7] = posTemp[7];
                    texAFinal[4] = texATemp[2];
                    texAFinal[5] = texATemp[3];
                    texAFinal[6] = texATemp[4];
                    texAFinal[7] = texATemp[5];
                    posFinal[8] = posTemp[0];
                    posFinal[9] = posTemp[1];
                    posFinal[10] = posTemp[2];
                    posFinal[11] = posTemp[3];
                    texAFinal[8] = texATemp[0];
                    texAFinal[9] = texATemp[1];
                    texAFinal[10] = texATemp[2];
                    texAFinal[11] = texATemp[3];
                    posFinal[12] = posTemp[12];
                    posFinal[13] = posTemp[13];
                    posFinal[14] = posTemp[14];
                    posFinal[15] = posTemp[15];
                    texAFinal[12] = texATemp[6];
                    texAFinal[13] = texATemp[7];
                    texAFinal[14] = texATemp[8];
                    texAFinal[15] = texATemp[9];
                    posFinal[16] = posTemp[4];
                    posFinal[17] = posTemp[5];
                    posFinal[18] = posTemp[6];
                    posFinal[19] = posTemp[7];
                    texAFinal[16] = texATemp[2];
                    texAFinal[17] = texATemp[3];
                    texAFinal[18] = texATemp[4];
                    texAFinal[19] = texATemp[5];
                    posFinal[20] = posTemp[8];
                    posFinal[21] = posTemp[9];
                    posFinal[22] = posTemp[10];
                    posFinal[23] = posTemp[11];
                    texAFinal[20] = texATemp[4];
                    texAFinal[21] = texATemp[5];
                    texAFinal[22] = texATemp[6];
                    texAFinal[23] = texATemp[7];
                }
            }

            for (int y = 0; y <= 2 - 2; y++) {
                for (int x = 0; x <= 1; x++) {
                    texBFinal[0] = texBTemp[4];
                    texBFinal[1] = texBTemp[5];
                    texBFinal[2] = texBTemp[6];
                    texBFinal[3] = texBTemp[7];
                    texBFinal[4] = texBTemp[2];
                    texBFinal[5] = texBTemp[3];
                    texBFinal[6] = texBTemp[4];
                    texBFinal[7] = texBTemp[5];
                    texBFinal[8] = texBTemp[0];
                    texBFinal[9] = texBTemp[1];
                    texBFinal[10] = texBTemp[2];
                    texBFinal[11] = texBTemp[3];
                    texBFinal[12] = texBTemp[6];
                    texBFinal[13] = texBTemp[7];
                    texBFinal[14] = texBTemp[8];
                    texBFinal[15] = texBTemp[9];
                    texBFinal[16] = texBTemp[2];
                    texBFinal[17] = texBTemp[3];
                    texBFinal[18] = texBTemp[4];
                    texBFinal[19] = texBTemp[5];
                    texBFinal[20] = texBTemp[4];
                    texBFinal[21] = texBTemp[5];
                    texBFinal[22] = texBTemp[6];
                    texBFinal[23] = texBTemp[7];

                    texCFinal[0] = texCTemp[4];
                    texCFinal[1] = texCTemp[5];
                    texCFinal[2] = texCTemp[6];
                    texCFinal[3] = texCTemp[7];
                    texCFinal[4] = texCTemp[2];
                    texCFinal[5] = texCTemp[3];
                    texCFinal[6] = texCTemp[4];
                    texCFinal[7] = texCTemp[5];
                    texCFinal[8] = texCTemp[0];
                    texCFinal[9] = texCTemp[1];
                    texCFinal[10] = texCTemp[2];
                    texCFinal[11] = texCTemp[3];
                    texCFinal[12] = texCTemp[6];
                    texCFinal[13] = texCTemp[7];
                    texCFinal[14] = texCTemp[8];
                    texCFinal[15] = texCTemp[9];


                    texCFinal[16] = texCTemp[2];
                    texCFinal[17] = texCTemp[3];
                    texCFinal[18] = texCTemp[4];
                    texCFinal[19] = texCTemp[5];
                    texCFinal[20] = texCTemp[4];
                    texCFinal[21] = texCTemp[5];
                    texCFinal[22] = texCTemp[6];
                    texCFinal[23] = texCTemp[7];


                }
            }

            bb = ByteBuffer.allocateDirect(posFinal.length << 1 << 2);
            bb.order(ByteOrder.nativeOrder());
            fixedPositions = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
            bb.order(ByteOrder.nativeOrder());
            fixedTexCoordsA = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
            bb.order(ByteOrder.nativeOrder());
            fixedTexCoordsB = bb.asFloatBuffer();

            bb = ByteBuffer.allocateDirect(texAFinal.length << 1 << 2);
            bb.order(ByteOrder.nativeOrder());
            fixedTexCoordsC = bb.asFloatBuffer();

            fixedPositions.position(0);
            fixedTexCoordsA.position(0);
            fixedTexCoordsB.position(0);
            fixedTexCoordsC.position(0);

            fixedPositions.put(posFinal, 0, posFinal.length);
            fixedTexCoordsA.put(texAFinal, 0, texAFinal.length);
            fixedTexCoordsB.put(texBFinal, 0, texBFinal.length);
            fixedTexCoordsC.put(texCFinal, 0, texCFinal.length);

            fixedPositions.position(0);
            fixedTexCoordsA.position(0);
            fixedTexCoordsB.position(0);
            fixedTexCoordsC.position(0);

            // The upload follows the rewinds above, because glBufferData reads from each buffer's
            // current position.
            bindVertexBuffers();

            // The programs are set up last; draw selects one of the three by shaderType.
            super.initShader(shaderPrograms);

            // Set only at the end, so an exception part way through leaves init to run again on
            // the next call. Nothing shown sets it back to true.
            needsInit = false;
        }
    }

    /**
     * Texture name that draw binds on unit 0. NORMAL_SHADER and SHADER_MAP_WORLD_LR_180 bind it as
     * GL_TEXTURE_2D, OES_SHADER as GL_TEXTURE_EXTERNAL_OES.
     */
    public void setTexture(int texture) {
        this.texture = texture;
    }

    /**
     * Stores the array by reference. draw reloads meshParams from the base class before it reads
     * it, so the value set here does not reach the shader.
     */
    public void setMeshParams(float[] meshP) {
        meshParams = meshP;
    }

    /**
     * Sent as the uRatio uniform on every draw, whatever the shader type.
     */
    public void setXRatio(float ratio) {
        xRatio = ratio;
    }

    /**
     * Index into shaderPrograms. It must be 0, 1 or 2, or draw throws
     * ArrayIndexOutOfBoundsException when it reads the program handle.
     */
    public void setShaderType(int sType) {
        shaderType = sType;
    }

    /**
     * draw binds texture-coordinate buffers only for the three mode constants NORMAL_MODE,
     * UD3D_360_MODE and LR3D_180_MODE.
     */
    public void setDrawMode(int dMode) {
        drawMode = dMode;
    }

    /**
     * Resets the accumulated matrix. Call it before the first setMatToMvp of a frame, because each
     * of those calls multiplies onto the current value.
     */
    public void setIdentityMvp() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Left-multiplies: mvp becomes matM × mvp. After setIdentityMvp, passing model, then view,
     * then projection yields projection × view × model. The clone is needed because
     * Matrix.multiplyMM gives undefined results when the result array overlaps an input.
     */
    public void setMatToMvp(float[] matM) {
        Matrix.multiplyMM(mvpMatrix, 0, matM, 0, mvpMatrix.clone(), 0);
    }

    /**
     * Draws a frame for an eye.
     *
     * @param eye The eye to render. Includes all required transformations.
     */

    public void draw(Eye eye) {
        // Called before the three getters below, which read per-frame values from the base class:
        // the textureMax pair, the second texture name and the ten mesh parameters.
        super.checkMesh(eye);
        textureMax = super.getTextureMax();
        textureVtf = super.getTextureVTF();
        meshParams = super.getMeshParams();

        // glUseProgram comes before any glUniform call, because uniforms are set on the current
        // program.
        GLES20.glUseProgram(shaderPrograms[shaderType]);

        // Locations are looked up every frame because the program changes with shaderType. A name
        // the program lacks yields −1, and glUniform calls with −1 are ignored, so a branch can
        // set names a given shader does not declare.
        positionLocation = GLES20.glGetAttribLocation(shaderPrograms[shaderType], "aPosition");
        mvpLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "uMVP");
        uniformLocations[0] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "textureWH");
        uniformLocations[1] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "xyEyeOffsetTexture");
        uniformLocations[2] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "K12");
        uniformLocations[3] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "xyEyeOffsetScreen");
        uniformLocations[4] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "screenWH");
        uniformLocations[5] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "offset");
        uniformLocations[6] = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "textureMax");

        textureLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "texture");
        texCoordLocation = GLES20.glGetAttribLocation(shaderPrograms[shaderType], "aTexCoordinate");
        ratioLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "uRatio");
        // uRatio is set for every shader type, before the type-specific branches.
        GLES20.glUniform1f(ratioLocation, xRatio);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // Unit 0 carries the image and unit 1 carries textureVtf. Each sampler uniform is given
        // its unit number.
        if (shaderType == NORMAL_SHADER) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureLocation, 0);
            textureVtfLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "textureVtf");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureVtf);
            GLES20.glUniform1i(textureVtfLocation, 1);
            fadeLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "uFade");
            GLES20.glUniform1f(fadeLocation, 1.0f);
            // textureWH and xyEyeOffsetTexture receive their pair twice to fill all four
            // components. The two-component uniforms take meshParams 4 to 9.
            GLES20.glUniform4f(uniformLocations[0], meshParams[0], meshParams[1], meshParams[0], meshParams[1]);
            GLES20.glUniform4f(uniformLocations[1], meshParams[2], meshParams[3], meshParams[2], meshParams[3]);

            GLES20.glUniform2f(uniformLocations[2], meshParams[4], meshParams[5]);
            GLES20.glUniform2f(uniformLocations[3], meshParams[6], meshParams[7]);
            GLES20.glUniform2f(uniformLocations[4], meshParams[8], meshParams[9]);
            // offset is (0, 0, 1, 1) for the left eye and (0.5, 0, 3, 1) for any other eye type.
            GLES20.glUniform4f(uniformLocations[5], (Eye.Type.LEFT == eye.getType()) ? 0.0f : 0.5f, 0.0f, (Eye.Type.LEFT == eye.getType()) ? 1.0f : 3.0f, 1.0f);
            GLES20.glUniform2f(uniformLocations[6], textureMax[0], textureMax[1]);
        }

        if (shaderType == OES_SHADER) {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Sets the same uniforms as the NORMAL_SHADER branch, but the image is bound as an
            // external OES texture and uFade is not set.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(textureLocation, 0);
            textureVtfLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "textureVtf");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureVtf);
            GLES20.glUniform1i(textureVtfLocation, 1);
            GLES20.glUniform4f(uniformLocations[0], meshParams[0], meshParams[1], meshParams[0], meshParams[1]);
            GLES20.glUniform4f(uniformLocations[1], meshParams[2], meshParams[3], meshParams[2], meshParams[3]);
            GLES20.glUniform2f(uniformLocations[2], meshParams[4], meshParams[5]);
            GLES20.glUniform2f(uniformLocations[3], meshParams[6], meshParams[7]);
            GLES20.glUniform2f(uniformLocations[4], meshParams[8], meshParams[9]);
            GLES20.glUniform4f(uniformLocations[5], (Eye.Type.LEFT == eye.getType()) ? 0.0f : 0.5f, 0.0f, (Eye.Type.LEFT == eye.getType()) ? 1.0f : 3.0f, 1.0f);
            GLES20.glUniform2f(uniformLocations[6], textureMax[0], textureMax[1]);
        }

        // This program gets the raw eye type in uLeftRight and only the image on unit 0; no mesh
        // or textureVtf uniforms are set.
        if (shaderType == SHADER_MAP_WORLD_LR_180) {
            leftRightLocation = GLES20.glGetUniformLocation(shaderPrograms[shaderType], "uLeftRight");
            GLES20.glUniform1i(leftRightLocation, eye.getType());
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        // Top/bottom 3D source: eye type 1 samples the upper half (B), and any other eye type, like
        // the right lens it is drawn for, the lower half (C). Both use the same sphere positions.
        if (drawMode == UD3D_360_MODE) {
            if (Eye.Type.LEFT == eye.getType()) {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
                GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboB);
                GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
            } else {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
                GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVboC);
                GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
            }

        }

        // Normal mode samples the whole image through A, for both eyes. LR3D_180_MODE does too: the
        // SHADER_MAP_WORLD_LR_180 program picks each eye's half through uLeftRight.
        if (drawMode == NORMAL_MODE || drawMode == LR3D_180_MODE) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, positionVbo);
            GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordVbo);
            GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        }

        // The matrix is uploaded as built by setIdentityMvp and setMatToMvp, with transpose false
        // as GL ES 2.0 requires. The draw call then reads indexCount vertices from offset 0 of the
        // expanded buffers: 18630 vertices, 6210 triangles, with the defaults.
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);

        // Draw the objects
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indexCount);

        // Unbinding the buffer and disabling both attributes stops later draws by other code from
        // reading these buffers by accident.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        checkGlError("draw");
    }
}
