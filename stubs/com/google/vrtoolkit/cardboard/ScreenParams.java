package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's ScreenParams: the phone's screen in landscape, in metres.
 */
public class ScreenParams {

  private static final float DEFAULT_BORDER_SIZE_METERS = 0.003f;

  private final float widthMeters;
  private final float heightMeters;

  ScreenParams(float widthMeters, float heightMeters) {
    this.widthMeters = widthMeters;
    this.heightMeters = heightMeters;
  }

  public float getWidthMeters() {
    return widthMeters;
  }

  public float getHeightMeters() {
    return heightMeters;
  }

  public float getBorderSizeMeters() {
    return DEFAULT_BORDER_SIZE_METERS;
  }
}
