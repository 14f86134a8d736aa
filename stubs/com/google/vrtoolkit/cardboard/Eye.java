package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard SDK's Eye: its type and its field of view.
 */
public class Eye {

  public static class Type {
    public static final int MONOCULAR = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
  }

  private final int type;
  private final FieldOfView fov = new FieldOfView();

  public Eye(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public FieldOfView getFov() {
    return fov;
  }

  /** The frustum of the field of view, from near to far. */
  public float[] getPerspective(float zNear, float zFar) {
    float[] perspective = new float[16];
    Matrix.frustumM(perspective, 0,
        -tan(fov.getLeft()) * zNear, tan(fov.getRight()) * zNear,
        -tan(fov.getBottom()) * zNear, tan(fov.getTop()) * zNear, zNear, zFar);
    return perspective;
  }

  private static float tan(float degrees) {
    return (float) Math.tan(Math.toRadians(degrees));
  }
}
