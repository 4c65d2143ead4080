/*
 * Posted to the main handler by QueueWorker after a download, it wraps the downloaded bitmap in a
 * drawable for the request's callback and does nothing when the request has no callback.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverBitmapRunnable
  implements Runnable
{
  final QueueWorker worker;
  final ImageRequest request;
  final Bitmap bitmap;

  DeliverBitmapRunnable(QueueWorker paramQueueWorker, ImageRequest paramImageRequest, Bitmap paramBitmap)
  {
    this.worker = paramQueueWorker;
    this.request = paramImageRequest;
    this.bitmap = paramBitmap;
  }

  @Override
  public final void run()
  {
    if (request.callback != null)
      request.callback.onDrawableLoaded(new BitmapDrawable(bitmap));
  }
}
