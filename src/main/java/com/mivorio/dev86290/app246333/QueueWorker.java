/*
 * Runs on ImageLoader's thread, taking requests in order until the queue is empty. Cached URLs are
 * served by posting DeliverCachedRunnable; others are downloaded, cached and posted as
 * DeliverBitmapRunnable.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

final class QueueWorker
  implements Runnable
{
  final ImageLoader imageLoader;

  QueueWorker( ImageLoader paramImageLoader )
  {
    this.imageLoader = paramImageLoader;
  }

  @Override
  public final void run()
  {
    // The lock on this shared runnable keeps one loop at a time when ImageLoader starts a fresh
    // thread while the previous one is still ending.
    synchronized ( this )
    {
      ImageRequest localImageRequest;
      while ( ( localImageRequest = this.imageLoader.nextRequest() ) != null )
      {
        if ( ( this.imageLoader.cache.hasBitmap( localImageRequest.url ) ) && ( this.imageLoader.cache.getBitmap( localImageRequest.url ) != null ) )
        {
          this.imageLoader.mainHandler.post( new DeliverCachedRunnable( this, localImageRequest ) );
        }
        else
        {
          // A null download is dropped: nothing is cached or posted, so the callback never hears
          // of it.
          Bitmap localBitmap = BitmapDownloader.download( localImageRequest.url );
          if ( localBitmap != null )
          {
            this.imageLoader.cache.putBitmap( localImageRequest.url, localBitmap );
            this.imageLoader.mainHandler.post( new DeliverBitmapRunnable( this, localImageRequest, localBitmap ) );
          }
        }
      }
    }
  }
}
