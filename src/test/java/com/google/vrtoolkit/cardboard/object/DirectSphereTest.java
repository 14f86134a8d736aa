/*
 * Tests DirectSphere's draws on the recording GLES20. The top-bottom 3D mode must give each eye
 * its own texture-coordinate buffer over one shared position buffer, the vertex count must follow
 * the counts given to the constructor, and the 180° side-by-side mode must read the same buffers
 * as the default draw.
 */
package com.google.vrtoolkit.cardboard.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class DirectSphereTest {

    private final Eye left = new Eye(Eye.Type.LEFT);
    private final Eye right = new Eye(Eye.Type.RIGHT);
    private CardboardView view;

    @Before
    public void setUp() {
        GlRecorder.reset();
        view = new CardboardView(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears first so only this draw's pointers are seen, and copies the map so later draws leave
     * the snapshot alone.
     */
    private Map<String, Integer> draw(DirectSphere sphere, Eye eye) {
        GlRecorder.attributeBuffers.clear();
        sphere.draw(eye);
        return new HashMap<>(GlRecorder.attributeBuffers);
    }

    @Test
    public void drawsEachEyeItsHalfOfATopBottomImage() {
        DirectSphere sphere = new DirectSphere(view);
        sphere.init();
        sphere.setDrawMode(DirectSphere.UD3D_360_MODE);
        sphere.setIdentityMvp();

        Map<String, Integer> upper = draw(sphere, left);
        // Index 6 is the lens-centre x in checkMesh's layout, and the right eye's value differs
        // because each eye has its own lens.
        float leftLensX = sphere.meshParams[6];
        // For the default sphere this is 3 × (90 + 6120) = 18630 vertices.
        assertEquals(3 * (2 * 45 + 2 * 45 * 68), GlRecorder.drawnVertices);
        Map<String, Integer> lower = draw(sphere, right);

        assertEquals(upper.get("aPosition"), lower.get("aPosition"));
        assertNotEquals(upper.get("aTexCoordinate"), lower.get("aTexCoordinate"));
        assertNotEquals(leftLensX, sphere.meshParams[6], 1e-3f);
        assertEquals(lower, draw(sphere, new Eye(Eye.Type.MONOCULAR)));
    }

    @Test
    public void customBandCountsDrawTheirOwnMesh() {
        DirectSphere sphere = new DirectSphere(90, 60, view);
        sphere.init();
        sphere.draw(left);

        // For the counts 90 and 60 this is 3 × (120 + 10560) = 32040 vertices.
        assertEquals(3 * (2 * 60 + 2 * 60 * 88), GlRecorder.drawnVertices);
    }

    @Test
    public void lr180ModeReadsTheWholeSphereMesh() {
        DirectSphere sphere = new DirectSphere(view);
        sphere.init();
        Map<String, Integer> normal = draw(sphere, left);

        sphere.setShaderType(DirectSphere.SHADER_MAP_WORLD_LR_180);
        sphere.setDrawMode(DirectSphere.LR3D_180_MODE);
        Map<String, Integer> lr180 = draw(sphere, right);

        assertNotNull(lr180.get("aTexCoordinate"));
        // The 180° mode is expected to bind exactly the buffers of the default draw, with a
        // nonzero program in use.
        assertEquals(normal, lr180);
        assertNotEquals(0, GlRecorder.program);
    }
}
