/*
 * Tests DirectObject through DirectPlane and DirectSphere on a recording GLES20. It covers the
 * per-eye mesh parameters taken from the view's screen and viewer, the inverse-distortion lookup,
 * and how a failed shader compile shows up.
 */
package com.google.vrtoolkit.cardboard.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.opengl.GLES20;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.ScreenParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class DirectObjectTest {

    /**
     * The viewer's screen-to-lens distance in metres, which divides every length in the mesh
     * parameters.
     */
    private static final float D = 0.042f;

    private CardboardView view;

    @Before
    public void setUp() {
        GlRecorder.reset();
        view = new CardboardView(RuntimeEnvironment.getApplication());
    }

    private static float tan(float degrees) {
        return (float) Math.tan(Math.toRadians(degrees));
    }

    @Test
    public void checkMeshGivesEachEyeItsLensAndFieldOfView() {
        DirectPlane plane = new DirectPlane(1, 1, view);
        ScreenParams screen = view.getScreenParams();
        float halfWidth = screen.getWidthMeters() / 2;
        Eye left = new Eye(Eye.Type.LEFT);
        // The expected values read these angles as left 30°, right 50°, bottom 20° and top 40°.
        left.getFov().setAngles(30, 50, 20, 40);

        plane.checkMesh(left);
        // For the left eye, lens x is half the screen width less half the 0.06 m lens spacing, and
        // 0.032 expects the screen border to be taken off the 0.035 m lens height.
        assertArrayEquals(new float[] {tan(30) + tan(50), tan(20) + tan(40), tan(30), tan(20),
                0.441f, 0.156f, (halfWidth - 0.03f) / D, 0.032f / D, halfWidth / D,
                screen.getHeightMeters() / D}, plane.getMeshParams(), 1e-5f);
        assertArrayEquals(new float[] {tan(50), tan(40)}, plane.getTextureMax(), 1e-6f);

        // A fresh eye is expected to see 40° on every side, and its lens sits half the spacing,
        // 0.03 m, from its half's edge: 0.03 / 0.042 ≈ 0.714.
        plane.checkMesh(new Eye(Eye.Type.RIGHT));
        float[] right = plane.getMeshParams();
        assertArrayEquals(new float[] {2 * tan(40), 2 * tan(40), tan(40), tan(40)},
                new float[] {right[0], right[1], right[2], right[3]}, 1e-5f);
        assertEquals(0.03f / D, right[6], 1e-5f);
        assertNotEquals(0, plane.getTextureVTF());
    }

    @Test
    public void lookupInvertsTheLensDistortion() {
        float k1 = 0.441f;
        float k2 = 0.156f;
        float radius = 1.5f;
        byte[] texels = DirectObject.distortionLookup(k1, k2, radius);

        assertEquals(DirectObject.LOOKUP_SIZE, texels.length);
        assertEquals(255, texels[0] & 0xff);
        // Maps each texel back through the lens. At i = 255, r = 1.5 solves to s ≈ 0.968, giving
        // texel 165, and 165/255 × 1.5 ≈ 0.971 shows at about 1.508, within the 1% (0.015)
        // allowed.
        for (int i = 1; i < texels.length; i++) {
            float r = i / 255f * radius;
            float s = (texels[i] & 0xff) / 255f * r;
            float shown = s * (1 + k1 * s * s + k2 * s * s * s * s);
            assertEquals("texel " + i, r, shown, 0.01f * r);
        }
    }

    @Test
    public void aFailedCompileIsReportedAndLeavesNoProgram() {
        DirectSphere sphere = new DirectSphere(view);
        assertEquals(0, sphere.Shader(GLES20.GL_VERTEX_SHADER, 1, true));

        GlRecorder.compileStatus = GLES20.GL_FALSE;
        assertNotEquals(0, sphere.Shader(GLES20.GL_FRAGMENT_SHADER, 1, false));
        // Prefilled with -1 so each zero proves the slot was written, and with three slots the
        // 180° program is tried too.
        int[] programs = {-1, -1, -1};
        sphere.initShader(programs);
        assertArrayEquals(new int[] {0, 0, 0}, programs);
    }
}
