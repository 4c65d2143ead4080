/*
 * Sets a loaded drawable on a softly held image view, but only while the view's tag is still the
 * Integer given at construction; the tag is then cleared. A view whose tag has changed, is null or
 * is not an Integer keeps its current image.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class SoftImageTarget implements DrawableTarget
{
    private final SoftReference viewRef;
    private final int           tagId;

    public SoftImageTarget(ImageView view, int tagId)
    {
        viewRef = new SoftReference(view);
        this.tagId = tagId;
    }

    @Override
    public final void onLoaded(Drawable drawable)
    {
        ImageView view = (ImageView) viewRef.get();
        if (view != null)
        {
            Object tag = view.getTag();
            if (tag != null)
            {
                if (tag instanceof Integer)
                {
                    Integer tagInt = (Integer) tag;
                    if (tagInt.intValue() == this.tagId)
                    {
                        view.setTag(null);
                        view.setImageDrawable(drawable);
                    }
                }
            }
        }
    }
}
