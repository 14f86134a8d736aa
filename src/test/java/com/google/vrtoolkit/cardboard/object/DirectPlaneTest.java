/*
 * Tests DirectPlane's draws, placement and gaze tests on the recording GLES20. It checks which
 * buffers each eye reads, that both ways of building the MVP give projection × view × model, the
 * gaze limits for a plane 2 m ahead and 0.3 m to the side, and that init stops at a GL error yet
 * can be run again.
 */
package com.google.vrtoolkit.cardboard.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class DirectPlaneTest {

    private final Eye left = new Eye(Eye.Type.LEFT);
    private final Eye right = new Eye(Eye.Type.RIGHT);
    private DirectPlane plane;

    @Before
    public void setUp() {
        GlRecorder.reset();
        plane = new DirectPlane(2, 2, new CardboardView(RuntimeEnvironment.getApplication()));
    }

    private static float[] translation(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        return m;
    }

    private static float[] headTurnedAboutY(float degrees) {
        float[] m = new float[16];
        Matrix.setRotateM(m, 0, degrees, 0, 1, 0);
        return m;
    }

    @Test
    public void lrModeGivesEachEyeItsHalfOfTheImage() {
        plane.init();
        plane.setDrawMode(DirectPlane.LR_MODE);
        plane.draw(left);
        // GlRecorder reports the buffer that was bound when each attribute's pointer was set, and
        // 24 vertices is what a 2 × 2 plane is expected to draw.
        int leftHalf = GlRecorder.attributeBuffers.get("aTexCoordinate");
        int positions = GlRecorder.attributeBuffers.get("aPosition");
        assertEquals(24, GlRecorder.drawnVertices);

        plane.draw(right);
        assertNotEquals(leftHalf, (int) GlRecorder.attributeBuffers.get("aTexCoordinate"));
        assertEquals(positions, (int) GlRecorder.attributeBuffers.get("aPosition"));
        assertNotEquals(0, GlRecorder.program);

        int rightHalf = GlRecorder.attributeBuffers.get("aTexCoordinate");
        // Cleared so that the monocular draw must set the texture-coordinate pointer itself, and
        // it is expected to reuse the right eye's half.
        GlRecorder.attributeBuffers.clear();
        plane.draw(new Eye(Eye.Type.MONOCULAR));
        assertEquals(rightHalf, (int) GlRecorder.attributeBuffers.get("aTexCoordinate"));
    }

    @Test
    public void placementComposesProjectionViewModel() {
        float[] model = translation(0.3f, 0, -2);
        float[] view = headTurnedAboutY(10);
        float[] projection = left.getPerspective(0.1f, 100);
        float[] expected = new float[16];
        // Column-major multiplyMM applies the right-hand matrix first, so expected is projection ×
        // view × model.
        Matrix.multiplyMM(expected, 0, view, 0, model, 0);
        Matrix.multiplyMM(expected, 0, projection, 0, expected, 0);
        plane.init();

        plane.initModel();
        plane.pushModel(new Matrix4f(model));
        plane.initView();
        plane.pushView(new Matrix4f(view));
        plane.initProjection();
        plane.pushProjection(new Matrix4f(projection));
        plane.genMVP();
        plane.draw(left);
        assertArrayEquals(expected, GlRecorder.mvp, 1e-5f);

        // The second way expects each setMatToMvp to multiply its matrix on the left of what came
        // before, hence model, view and projection in that order.
        plane.setIdentityMvp();
        plane.setMatToMvp(model);
        plane.setMatToMvp(view);
        plane.setMatToMvp(projection);
        plane.draw(left);
        assertArrayEquals(expected, GlRecorder.mvp, 1e-5f);
    }

    @Test
    public void gazeTestsLeaveThePlacementAsItIs() {
        float[] head = headTurnedAboutY(10);
        // Only a model is pushed, so the MVP should come out as the translation alone.
        plane.initModel();
        plane.pushModel(new Matrix4f(translation(0.3f, 0, -2)));
        plane.init();

        // Each gaze test runs twice with the same answer and the final MVP still matches, so the
        // tests must not leave their work in the model or the MVP.
        assertTrue(plane.isLookingAtObject(head));
        assertTrue(plane.isLookingAtObject(head));
        assertTrue(plane.isLookingAtObject(head, -0.1f, 0, -0.1f, 0.1f));
        assertTrue(plane.isLookingAtObject(head, -0.1f, 0, -0.1f, 0.1f));
        plane.genMVP();
        plane.draw(left);
        assertArrayEquals(translation(0.3f, 0, -2), GlRecorder.mvp, 1e-6f);
    }

    @Test
    public void gazeLimitsAndRanges() {
        plane.setTranslate(0.3f, 0, -2);
        plane.setScale(1, 1, 1);
        plane.pushModel(new Matrix4f(translation(0.3f, 0, -2)));
        float[] ahead = new float[16];
        Matrix.setIdentityM(ahead, 0);
        float[] turned = headTurnedAboutY(10);

        // The plane lies about 8.5 degrees off straight ahead.
        assertTrue(plane.isLookingAtObject(ahead, 9));
        // atan2(0.3, 2) ≈ 0.149 rad ≈ 8.53°, so a 9° limit takes the plane in and an 8° limit does
        // not, and getYaw gives the same angle in radians.
        assertFalse(plane.isLookingAtObject(ahead, 8));
        // tan 8.53° ≈ 0.15, which exceeds 0.12 from straight ahead; after the 10° turn the plane
        // is expected to be about 1.5° off and falls inside.
        assertFalse(plane.isLookingAtObject(ahead, 0.12f, 0.12f));
        assertTrue(plane.isLookingAtObject(turned, 0.12f, 0.12f));
        // Read as two ranges in turn, the turned head sees the plane a little below zero on the
        // first and near zero on the second, so moving either range off it fails.
        assertFalse(plane.isLookingAtObject(turned, 0, 0.1f, -0.1f, 0.1f));
        assertFalse(plane.isLookingAtObject(turned, -0.1f, 0, 0.01f, 0.1f));
        assertEquals(Math.atan2(0.3, 2), plane.getYaw(ahead), 1e-5);
        assertEquals(0, plane.getPicth(turned), 1e-6f);
    }

    @Test
    public void initThrowsOnAGlErrorAndCanRunAgain() {
        // 1282 is GL_INVALID_OPERATION, and glGetError hands it out once and clears it, so the
        // second init runs with no error pending.
        GlRecorder.error = GLES20.GL_INVALID_OPERATION;
        try {
            plane.init();
            fail("init went on past a GL error");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("__bindBuffer"));
            assertTrue(e.getMessage(), e.getMessage().contains("1282"));
        }

        plane.init();
        plane.draw(left);
        assertEquals(24, GlRecorder.drawnVertices);
    }
}
