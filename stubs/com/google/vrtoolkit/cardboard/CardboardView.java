package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Cardboard SDK's CardboardView, which no registry serves: the screen comes from
 * the context's display metrics, the viewer is the original Cardboard.
 */
public class CardboardView extends GLSurfaceView {

  private static final float METERS_PER_INCH = 0.0254f;

  private final ScreenParams screenParams;
  private final CardboardDeviceParams cardboardDeviceParams = new CardboardDeviceParams();

  public CardboardView(Context context) {
    super(context);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The viewer holds the phone in landscape, so the longer side is the width.
    boolean portrait = metrics.heightPixels > metrics.widthPixels;
    float width = portrait ? metrics.heightPixels / metrics.ydpi : metrics.widthPixels / metrics.xdpi;
    float height = portrait ? metrics.widthPixels / metrics.xdpi : metrics.heightPixels / metrics.ydpi;
    screenParams = new ScreenParams(width * METERS_PER_INCH, height * METERS_PER_INCH);
  }

  public ScreenParams getScreenParams() {
    return screenParams;
  }

  public CardboardDeviceParams getCardboardDeviceParams() {
    return cardboardDeviceParams;
  }
}
