package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

/**
 * hasBitmap can be true while getBitmap returns null, so callers check both.
 */
public abstract interface BitmapCache
{
  public abstract Bitmap getBitmap( String paramString );

  public abstract void putBitmap( String paramString, Bitmap paramBitmap );

  public abstract boolean hasBitmap( String paramString );
}
