/*
 * Posted through the loader's handler when an icon is already cached; when it runs it reads the
 * cache again and calls the request's target only if a drawable is still there.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.drawable.Drawable;

final class CacheHitNotifier implements Runnable
{
    final LoaderThread loader;

    final LoadRequest  request;

    CacheHitNotifier(LoaderThread loader, LoadRequest request)
    {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run()
    {
        if (request.target != null)
        {
            Drawable d = loader.owner.iconCache.get(request.iconIndex);
            if (d != null)
            {
                request.target.onLoaded(d);
            }
        }
    }
}
