/*
 * Drawable cache keyed by icon index; the loader thread checks it to avoid reading an icon again.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
    public Drawable get(int iconIndex);

    public void put(int iconIndex, Drawable icon);

    boolean contains(int iconIndex);
}
