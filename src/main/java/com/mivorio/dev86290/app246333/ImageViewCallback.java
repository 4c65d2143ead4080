/*
 * Puts a loaded drawable into an ImageView held only by a soft reference, so a pending request
 * does not keep the view strongly reachable.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback
  implements DrawableCallback
{
  private final SoftReference viewRef;
  private final String url;

  public ImageViewCallback( ImageView paramImageView, String url )
  {
    this.viewRef = new SoftReference( paramImageView );
    this.url = url;
  }

  @Override
  public final void onDrawableLoaded( Drawable paramDrawable )
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null)
    {
      String tag = (String)localImageView.getTag();
      // The tag records which URL the view wants; a view reused for another URL carries a
      // different tag and ignores this result. Clearing the tag afterwards makes the next result
      // accepted whatever its URL.
      if (tag == null || tag.equalsIgnoreCase(url))
      {
        localImageView.setImageDrawable(paramDrawable);
        localImageView.setTag(null);
      }
    }
  }
}
