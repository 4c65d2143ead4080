/*
 * Receives a loaded icon drawable; the loader calls it through its handler.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;

public interface DrawableTarget
{
    public void onLoaded(Drawable d);
}
