/*
 * Posted to the main handler by QueueWorker when a request's URL is already cached, it reads the
 * bitmap again and hands it to the request's callback.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedRunnable
  implements Runnable
{
  final QueueWorker worker;
  final ImageRequest request;

  DeliverCachedRunnable(QueueWorker paramQueueWorker, ImageRequest paramImageRequest)
  {
    this.worker = paramQueueWorker;
    this.request = paramImageRequest;
  }

  @Override
  public final void run()
  {
    if (request.callback != null)
    {
      // The cache is read at run time, not captured by the worker, so a soft reference cleared in
      // between gives null and the callback is skipped.
      Bitmap localBitmap = worker.imageLoader.cache.getBitmap(request.url);
      if (localBitmap != null)
        request.callback.onDrawableLoaded(new BitmapDrawable(localBitmap));
    }
  }
}
