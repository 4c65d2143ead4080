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
  public final boolean onDoubleTap(MotionEvent paramMotionEvent)
  {
    // Next scale comes from the current one, is clamped to [0.9, max zoom], and is animated about
    // the tap point with duration 200.
    float f1 = view.getScale();
    float f2 = view.getDoubleTapScale(f1, view.getMaxZoom());
    f2 = Math.min(view.getMaxZoom(), Math.max(f2, 0.9F));
    view.currentScale = f2;
    view.animateZoomTo(f2, paramMotionEvent.getX(), paramMotionEvent.getY(), 200.0F);
    view.invalidate();
    return super.onDoubleTap(paramMotionEvent);
  }

  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    boolean bool = false;
    // Only single-finger flings with no pinch in progress; velocity is divided by 3 to damp the
    // motion.
    if ((paramMotionEvent1.getPointerCount() <= 1) && (paramMotionEvent2.getPointerCount() <= 1) && (!view.scaleDetector.isInProgress()))
    {
      view.flingBy(paramFloat1 / 3.0F, paramFloat2 / 3.0F);
      view.invalidate();
      bool = super.onFling(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    }
    return bool;
  }

  @Override
  public final void onLongPress(MotionEvent paramMotionEvent)
  {
    super.onLongPress(paramMotionEvent);
    // A long press ending a pinch does not count as a long click.
    if (!view.scaling)
    {
      view.performLongClick();
      ImageViewTouch.onLongClickPerformed();
    }
  }

  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    boolean bool = false;
    // Pans only when zoomed (scale not 1). Distances are negated because onScroll reports previous
    // minus current position.
    if ((paramMotionEvent1 != null) && (paramMotionEvent2 != null) && (paramMotionEvent1.getPointerCount() <= 1) && (paramMotionEvent2.getPointerCount() <= 1) && (!view.scaleDetector.isInProgress()) && (view.getScale() != 1.0F))
    {
      view.panBy(-paramFloat1, -paramFloat2);
      view.invalidate();
      bool = super.onScroll(paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    }
    return bool;
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
  {
    // The view's click handler gets the tap first.
    return view.performClick() ? true : super.onSingleTapConfirmed(paramMotionEvent);
  }
}
