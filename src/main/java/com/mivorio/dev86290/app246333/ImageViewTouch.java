package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zooms on double tap (TouchGestureListener) and pinch (ZoomListener), pans and flings when zoomed.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
  /** The zoom pinches build on; kept within [0.9, max zoom]. */
  float currentScale = 1.0F;
  /** 1 while double taps zoom in, -1 once the next one goes back to 1. */
  int doubleTapDirection = 1;
  /** Set by a pinch, cleared when the next gesture starts. */
  boolean scaling;
  final ScaleGestureDetector scaleDetector;
  private final GestureDetector gestureDetector;
  private final OnScaleListener scaleListener;

  public ImageViewTouch(Context context)
  {
    this(context, null);
  }

  public ImageViewTouch(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    scaleListener = new ZoomListener(this);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public boolean onScale(ScaleGestureDetector detector)
      {
        return scaleListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
      }
    });
    gestureDetector = new GestureDetector(context, new TouchGestureListener(this));
  }

  @Override
  public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean animate)
  {
    super.setImageBitmapReset(bitmap, rotation, animate);
    currentScale = 1.0F;
    doubleTapDirection = 1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
      scaling = false;
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // A pinch may end below the fitted size; the view springs back to it.
    if (event.getActionMasked() == MotionEvent.ACTION_UP && getScale() < 1.0F)
    {
      currentScale = 1.0F;
      animateZoomTo(1.0F, getWidth() / 2.0F, getHeight() / 2.0F, 200.0F);
    }
    return true;
  }

  /**
   * Doubles the zoom on each double tap until max zoom; the tap after reaching it goes back to 1.
   */
  float getDoubleTapScale(float scale, float maxZoom)
  {
    if (doubleTapDirection == 1)
    {
      if (scale * 2.0F < maxZoom)
        return scale * 2.0F;
      doubleTapDirection = -1;
      return maxZoom;
    }
    doubleTapDirection = 1;
    return 1.0F;
  }

  /**
   * Called after a long press has performed the view's long click; nothing more is done for it.
   */
  static void onLongClickPerformed()
  {
  }
}
