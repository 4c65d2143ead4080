/*
 * Stores icon drawables as bitmaps in an LRU cache keyed by the decimal string of the icon index,
 * so index 5 uses the key "5". Each get builds a new BitmapDrawable with resources from a weakly
 * held context. get returns null when the bitmap is missing or the context has been collected, so
 * contains can be true while get is null.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache
        implements
        DrawableCache
{
    private final LruCache bitmapCache;
    private WeakReference  contextRef = null;

    public LruDrawableCache(Context c)
    {
        this.bitmapCache = new LruCache(c);
        this.contextRef = new WeakReference(c);
    }

    @Override
    public final Drawable get(int iconIndex)
    {
        Bitmap bitmap = bitmapCache.get(Integer.toString(iconIndex));

        Resources r = null;
        if ((contextRef != null))
        {
            Context c = (Context) contextRef.get();
            if (c != null)
            {
                r = c.getResources();
            }
        }
        return ((bitmap != null) && (r != null))
                ? new BitmapDrawable(r, bitmap)
                : null;
    }

    @Override
    public final void put(int iconIndex, Drawable icon)
    {

        Bitmap bitmap = null;
        if (icon instanceof BitmapDrawable)
        {
            BitmapDrawable bd = (BitmapDrawable) icon;
            bitmap = bd.getBitmap();
        }
        else
        {
            // Drawables that are not bitmaps are drawn into a new ARGB_8888 bitmap of their
            // intrinsic size. A size of zero or less becomes 1, so createBitmap gets valid
            // dimensions. Example: a drawable reporting -1 by 24 gives a 1 by 24 bitmap.
            int x = icon.getIntrinsicWidth();
            if (x <= 0)
            {
                x = 1;
            }
            int y = icon.getIntrinsicHeight();
            if (y <= 0)
            {
                y = 1;
            }
            bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        if (bitmap != null)
        {
            this.bitmapCache.set(Integer.toString(iconIndex), bitmap);
        }
    }

    @Override
    public final boolean contains(int iconIndex)
    {
        return bitmapCache.get(Integer.toString(iconIndex)) != null;
    }
}
