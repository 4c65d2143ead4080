package com.mivorio.dev86290.app246333;

public abstract interface OnScaleListener
{
  /**
   * A pinch step: the scale factor since the last step, about the focus point.
   */
  public abstract boolean onScale( float paramFloat1, float paramFloat2, float paramFloat3 );
}
