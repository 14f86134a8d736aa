/*
 * Builds a sphere and a plane on one view, then for the left and the right eye gives each an MVP
 * from that eye's perspective, draws it, and prints the sphere's distortion parameters after each
 * draw. The plane's MVP is the perspective times a 2 m forward translation, and the sphere's is
 * the perspective alone. It ends with one gaze test from a head looking straight ahead.
 */
package com.google.vrtoolkit.cardboard.example;

import android.app.Activity;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.object.DirectPlane;
import com.google.vrtoolkit.cardboard.object.DirectSphere;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library's example, run by `mvn -q -Pexample test`: under Robolectric it does an app's part
 * on a 1920 × 1080 phone, drawing a sphere and a plane for the left and the right eye. Its GL
 * calls reach Robolectric's stand-in, which draws nothing, so it prints what each draw took.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class DirectExample {

    @Test
    public void drawBothEyes() {
        // setup() takes the activity through its creation so it can serve as the view's context,
        // which is where the screen size is read from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CardboardView view = new CardboardView(activity);
        DirectSphere sphere = new DirectSphere(view);
        DirectPlane plane = new DirectPlane(4, 4, view);
        // Both objects are initialised before any draw, as init's contract asks.
        sphere.init();
        plane.init();
        plane.setDrawMode(DirectPlane.LR_MODE);
        plane.setFade(1.0f);
        plane.setTranslate(0.0f, 0.0f, -2.0f);
        plane.setScale(1.0f, 1.0f, 1.0f);
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, 0.0f, 0.0f, -2.0f);

        for (int type : new int[] {Eye.Type.LEFT, Eye.Type.RIGHT}) {
            Eye eye = new Eye(type);
            // Near and far clip planes of 0.1 and 100, and the same matrix feeds both objects.
            float[] perspective = eye.getPerspective(0.1f, 100.0f);
            sphere.setIdentityMvp();
            sphere.setMatToMvp(perspective);
            sphere.draw(eye);
            plane.setIdentityMvp();
            // Model goes in first and perspective second, so the product is perspective × model.
            plane.setMatToMvp(model);
            plane.setMatToMvp(perspective);
            plane.draw(eye);

            float[] p = sphere.meshParams;
            System.out.printf("%s eye: textureWH (%.4f, %.4f) xyEyeOffsetTexture (%.4f, %.4f)"
                    + " K12 (%.3f, %.3f) xyEyeOffsetScreen (%.4f, %.4f) screenWH (%.4f, %.4f)"
                    + " textureMax (%.4f, %.4f)%n", type == Eye.Type.LEFT ? "left" : "right",
                    p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9],
                    sphere.textureMax[0], sphere.textureMax[1]);
        }

        float[] headView = new float[16];
        Matrix.setIdentityM(headView, 0);
        System.out.println("looking straight ahead at the plane 2 m in front: "
                + plane.isLookingAtObject(headView, 5.0f));
    }
}
