/*
 * Turns gestures on an ImageViewTouch into zoom, pan, fling, click and long-click actions. Pan and
 * fling act only for single-pointer events while the scale detector is idle, so they do not fight
 * a pinch. It shares currentScale with ZoomListener and reads the scaling flag ZoomListener sets.
 */
package com.mivorio.dev86290.app246333;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureListener extends GestureDetector.SimpleOnGestureListener
{
  final ImageViewTouch view;

  TouchGestureListener(ImageViewTouch paramImageViewTouch)
  {
    view = paramImageViewTouch;
  }

  @Override
  public final boolean onDoubleTap(MotionEvent e)
  {
    float scale = view.getScale();
    float targetScale = view.getDoubleTapScale(scale, view.getMaxZoom());
    // Clamped to 0.9 through max zoom: with max 3, a target of 4 becomes 3 and 0.5 becomes 0.9.
    targetScale = Math.min(view.getMaxZoom(), Math.max(targetScale, 0.9F));
    // Set before the animation so a pinch starting mid-animation scales from the target.
    view.currentScale = targetScale;
    view.animateZoomTo(targetScale, e.getX(), e.getY(), 200.0F);
    view.invalidate();
    return super.onDoubleTap(e);
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    boolean handled = false;
    if ((e1.getPointerCount() <= 1) && (e2.getPointerCount() <= 1) && (!view.scaleDetector.isInProgress()))
    {
      // Only a third of the velocity is passed on: 1500 becomes 500.
      view.flingBy(velocityX / 3.0F, velocityY / 3.0F);
      view.invalidate();
      handled = super.onFling(e1, e2, velocityX, velocityY);
    }
    return handled;
  }

  @Override
  public final void onLongPress(MotionEvent e)
  {
    super.onLongPress(e);
    // While a pinch has set scaling, a long press does not fire a long click.
    if (!view.scaling)
    {
      view.performLongClick();
      ImageViewTouch.onLongClickPerformed();
    }
  }

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    boolean handled = false;
    // e1 can be null, hence the checks; panning applies only when the scale is not 1.
    if ((e1 != null) && (e2 != null) && (e1.getPointerCount() <= 1) && (e2.getPointerCount() <= 1) && (!view.scaleDetector.isInProgress()) && (view.getScale() != 1.0F))
    {
      // Scroll distance is previous minus current position, so negating it moves the image with
      // the finger.
      view.panBy(-distanceX, -distanceY);
      view.invalidate();
      handled = super.onScroll(e1, e2, distanceX, distanceY);
    }
    return handled;
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent e)
  {
    // The click runs only after a tap is confirmed as single, so a double tap zooms without also
    // clicking.
    return view.performClick() || super.onSingleTapConfirmed(e);
  }
}
