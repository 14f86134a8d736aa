/*
 * Draws a flat rectangular grid as textured triangles for one eye of a Cardboard stereo view,
 * sampling either a regular 2D texture or an external OES texture. init builds the grid once and
 * uploads positions plus three sets of texture coordinates (whole texture, left half, right half)
 * into four GL array buffers, then has the superclass fill the two shader programs. Callers then
 * set the texture, shader type, draw mode, fade and matrices, build the MVP with genMVP or
 * setIdentityMvp and setMatToMvp, and call draw for each eye. draw takes this eye's mesh
 * parameters from the superclass. The isLookingAtObject overloads, getYaw and getPicth measure
 * where the plane lies relative to a head-view matrix.
 */
package com.google.vrtoolkit.cardboard.object;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;
import android.util.Log;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Adds the grid mesh, its GL buffers and transform state to DirectObject, which supplies
 * initShader, checkMesh with its getters, and the GL error helpers used here.
 */
public class DirectPlane extends DirectObject {
	
	private String TAG;
	/**
	 * GL texture name sampled on unit 0; draw binds it as GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES
	 * depending on shaderType.
	 */
	private int texture;
	/**
	 * Replaced from the superclass on every draw and bound to texture unit 1 for the textureVtf
	 * sampler.
	 */
	private int vtfTexture;
	private CardboardView view;
	/**
	 * Cleared at the very end of init so later calls return at once; nothing in this class sets it
	 * back to true.
	 */
	private boolean needsInit = true;
	/**
	 * Grid size in cells, replaced by the constructor arguments; a value of zero gives a
	 * vertexCount of zero, so nothing is drawn.
	 */
	private int rows = 2;
	private int columns = 2;
	/**
	 * rows * columns * 6, two triangles of three vertices per cell; a 2 x 2 grid gives 24. draw
	 * passes it to glDrawArrays.
	 */
	private int vertexCount;
	/**
	 * The scale and translate fields feed popModelMat (used by getYaw and getPicth) and the
	 * angle-based isLookingAtObject; they never touch modelMatrix or the MVP that draw uploads.
	 */
	private float scaleX;
	private float scaleY;
	private float scaleZ;
	private float translateX;
	private float translateY;
	private float translateZ;
	/**
	 * Index into programs, so only NORMAL_SHADER (0) or OES_SHADER (1) are usable; any other value
	 * throws ArrayIndexOutOfBoundsException in draw.
	 */
	private int shaderType;
	/**
	 * Chooses which texture-coordinate buffer draw binds; with a value other than LR_MODE or
	 * NORMAL_MODE, draw sets no attribute pointers.
	 */
	private int drawMode;
	/**
	 * Sent as uFade only when shaderType is NORMAL_SHADER.
	 */
	private float fade;
	
	private int[] scissorLeft;
	private int[] scissorRight;
	
	/**
	 * Two values refreshed from the superclass on each draw and uploaded as the textureMax
	 * uniform.
	 */
	private float[] textureMax;
	private float[] meshLeft;	
	private float[] meshRight;
	/**
	 * draw reads ten entries, at indices 0 through 9, and replaces this array with
	 * super.getMeshParams() before reading it.
	 */
	private float[] meshParams = new float[10];
	
	/**
	 * Four GL buffer names generated in init; slot 0 holds positions, 1 the full texture
	 * coordinates, 2 the left-half and 3 the right-half coordinates.
	 */
	private int[] bufferIds = new int[4];
	private int vertexBuffer;
	private int texCoordBuffer;		
	private int lrLeftBuffer;
    private int lrRightBuffer;
	
	/**
	 * Direct, native-order copies of the mesh arrays that glBufferData reads from; their position
	 * is left at 0 so each upload starts at the first float.
	 */
	private FloatBuffer vertexData;
	private FloatBuffer texCoordData;	
	private FloatBuffer lrRightData;
	private FloatBuffer lrLeftData;
	
	/**
	 * Filled by super.initShader and indexed by shaderType.
	 */
	private int[] programs = new int[2];
	/**
	 * Attribute and uniform locations are looked up again on every draw for whichever program
	 * shaderType selects.
	 */
	private int positionLocation;
	private int texCoordLocation;	
	private int mvpLocation;
	private int textureLocation;
	private int fadeLocation;
	/**
	 * Uploaded as the uRatio uniform on each draw; defaults to 1.
	 */
	private float xRatio = 1.0f;
	private int ratioLocation;
	/**
	 * Column-major 4 x 4 matrix uploaded as uMVP; it starts as all zeros, and setMatToMvp on a
	 * zero matrix keeps it zero.
	 */
	private float[] mvpMatrix = new float[16];
	/**
	 * Slots hold textureWH, xyEyeOffsetTexture, K12, xyEyeOffsetScreen, screenWH, offset and
	 * textureMax, in that order.
	 */
	private int[] uniformLocations = new int[7];
	
	private int vtfLocation;
		
	/**
	 * Each starts as identity; the push methods post-multiply, the init methods reset to identity,
	 * and genMVP combines them as projection * view * model. modelMatrix also drives the yaw and
	 * pitch isLookingAtObject overloads.
	 */
	private Matrix4f modelMatrix = new Matrix4f();
	private Matrix4f viewMatrix = new Matrix4f();
	private Matrix4f projectionMatrix = new Matrix4f();
	
	/**
	 * Values for setDrawMode (LR_MODE, NORMAL_MODE) and setShaderType (OES_SHADER, NORMAL_SHADER).
	 */
	public static final int LR_MODE = 1;
	public static final int NORMAL_MODE = 0;
	public static final int OES_SHADER = 1;
	public static final int NORMAL_SHADER = 0;
	
	/**
	 * The body only stores the grid size and makes no GL calls of its own; meshes, buffers and
	 * programs are built later by init.
	 */
	public DirectPlane(int rows, int columns, CardboardView cardboardview) {
		super(cardboardview);
		textureMax = new float[2];
		this.rows = rows;
		this.columns = columns;
	}
		
	/**
	 * Creates a GL shader object of the given type and hands it to Shader; a nonzero result from
	 * Shader counts as failure, so the object is deleted and 0 is returned.
	 */
	private int createShader(int shaderType, boolean isVTF) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
        	if(Shader(shaderType, shader, isVTF) != 0) {
        		GLES20.glDeleteShader(shader);
                shader = 0;
        	}
        }
        return shader;
    }	
	/**
	 * Builds a vertex shader and then a fragment shader, both with the same vtf flag, and links
	 * them. The result is 0 if any shader creation, program creation or link step fails.
	 */
	private int createProgram(boolean vtf) {
		int program = 0;
        int vertexShader = createShader(GLES20.GL_VERTEX_SHADER, vtf);
        if (vertexShader != 0) {
            int pixelShader = createShader(GLES20.GL_FRAGMENT_SHADER, vtf);
            if (pixelShader != 0) {
                program = GLES20.glCreateProgram();
                if (program != 0) {
                    clearGlError();
                    GLES20.glAttachShader(program, vertexShader);
                    checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, pixelShader);
                    checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    // Preset to GL_FALSE so the program counts as unlinked if glGetProgramiv
                    // writes nothing.
                    int[] linkStatus = new int[] { GLES20.GL_FALSE };
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e("DirectPlane", "Could not link program: ");
                        Log.e("DirectPlane", GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }
                }
            }
        }
        return program;
    }
	
	/**
	 * Delegates to the superclass to fill programs; init makes the same initShader call directly.
	 */
	private void loadShaders() 
	{
		super.initShader(programs);		
	}
	
	/**
	 * Builds the same position and texture-coordinate FloatBuffers as the body of init, but
	 * neither generates nor uploads any GL buffers.
	 */
	private void buildMeshBuffers()
	{
		// The grid has one more vertex than cells along each side, so 2 x 2 cells give 3 x 3 = 9
		// grid vertices.
		int vcount_w = columns + 1;
		int vcount_h = rows + 1;
		vertexCount = rows * columns * 2 * 3;
		float[] mVertices;
		float[] mTextureCoords;
		float[] mTextureS;
		float[] mTextureT;
		float[] meshVertices;
		float[] meshTextureCoords;
		float[] leftEyeTexture;
		float[] rightEyeTexture;
		
		// Every grid array has four floats per vertex. The texture arrays are written at stride
		// two, so the extra room keeps the last vertex's four writes inside the array.
		mVertices = new float[vcount_w * vcount_h << 2];
		mTextureCoords = new float[vcount_w * vcount_h << 2];
		mTextureS = new float[vcount_w * vcount_h << 2];
		mTextureT = new float[vcount_w * vcount_h << 2];		
		meshVertices = new float[vertexCount << 2];
		meshTextureCoords = new float[vertexCount << 2];
		leftEyeTexture = new float[vertexCount << 2];
		rightEyeTexture = new float[vertexCount << 2];	
		
		// xi walks rows and sets x, while yi walks columns and sets y. In the index, + binds
		// before <<, and | 1..3 equals adding because the low two bits are zero. With rows =
		// columns = 2, xi = 1 and yi = 2 give index (1*3+2)<<2 = 20, x = 0 and y = 1.
		for (int xi = 0; xi <= rows; ++xi) 
		{
			for (int yi = 0; yi <= columns; ++yi) {					
				float wRatioX = ((float) xi)/rows;
				float wRatioY = ((float) yi)/columns;
				
				// Positions span -1..1 in x and y on the plane z = -1 with w = 1, before the MVP
				// is applied.
				mVertices[xi * vcount_w + yi << 2] = wRatioX * 2.0f - 1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x1] = wRatioY * 2.0f - 1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x2] = -1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x3] = 1.0f;
				
				// texture grids use a stride of two, so the last two entries overlap the next vertex
				mTextureCoords[xi * vcount_w + yi << 1] = wRatioX;
				// t is flipped, so the vertex with y = -1 gets t = 1 and the one with y = 1 gets t
				// = 0.
				mTextureCoords[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureCoords[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureCoords[(xi * vcount_w + yi << 1) + 3] = 1.0f;
				
				// Left-eye s is halved into 0..0.5 and right-eye s is shifted into 0.5..1; at
				// wRatioX = 1 they are 0.5 and 1.0. t matches the full set.
				mTextureS[xi * vcount_w + yi << 1] = wRatioX/2.0f;		
				mTextureS[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureS[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureS[(xi * vcount_w + yi << 1) + 3] = 1.0f;
				
				mTextureT[xi * vcount_w + yi << 1] = 0.5f + wRatioX/2.0f;
				mTextureT[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureT[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureT[(xi * vcount_w + yi << 1) + 3] = 1.0f;
			}
		}	
		
		// Each cell (i, j) emits triangle (i+1,j), (i,j+1), (i,j) and then (i+1,j+1), (i,j+1),
		// (i+1,j). The two triangles share the diagonal from (i+1,j) to (i,j+1). xIndex advances
		// four per vertex.
		for(int i=0, xIndex=0; i < rows; i++)
		{
			for(int j=0; j < columns; j++)
			{							
				//left_triangle
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x3];
				
				// Texture writes land at xIndex-4..-1, so vertex k of meshTextureCoords lines up
				// with vertex k of meshVertices. The four floats copied are this grid vertex's s,t
				// followed by the next grid vertex's s,t, or 0,1 after the last grid vertex.
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + j << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + j << 1) + 3];
				
				//right_triangle
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + j << 1) + 3];
					
			}
		}	
	
		//half-texture coordinates for the left and right eye in LR mode
		for(int i=0, xIndex=0; i < rows; i++)
		{
			// Walks the cells and corners in the same order as the mesh loop, so element k of each
			// eye array pairs with vertex k of vertexData.
			for(int j=0; j < columns; j++)
			{			
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + j << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + j << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + j << 1) + 3];
					
			}
		}	
		
		// meshVertices.length << 1 << 2 bytes is eight bytes per float, so capacity() is twice the
		// float count. The uploads use capacity() << 1 bytes, which equals four bytes per filled
		// float. For 2 x 2 cells, 96 floats give 768 bytes, capacity 192 and a 384-byte upload.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(meshVertices.length << 1 << 2);
		// Native order is needed because GL reads the floats in the CPU's byte order.
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);		
		byteBuffer.order(ByteOrder.nativeOrder());	
		texCoordData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);		
		byteBuffer.order(ByteOrder.nativeOrder());
		lrLeftData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);		
		byteBuffer.order(ByteOrder.nativeOrder());
		lrRightData = byteBuffer.asFloatBuffer();
		
		vertexData.position(0);
		texCoordData.position(0);
		lrLeftData.position(0);
		lrRightData.position(0);
		
		vertexData.put(meshVertices, 0, meshVertices.length);
		texCoordData.put(meshTextureCoords, 0, meshTextureCoords.length);
		lrLeftData.put(leftEyeTexture, 0, leftEyeTexture.length);
		lrRightData.put(rightEyeTexture, 0, rightEyeTexture.length);
		
		// Rewound because the Buffer overload of glBufferData reads from the buffer's current
		// position.
		vertexData.position(0);
		texCoordData.position(0);
		lrLeftData.position(0);
		lrRightData.position(0);				
	}
	
	/**
	 * Uploads the four FloatBuffers into the buffer names in bufferIds. The FloatBuffers must
	 * already be filled, since capacity() sets the size, and the names must already be generated.
	 * The last buffer stays bound when this returns.
	 */
	private void bindBuffers()
	{
		vertexBuffer = bufferIds[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		// capacity() << 1 bytes covers exactly the floats that were put, as worked out where the
		// buffers are allocated.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() << 1, vertexData, GLES20.GL_STATIC_DRAW);

		texCoordBuffer = bufferIds[1];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordData.capacity() << 1, texCoordData, GLES20.GL_STATIC_DRAW);		
		
		lrLeftBuffer = bufferIds[2];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrLeftBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lrLeftData.capacity() << 1, lrLeftData, GLES20.GL_STATIC_DRAW);
		
		lrRightBuffer = bufferIds[3];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrRightBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lrRightData.capacity() << 1, lrRightData, GLES20.GL_STATIC_DRAW);
				
		checkGlError("__bindBuffer");
	}
	
	/**
	 * Runs once per instance and needs a current GL context on the calling thread. It generates
	 * buffer names, builds and uploads the mesh just as buildMeshBuffers and bindBuffers do, and
	 * then creates the shader programs draw uses.
	 */
	public void init()
	{		
		if(!needsInit)
			return;
		
		// The names must exist before the uploads below bind them.
		GLES20.glGenBuffers(bufferIds.length, bufferIds, 0);
		
		int vcount_w = columns + 1;
		int vcount_h = rows + 1;
		// For 1 x 1 cells this is 6 vertices, and each mesh array holds 24 floats.
		vertexCount = rows * columns * 2 * 3;
		float[] mVertices;
		float[] mTextureCoords;
		float[] mTextureS;
		float[] mTextureT;
		float[] meshVertices;
		float[] meshTextureCoords;
		float[] leftEyeTexture;
		float[] rightEyeTexture;			
		
		mVertices = new float[vcount_w * vcount_h << 2];
		mTextureCoords = new float[vcount_w * vcount_h << 2];
		mTextureS = new float[vcount_w * vcount_h << 2];
		mTextureT = new float[vcount_w * vcount_h << 2];		
		meshVertices = new float[vertexCount << 2];
		meshTextureCoords = new float[vertexCount << 2];
		leftEyeTexture = new float[vertexCount << 2];
		rightEyeTexture = new float[vertexCount << 2];	
		
		// With rows = columns = 1, grid vertex xi = 1, yi = 0 gets position (1, -1, -1, 1) and s,t
		// = (1, 1); its left-eye s is 0.5 and its right-eye s is 1.0.
		for (int xi = 0; xi <= rows; ++xi) 
		{
			for (int yi = 0; yi <= columns; ++yi) {					
				float wRatioX = ((float) xi)/rows;
				float wRatioY = ((float) yi)/columns;
				
				mVertices[xi * vcount_w + yi << 2] = wRatioX * 2.0f - 1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x1] = wRatioY * 2.0f - 1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x2] = -1.0f;
				mVertices[xi * vcount_w + yi << 2 | 0x3] = 1.0f;
				
				// texture grids use a stride of two, so the last two entries overlap the next vertex
				mTextureCoords[xi * vcount_w + yi << 1] = wRatioX;
				mTextureCoords[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureCoords[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureCoords[(xi * vcount_w + yi << 1) + 3] = 1.0f;
				
				mTextureS[xi * vcount_w + yi << 1] = wRatioX/2.0f;		
				mTextureS[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureS[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureS[(xi * vcount_w + yi << 1) + 3] = 1.0f;
				
				mTextureT[xi * vcount_w + yi << 1] = 0.5f + wRatioX/2.0f;
				mTextureT[(xi * vcount_w + yi << 1) + 1] = 1.0f - wRatioY;
				mTextureT[(xi * vcount_w + yi << 1) + 2] = 0.0f;
				mTextureT[(xi * vcount_w + yi << 1) + 3] = 1.0f;
			}
		}	
		
		// For 1 x 1 cells the two triangles have positions (1,-1), (-1,1), (-1,-1) and (1,1),
		// (-1,1), (1,-1), covering the whole square.
		for(int i=0, xIndex=0; i < rows; i++)
		{
			for(int j=0; j < columns; j++)
			{							
				//left_triangle
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + j << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + j << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + j << 1) + 3];
				
				//right_triangle
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[i * vcount_w + (j+1) << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[i * vcount_w + (j+1) << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[(i * vcount_w + (j+1) << 1) + 3];
				
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x1];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x2];
				meshVertices[xIndex++] = mVertices[(i+1) * vcount_w + j << 2 | 0x3];
				
				meshTextureCoords[xIndex-4] = mTextureCoords[(i+1) * vcount_w + j << 1];
				meshTextureCoords[xIndex-3] = mTextureCoords[((i+1) * vcount_w + j << 1) + 1];
				meshTextureCoords[xIndex-2] = mTextureCoords[((i+1) * vcount_w + j << 1) + 2];
				meshTextureCoords[xIndex-1] = mTextureCoords[((i+1) * vcount_w + j << 1) + 3];
					
			}
		}	
	
		//half-texture coordinates for the left and right eye in LR mode
		for(int i=0, xIndex=0; i < rows; i++)
		{
			for(int j=0; j < columns; j++)
			{			
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + j << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + j << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[i * vcount_w + (j+1) << 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[(i * vcount_w + (j+1) << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[i * vcount_w + (j+1) << 1];
				rightEyeTexture[xIndex-3] = mTextureT[(i * vcount_w + (j+1) << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[(i * vcount_w + (j+1) << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[(i * vcount_w + (j+1) << 1) + 3];
				
				leftEyeTexture[xIndex++] = mTextureS[(i+1) * vcount_w + j << 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 1];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 2];
				leftEyeTexture[xIndex++] = mTextureS[((i+1) * vcount_w + j << 1) + 3];
				
				rightEyeTexture[xIndex-4] = mTextureT[(i+1) * vcount_w + j << 1];
				rightEyeTexture[xIndex-3] = mTextureT[((i+1) * vcount_w + j << 1) + 1];
				rightEyeTexture[xIndex-2] = mTextureT[((i+1) * vcount_w + j << 1) + 2];
				rightEyeTexture[xIndex-1] = mTextureT[((i+1) * vcount_w + j << 1) + 3];
					
			}
		}
		
		// For 1 x 1 cells, 24 floats give 192 bytes, capacity 48 and a 96-byte upload.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(meshVertices.length << 1 << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		lrLeftData = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(meshTextureCoords.length << 1 << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		lrRightData = byteBuffer.asFloatBuffer();
		
		vertexData.position(0);
		texCoordData.position(0);
		lrLeftData.position(0);
		lrRightData.position(0);
		
		vertexData.put(meshVertices, 0, meshVertices.length);
		texCoordData.put(meshTextureCoords, 0, meshTextureCoords.length);
		lrLeftData.put(leftEyeTexture, 0, leftEyeTexture.length);
		lrRightData.put(rightEyeTexture, 0, rightEyeTexture.length);
		
		vertexData.position(0);
		texCoordData.position(0);
		lrLeftData.position(0);
		lrRightData.position(0);
			
		// GL_STATIC_DRAW suits data that is uploaded once here and only read by draw afterwards.
		vertexBuffer = bufferIds[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.capacity() << 1, vertexData, GLES20.GL_STATIC_DRAW);

		texCoordBuffer = bufferIds[1];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texCoordData.capacity() << 1, texCoordData, GLES20.GL_STATIC_DRAW);		

		lrLeftBuffer = bufferIds[2];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrLeftBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lrLeftData.capacity() << 1, lrLeftData, GLES20.GL_STATIC_DRAW);
		
		lrRightBuffer = bufferIds[3];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrRightBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, lrRightData.capacity() << 1, lrRightData, GLES20.GL_STATIC_DRAW);
		
		// Checked once after all four uploads; GL error flags stay set until read, so an error
		// from any of them is still pending here.
		checkGlError("__bindBuffer");
		
		// Programs are created only after the buffers; draw picks one by shaderType.
		super.initShader(programs);
		
		// Cleared last, so if anything above throws, the next call runs the whole setup again,
		// including new glGenBuffers names.
		needsInit = false;		
	}
	
	/**
	 * Takes effect on the next draw, which binds it to unit 0 under the target chosen by
	 * shaderType.
	 */
	public void setTexture(int texture)
	{
		this.texture = texture;
	}
	
	/**
	 * Used only when shaderType is NORMAL_SHADER.
	 */
	public void setFade(float fade)
	{
		this.fade = fade;
	}
		
	/**
	 * draw overwrites this field with super.getMeshParams() before using it.
	 */
	public void setMeshParams(float[] params)
	{
		this.meshParams = params;
	}	
	
	/**
	 * Affects only popModelMat and the angle-based isLookingAtObject, not the drawn MVP.
	 */
	public void setScale(float x, float y, float z)
	{
		this.scaleX = x;
		this.scaleY = y;
		this.scaleZ = z;
	}
	
	/**
	 * Also feeds popModelMat, where it becomes the object origin that getYaw and getPicth measure.
	 */
	public void setTranslate(float x, float y, float z)
	{
		this.translateX = x;
		this.translateY = y;
		this.translateZ = z;
	}	
	
	public void setXRatio(float x)
	{
		this.xRatio = x;
	}
	
	/**
	 * Must be NORMAL_SHADER or OES_SHADER, since draw uses it to index programs.
	 */
	public void setShaderType(int type)
	{
		this.shaderType = type;
	}
	
	public void setDrawMode(int mode)
	{
		this.drawMode = mode;
	}
	
	/**
	 * Resets mvpMatrix to identity, which gives setMatToMvp a starting point.
	 */
	public void setIdentityMvp()
	{
		Matrix.setIdentityM(mvpMatrix, 0);
	}
	
	/**
	 * Computes mat * mvpMatrix, so each new matrix applies after the ones already folded in. The
	 * clone keeps the output array separate from the inputs, as multiplyMM requires. genMVP later
	 * replaces the whole result.
	 */
	public void setMatToMvp(float[] mat)
	{
		Matrix.multiplyMM(mvpMatrix, 0, mat, 0, mvpMatrix.clone(), 0);
	}
	
	/**
	 * Compares the gaze direction with the direction to the scaled translate position and returns
	 * true when the angle between them is at most maxAngle degrees.
	 */
	public boolean isLookingAtObject(float[] headView, float maxAngle) {		

		float[] initVec = {0, 0, -1.0f, 0.0f};
		float[] objVec = new float[4];
		// direction to the scaled object position
		float[] vec = {translateX * scaleX, translateY * scaleY, translateZ * scaleZ, 0};
		
		// w = 0 makes the gaze a direction, so any translation in headView is ignored.
		Matrix.multiplyMV(objVec, 0, headView, 0, initVec, 0);
		
		// If the scaled position is the origin, l2 is 0, the vector becomes NaN, acos yields NaN
		// and the comparison below returns false.
		float l2 = Matrix.length(vec[0], vec[1], vec[2]);
		
		vec[0] = vec[0]/l2;
		vec[1] = vec[1]/l2;
		vec[2] = vec[2]/l2;
		
	    float dot = (objVec[0] * vec[0]) + (objVec[1] * vec[1]) + (objVec[2] * vec[2]);
	    // Math.min stops rounding above 1 from turning acos into NaN. A gaze of (0,0,-1) and an
	    // object at (0,0,-2) give dot 1 and an angle of 0 degrees.
	    float angle = (float) Math.toDegrees(Math.acos(Math.min(dot, 1.0f)));	    
	    if(angle <= maxAngle)
	    	return true;
	    else
	    	return false;
	}	
	
	/**
	 * Uses 0.12 radians, about 6.9 degrees, as the limit for both yaw and pitch.
	 */
	public boolean isLookingAtObject(float[] headView) {		
		
		return isLookingAtObject(headView, 0.12f, 0.12f);

	}	
	
	/**
	 * Transforms the object origin into head space and accepts it when both |yaw| <= YAW_LIMIT and
	 * |pitch| <= PITCH_LIMIT, in radians.
	 */
	public boolean isLookingAtObject(float[] headView, float YAW_LIMIT, float PITCH_LIMIT) {
		
		// w = 1 so the translations in both matrices move the point.
		float[] initVec = { 0.0f, 0.0f, 0.0f, 1.0f };
		float[] objVec = new float[4];
		// the product goes to a new array, so the model matrix stays as it is
		float[] testMat = new float[16];
		
		Matrix.multiplyMM(testMat, 0, headView, 0, modelMatrix.getArray(), 0);

		Matrix.multiplyMV(objVec, 0, testMat, 0, initVec, 0);

		float[] eulerAngles = new float[3];

		// pitch
		eulerAngles[0] = (float) Math.atan2(objVec[1], -objVec[2]);

		// yaw
		eulerAngles[1] = (float) Math.atan2(objVec[0], -objVec[2]);

		// yaw
		if (Math.abs(eulerAngles[1]) <= YAW_LIMIT) {
			// pitch
			if (Math.abs(eulerAngles[0]) <= PITCH_LIMIT)
				return true;
		}

		return false;
	}
	
	/**
	 * Same head-space origin test with separate signed, inclusive radian ranges for yaw and pitch.
	 */
	public boolean isLookingAtObject(float[] headView, float yaw_min, float yaw_max, float pitch_min, float pitch_max) {		
		
		float[] initVec = { 0.0f, 0.0f, 0.0f, 1.0f };
		float[] objVec = new float[4];

		// the product goes to a new array, so the model matrix stays as it is
		float[] testMat = new float[16];

		Matrix.multiplyMM(testMat, 0, headView, 0, modelMatrix.getArray(), 0);		
		
		Matrix.multiplyMV(objVec, 0, testMat, 0, initVec, 0);		
		
		float[] eulerAngles = new float[3];		
		
		//pitch
		eulerAngles[0] = (float)Math.atan2(objVec[1], -objVec[2]);
		
		//yaw
		eulerAngles[1] = (float) Math.atan2(objVec[0], -objVec[2]);
		
		//yaw
		if ((eulerAngles[1] >= yaw_min) && (eulerAngles[1] <= yaw_max)) {				
			//pitch
			if ((eulerAngles[0] >= pitch_min) && (eulerAngles[0] <= pitch_max)) 
				return true;
		}
			
		return false;
	}
	
	public float getYaw(float[] headView) {
		
		float[] initVec = { 0.0f, 0.0f, 0.0f, 1.0f };
		float[] objVec = new float[4];
		
		// Unlike the isLookingAtObject overloads, this reads a fresh matrix from popModelMat
		// rather than modelMatrix.
		float[] testMat = new float[16];

		// popModelMat builds a fresh translate-then-scale matrix, so the result depends on
		// setTranslate and not on pushModel.
		Matrix.multiplyMM(testMat, 0, headView, 0, popModelMat().getArray(), 0);

		Matrix.multiplyMV(objVec, 0, testMat, 0, initVec, 0);

		//yaw
		return (float) Math.atan2(objVec[0], -objVec[2]);
	}
	
	/**
	 * Returns identity * T * S built from the translate and scale fields. Scaling leaves the
	 * origin where it is, so the origin maps to (translateX, translateY, translateZ) whatever the
	 * scale. For example, translate (0, 2, -4) with scale 3 sends the origin to (0, 2, -4).
	 */
	public Matrix4f popModelMat() {
		
		Matrix4f popMat = new Matrix4f(new float[]{1, 0, 0, 0, // 0,1,2,3				
				0, 1, 0, 0, // 4,5,6,7
				0, 0, 1, 0, // 8,9,10,11
				0, 0, 0, 1 // 12,13,14,15
				});

		popMat.translate(translateX, translateY, translateZ);

		popMat.scale(scaleX, scaleY, scaleZ);

		return popMat;
	}
	
	/**
	 * Same as getYaw but returns atan2(y, -z) in radians; an object at (0, 1, -1) gives about
	 * 0.785.
	 */
	public float getPicth(float[] headView) {
		
		float[] initVec = { 0.0f, 0.0f, 0.0f, 1.0f };
		float[] objVec = new float[4];

		float[] testMat = new float[16];

		Matrix.multiplyMM(testMat, 0, headView, 0, popModelMat().getArray(), 0);

		Matrix.multiplyMV(objVec, 0, testMat, 0, initVec, 0);

		// pitch
		return (float) Math.atan2(objVec[1], -objVec[2]);
	}
	
	/**
	 * Post-multiplies, so the matrix pushed last is applied to vertices first. Call initModel to
	 * start over.
	 */
	public void pushModel(Matrix4f mat){		
		
		modelMatrix.multiply(mat);		
	}
	
	/**
	 * Post-multiplies like pushModel, so transforms build up until initView resets them.
	 */
	public void pushView(Matrix4f mat){
		
		viewMatrix.multiply(mat);
	}	
	
	/**
	 * Post-multiplies the projection; initProjection resets it to identity.
	 */
	public void pushProjection(Matrix4f mat){
		
		projectionMatrix.multiply(mat);
	}	
	
	/**
	 * Needed before pushing a new set of model transforms, since the push methods accumulate.
	 */
	public void initModel(){
		
		modelMatrix.loadIdentity();		
	}
	
	public void initView(){
		
		viewMatrix.loadIdentity();		
	}
	
	public void initProjection(){
		
		projectionMatrix.loadIdentity();		
	}
	
	/**
	 * Starts from identity, so the result is projection * view * model. It replaces mvpMatrix,
	 * dropping anything set through setIdentityMvp or setMatToMvp.
	 */
	public void genMVP() {
		Matrix4f mvpMat = new Matrix4f();
		mvpMat.multiply(projectionMatrix);
		mvpMat.multiply(viewMatrix);
		mvpMat.multiply(modelMatrix);
		mvpMatrix = mvpMat.getArray();
	}
	
	
	/**
	 * Draws the whole mesh for one eye with the program chosen by shaderType and the coordinate
	 * buffer chosen by drawMode. init must have run, and the uniforms come from the superclass and
	 * the setters.
	 */
	public void draw(Eye eye)
	{				
		// Runs first so the superclass getters below return values for this eye.
		super.checkMesh(eye);
		textureMax = super.getTextureMax();
		vtfTexture = super.getTextureVTF();
		meshParams = super.getMeshParams();
		
		// Must come before the glUniform calls, which apply to the program currently in use.
		GLES20.glUseProgram(programs[shaderType]);
		
        // A name missing from the chosen shader yields -1, and glUniform calls with location -1
        // are ignored by GL.
        positionLocation = GLES20.glGetAttribLocation(programs[shaderType], "aPosition");
        mvpLocation = GLES20.glGetUniformLocation(programs[shaderType], "uMVP");
        textureLocation = GLES20.glGetUniformLocation(programs[shaderType], "texture");
        texCoordLocation = GLES20.glGetAttribLocation(programs[shaderType], "aTexCoordinate");        
        
        ratioLocation = GLES20.glGetUniformLocation(programs[shaderType], "uRatio");        
        GLES20.glUniform1f(ratioLocation, xRatio);       
                      
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        
        uniformLocations[0] = GLES20.glGetUniformLocation(programs[shaderType], "textureWH");
        uniformLocations[1] = GLES20.glGetUniformLocation(programs[shaderType], "xyEyeOffsetTexture");        
        uniformLocations[2] = GLES20.glGetUniformLocation(programs[shaderType], "K12");        
        uniformLocations[3] = GLES20.glGetUniformLocation(programs[shaderType], "xyEyeOffsetScreen");        
        uniformLocations[4] = GLES20.glGetUniformLocation(programs[shaderType], "screenWH");        
        uniformLocations[5] = GLES20.glGetUniformLocation(programs[shaderType], "offset");
        uniformLocations[6] = GLES20.glGetUniformLocation(programs[shaderType], "textureMax");        
        
        // meshParams needs at least ten entries. textureWH and xyEyeOffsetTexture each repeat the
        // same pair into both halves of a vec4.
        GLES20.glUniform4f(uniformLocations[0], meshParams[0], meshParams[1], meshParams[0], meshParams[1]);   		
        GLES20.glUniform4f(uniformLocations[1], meshParams[2], meshParams[3], meshParams[2], meshParams[3]); 
        GLES20.glUniform2f(uniformLocations[2], meshParams[4], meshParams[5]);
        GLES20.glUniform2f(uniformLocations[3], meshParams[6], meshParams[7]);
        GLES20.glUniform2f(uniformLocations[4], meshParams[8], meshParams[9]);        
        
        // The left eye gets (0, 0, 1, 1) and any other eye (0.5, 0, 3, 1).
        GLES20.glUniform4f(uniformLocations[5], Eye.Type.LEFT == eye.getType() ? 0.0f : 0.5f, 0.0f, Eye.Type.LEFT == eye.getType() ? 1.0f: 3.0f, 1.0f);       
        
        GLES20.glUniform2f(uniformLocations[6], textureMax[0], textureMax[1]);
        
        vtfLocation = GLES20.glGetUniformLocation(programs[shaderType], "textureVtf");
        // Unit 1 holds the VTF texture so it does not clash with the main texture on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);       
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vtfTexture);        
        GLES20.glUniform1i(vtfLocation, 1);      
        
        // The 2D path also sets uFade; the OES path below never sets it.
        if(shaderType == NORMAL_SHADER) {
        	fadeLocation = GLES20.glGetUniformLocation(programs[shaderType], "uFade");        
        	GLES20.glUniform1f(fadeLocation, fade);               	
        	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);        	
        	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);        	        		
        	GLES20.glUniform1i(textureLocation, 0);  	
        }        		
        
        // An external OES texture must be bound to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D.
        if(shaderType == OES_SHADER) {
        	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);            
            GLES20.glUniform1i(textureLocation, 0);               
        }
                
        // In LR mode eye type 1 reads the left half of the source and any other eye type, like
        // the right lens it is drawn for, the right half.
        if(drawMode == LR_MODE) {        	
        	if(Eye.Type.LEFT == eye.getType())
        	{    		
	    		// Both eyes use the same position buffer; only the texture-coordinate buffer
	    		// differs. Four floats per vertex with stride 0 matches the packed layout.
	    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
	        	GLES20.glVertexAttribPointer(positionLocation, 
	        			4, GLES20.GL_FLOAT, false, 0, 0);
	        				        	
	    		// Left-half coordinates with s in 0..0.5.
	    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrLeftBuffer);
	    		GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT,
	        			false, 0, 0);    		
        	} else {
        		
	    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
	        	GLES20.glVertexAttribPointer(positionLocation, 
	        			4, GLES20.GL_FLOAT, false, 0, 0);
	        					    	
	    		// Right-half coordinates with s in 0.5..1.
	    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, lrRightBuffer);
	    		GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT,
	        			false, 0, 0);        		    		
        	}
        } else if(drawMode == NORMAL_MODE) {
        	// Full-texture coordinates with s in 0..1, the same for both eyes.
        	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        	GLES20.glVertexAttribPointer(positionLocation, 
        			4, GLES20.GL_FLOAT, false, 0, 0);
        		
    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBuffer);
    		GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT,
        			false, 0, 0);        	
        }
        
    	// GLES 2.0 requires transpose false, so mvpMatrix must already be column-major.
    	GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
    	
    	// Draws vertexCount vertices as independent triangles starting at the first vertex.
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
               
        
        // Unbinding keeps later client-side attribute pointers from being read as offsets into
        // this buffer. Disabling the arrays stops other programs from inheriting them.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        
        checkGlError("draw");
	}	
}
