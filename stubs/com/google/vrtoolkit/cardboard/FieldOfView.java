package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK's FieldOfView: the angles from the eye's axis, in degrees.
 */
public class FieldOfView {

  private static final float DEFAULT_ANGLE = 40.0f;

  private float left = DEFAULT_ANGLE;
  private float right = DEFAULT_ANGLE;
  private float bottom = DEFAULT_ANGLE;
  private float top = DEFAULT_ANGLE;

  public void setAngles(float left, float right, float bottom, float top) {
    this.left = left;
    this.right = right;
    this.bottom = bottom;
    this.top = top;
  }

  public float getLeft() {
    return left;
  }

  public float getRight() {
    return right;
  }

  public float getBottom() {
    return bottom;
  }

  public float getTop() {
    return top;
  }
}
