/*
 * Applies pinch scale factors to an ImageViewTouch relative to its currentScale, clamped to 0.9
 * through max zoom. It sets scaling, which makes TouchGestureListener skip long clicks, and resets
 * doubleTapDirection to 1.
 */
package com.mivorio.dev86290.app246333;

final class ZoomListener
  implements OnScaleListener
{
  final ImageViewTouch view;

  ZoomListener(ImageViewTouch paramImageViewTouch)
  {
    view = paramImageViewTouch;
  }

  @Override
  public final boolean onScale(float scaleFactor, float focusX, float focusY)
  {
    view.scaling = true;
    // currentScale 2 with factor 1.1 gives 2.2, cut to 2 if max zoom is 2.
    float scale = view.currentScale * scaleFactor;
    scale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9F));
    view.zoomTo(scale, focusX, focusY);
    view.currentScale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9F));
    view.doubleTapDirection = 1;
    view.invalidate();
    return true;
  }
}
