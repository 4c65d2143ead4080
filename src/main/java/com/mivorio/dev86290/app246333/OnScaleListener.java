package com.mivorio.dev86290.app246333;

public interface OnScaleListener
{
  /**
   * A pinch step: the scale factor since the last step, about the focus point.
   */
  public abstract boolean onScale( float scaleFactor, float focusX, float focusY );
}
