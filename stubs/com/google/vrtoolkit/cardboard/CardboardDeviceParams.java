package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's CardboardDeviceParams: the original Cardboard viewer, in
 * metres.
 */
public class CardboardDeviceParams {

  private final Distortion distortion = new Distortion(0.441f, 0.156f);

  public float getInterLensDistance() {
    return 0.06f;
  }

  public float getVerticalDistanceToLensCenter() {
    return 0.035f;
  }

  public float getScreenToLensDistance() {
    return 0.042f;
  }

  public Distortion getDistortion() {
    return distortion;
  }
}
