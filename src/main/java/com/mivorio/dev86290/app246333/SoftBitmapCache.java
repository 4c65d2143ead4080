/*
 * Maps URL keys to bitmaps held by soft references that the system may clear. A key stays present
 * after its bitmap is gone, so callers check getBitmap for null after hasBitmap.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftBitmapCache
  implements BitmapCache.Store
{
  private final HashMap cache = new HashMap();

  @Override
  public final Bitmap getBitmap( String key )
  {
    return (Bitmap)( (SoftReference)this.cache.get( key ) ).get();
  }

  @Override
  public final void putBitmap( String key, Bitmap paramBitmap )
  {
    this.cache.put( key, new SoftReference( paramBitmap ) );
  }

  @Override
  public final boolean hasBitmap( String key )
  {
    return this.cache.containsKey( key );
  }
}
