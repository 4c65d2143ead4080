/*
 * Receives the drawable for a finished image request; QueueWorker's results reach it through the
 * main handler.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
  public abstract void onDrawableLoaded( Drawable paramDrawable );
}
