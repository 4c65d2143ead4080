package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

/**
 * A bitmap and the rotation, in degrees, it is shown at.
 */
final class RotatedBitmap
{
  final Bitmap bitmap;
  private final int rotation;

  RotatedBitmap( Bitmap bitmap, int rotation )
  {
    this.bitmap = bitmap;
    this.rotation = rotation;
  }

  final int getRotation()
  {
    return this.rotation;
  }
}
