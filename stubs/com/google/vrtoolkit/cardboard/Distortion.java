package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's Distortion: the lens's radial coefficients k1 and k2.
 */
public class Distortion {

  private final float[] coefficients;

  Distortion(float k1, float k2) {
    coefficients = new float[] {k1, k2};
  }

  public float[] getCoefficients() {
    return coefficients;
  }
}
