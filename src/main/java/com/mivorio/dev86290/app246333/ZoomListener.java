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
  public final boolean onScale(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    view.scaling = true;
    // Scales the stored currentScale, clamped to [0.9, max zoom]. After any pinch, the next double
    // tap starts in direction 1.
    float f1 = view.currentScale * paramFloat1;
    f1 = Math.min(view.getMaxZoom(), Math.max(f1, 0.9F));
    view.zoomTo(f1, paramFloat2, paramFloat3);
    view.currentScale = Math.min(view.getMaxZoom(), Math.max(f1, 0.9F));
    view.doubleTapDirection = 1;
    view.invalidate();
    return true;
  }
}
