package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

/**
 * A bitmap and the rotation, in degrees, it is shown at.
 */
final class RotatedBitmap
{
  final Bitmap bitmap;
  private final int rotation;

  RotatedBitmap( Bitmap paramBitmap, int paramInt )
  {
    this.bitmap = paramBitmap;
    this.rotation = paramInt;
  }

  final int getRotation()
  {
    return this.rotation;
  }
}
