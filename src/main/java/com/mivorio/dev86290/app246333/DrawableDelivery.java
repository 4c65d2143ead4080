/*
 * Posted through the loader's handler after the loader thread reads and caches an icon; it hands
 * that drawable to the request's target, or does nothing if the request has no target.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;

final class DrawableDelivery
        implements
        Runnable
{
    final LoaderThread loader;

    final LoadRequest request;

    final Drawable    drawable;

    DrawableDelivery(LoaderThread loader, LoadRequest request, Drawable iconDrawable)
    {
        this.loader = loader;
        this.request = request;
        this.drawable = iconDrawable;
    }

    @Override
    public void run()
    {
        if (request.target != null)
        {
            request.target.onLoaded(drawable);
        }
    }
}
