package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its bitmap fitted and centred in the view (scale 1), with zoom and pan on top of that fit.
 * The bitmap never drifts off: smaller than the view it is centred, larger it stays against the
 * edges.
 */
public class ImageViewTouchBase extends ImageView
{
  private static final long FRAME_DELAY = 16L;
  private static final float FLING_DURATION = 400.0F;

  /** Fits the rotated bitmap into the view. */
  private final Matrix baseMatrix = new Matrix();
  /** Zoom and pan on top of baseMatrix. */
  private final Matrix suppMatrix = new Matrix();
  private final Matrix displayMatrix = new Matrix();
  private final float[] matrixValues = new float[9];
  private final Handler handler = new Handler();
  private RotatedBitmap bitmapDisplayed;
  private Runnable onLayoutRunnable;
  private float maxZoom = 1.0F;

  public ImageViewTouchBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    Runnable r = onLayoutRunnable;
    if (r != null)
    {
      onLayoutRunnable = null;
      r.run();
    }
    else if (changed && bitmapDisplayed != null)
    {
      setBaseMatrix();
      center();
      setImageMatrix(getImageViewMatrix());
    }
  }

  /**
   * Shows bitmap at rotation (degrees) and goes back to scale 1, animated or at once. Before the
   * first layout there is no size to fit to, so the call is repeated from onLayout.
   */
  public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean animate)
  {
    if (getWidth() <= 0)
    {
      onLayoutRunnable = new ImageRestoreRunnable(this, new RotatedBitmap(bitmap, rotation), animate);
      return;
    }
    bitmapDisplayed = bitmap == null ? null : new RotatedBitmap(bitmap, rotation);
    setImageBitmap(bitmap);
    setBaseMatrix();
    if (animate && getScale() != 1.0F)
    {
      animateZoomTo(1.0F, getWidth() / 2.0F, getHeight() / 2.0F, 200.0F);
    }
    else
    {
      suppMatrix.reset();
      setImageMatrix(getImageViewMatrix());
    }
  }

  private void setBaseMatrix()
  {
    baseMatrix.reset();
    maxZoom = 1.0F;
    if (bitmapDisplayed == null)
      return;
    Bitmap bitmap = bitmapDisplayed.bitmap;
    int rotation = bitmapDisplayed.getRotation();
    boolean sideways = rotation % 180 != 0;
    float w = sideways ? bitmap.getHeight() : bitmap.getWidth();
    float h = sideways ? bitmap.getWidth() : bitmap.getHeight();
    float scale = Math.min(getWidth() / w, getHeight() / h);
    baseMatrix.postTranslate(-bitmap.getWidth() / 2.0F, -bitmap.getHeight() / 2.0F);
    baseMatrix.postRotate(rotation);
    baseMatrix.postScale(scale, scale);
    baseMatrix.postTranslate(getWidth() / 2.0F, getHeight() / 2.0F);
    // Four times the fitted size, or twice the bitmap's own pixel size when that is further.
    maxZoom = Math.max(4.0F, 2.0F / scale);
  }

  private Matrix getImageViewMatrix()
  {
    displayMatrix.set(baseMatrix);
    displayMatrix.postConcat(suppMatrix);
    return displayMatrix;
  }

  /** Zoom over the fitted size: 1 shows the whole bitmap. */
  public float getScale()
  {
    suppMatrix.getValues(matrixValues);
    return matrixValues[Matrix.MSCALE_X];
  }

  public float getMaxZoom()
  {
    return maxZoom;
  }

  void zoomTo(float scale, float centerX, float centerY)
  {
    float delta = scale / getScale();
    suppMatrix.postScale(delta, delta, centerX, centerY);
    center();
    setImageMatrix(getImageViewMatrix());
  }

  void animateZoomTo(final float scale, final float centerX, final float centerY, final float durationMs)
  {
    final float oldScale = getScale();
    final float deltaScale = scale - oldScale;
    final long start = SystemClock.uptimeMillis();
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        float t = Math.min(durationMs, SystemClock.uptimeMillis() - start);
        zoomTo(oldScale + Easing.cubicOut(t, deltaScale, durationMs), centerX, centerY);
        if (t < durationMs)
          handler.postDelayed(this, FRAME_DELAY);
      }
    });
  }

  void panBy(float dx, float dy)
  {
    suppMatrix.postTranslate(dx, dy);
    center();
    setImageMatrix(getImageViewMatrix());
  }

  /**
   * Glides on at the given velocity (px/s), slowing to a stop: a cubic ease-out starts at three
   * times its mean speed, hence the distance of a third of the velocity over the duration.
   */
  void flingBy(float velocityX, float velocityY)
  {
    final float dx = velocityX * FLING_DURATION / 3000.0F;
    final float dy = velocityY * FLING_DURATION / 3000.0F;
    final long start = SystemClock.uptimeMillis();
    handler.post(new Runnable()
    {
      private float doneX;
      private float doneY;

      @Override
      public void run()
      {
        float t = Math.min(FLING_DURATION, SystemClock.uptimeMillis() - start);
        float x = Easing.cubicOut(t, dx, FLING_DURATION);
        float y = Easing.cubicOut(t, dy, FLING_DURATION);
        panBy(x - doneX, y - doneY);
        doneX = x;
        doneY = y;
        if (t < FLING_DURATION)
          handler.postDelayed(this, FRAME_DELAY);
      }
    });
  }

  /** Moves the zoomed bitmap back into the view: centred along a side it does not fill. */
  private void center()
  {
    if (bitmapDisplayed == null)
      return;
    RectF rect = new RectF(0, 0, bitmapDisplayed.bitmap.getWidth(), bitmapDisplayed.bitmap.getHeight());
    getImageViewMatrix().mapRect(rect);
    suppMatrix.postTranslate(centerDelta(rect.left, rect.right, getWidth()), centerDelta(rect.top, rect.bottom, getHeight()));
  }

  private static float centerDelta(float start, float end, int size)
  {
    if (end - start < size)
      return (size - (end - start)) / 2.0F - start;
    if (start > 0)
      return -start;
    if (end < size)
      return size - end;
    return 0.0F;
  }
}
