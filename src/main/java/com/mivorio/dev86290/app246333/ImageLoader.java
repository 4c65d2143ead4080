/*
 * Loads images by URL off the main thread: load answers at once from the cache when it can,
 * otherwise queues a request and makes sure a thread running the shared QueueWorker is alive. The
 * worker takes requests through nextRequest and posts results through mainHandler. Handler() binds
 * to the constructing thread's looper, so create must run on a thread with a looper, and callbacks
 * run there.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class ImageLoader
{
  final Handler mainHandler;
  final BitmapCache.Store cache;
  private final QueueWorker queueRunnable;
  /**
   * FIFO queue of ImageRequest objects; its monitor also guards the worker field in load and
   * nextRequest.
   */
  final ArrayList pending;
  private Thread worker;
  private static final String TAG = ImageLoader.class.getName();

  private ImageLoader( BitmapCache.Store paramBitmapCache )
  {
    this.mainHandler = new Handler();
    this.queueRunnable = new QueueWorker( this );
    this.worker = new Thread( this.queueRunnable );
    this.cache = paramBitmapCache;
    this.pending = new ArrayList();
  }

  public static ImageLoader create()
  {
    return new ImageLoader( new SoftBitmapCache() );
  }

  public final Drawable load( String url, DrawableCallback paramDrawableCallback )
  {
    // A key whose soft reference was cleared passes hasBitmap but gives null, so it falls through
    // to a queued reload.
    if ( this.cache.hasBitmap( url ) )
    {
      Bitmap localBitmap = this.cache.getBitmap( url );
      if ( localBitmap != null )
        return new BitmapDrawable( localBitmap );
    }
    ImageRequest localImageRequest = new ImageRequest( this );
    localImageRequest.url = url;
    localImageRequest.callback = paramDrawableCallback;
    synchronized ( this.pending )
    {
      this.pending.add( localImageRequest );
      // A Thread starts only once: NEW is started as is, TERMINATED is replaced, and a live worker
      // will pick up the added request itself.
      if ( this.worker.getState() == Thread.State.NEW )
        this.worker.start();
      else if ( this.worker.getState() == Thread.State.TERMINATED )
      {
        this.worker = new Thread( this.queueRunnable );
        this.worker.start();
      }
    }
    // Null tells the caller the drawable will come later through the callback.
    return null;
  }

  /**
   * Null once pending is empty. The ending worker is then replaced, under load's lock, by an
   * unstarted thread, so a request queued from that point on starts it.
   */
  final ImageRequest nextRequest()
  {
    synchronized ( this.pending )
    {
      if ( this.pending.isEmpty() )
      {
        this.worker = new Thread( this.queueRunnable );
        return null;
      }
      // Removing from the front serves requests in the order they were queued.
      return (ImageRequest)this.pending.remove( 0 );
    }
  }
}
