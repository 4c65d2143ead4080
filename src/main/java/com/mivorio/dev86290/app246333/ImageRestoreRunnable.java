/*
 * Holds a touch image view, a RotatedBitmap and an animate flag, so that running it resets the
 * view to that bitmap and rotation through setImageBitmapReset.
 */
package com.mivorio.dev86290.app246333;

final class ImageRestoreRunnable
  implements Runnable
{
  final ImageViewTouchBase view;
  final RotatedBitmap state;
  final boolean animate;

  ImageRestoreRunnable(ImageViewTouchBase paramImageViewTouchBase, RotatedBitmap paramRotatedBitmap, boolean animate)
  {
    view = paramImageViewTouchBase;
    state = paramRotatedBitmap;
    this.animate = animate;
  }

  @Override
  public final void run()
  {
    view.setImageBitmapReset(state.bitmap, state.getRotation(), animate);
  }
}
