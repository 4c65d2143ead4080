/*
 * Body of the icon loader thread: it takes requests from the owner's queue one at a time and stops
 * when the queue is empty. A request whose icon is cached is answered from the cache. Otherwise
 * the icon is read from the owner's TypedArray, stored in the cache and delivered. Results reach
 * targets through the owner's handler, not directly from this thread.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderThread
        implements
        Runnable
{
    final DrawableLoader owner;

    LoaderThread(DrawableLoader l)
    {
        this.owner = l;
    }

    @Override
    public final void run()
    {
        synchronized (this)
        {
            while (true)
            {
                // Null only when the queue is empty; by then the owner has already put a fresh
                // unstarted thread in place for the next load call.
                LoadRequest request = owner.nextRequest();
                if (request == null)
                {
                    break;
                }
                if ((owner.iconCache.contains(request.iconIndex))
                        && (owner.iconCache.get(request.iconIndex) != null))
                {
                    owner.mainHandler.post(new CacheHitNotifier(this, request));
                    continue;
                }
                Context context = null;
                if (owner.contextRef != null)
                {
                    context = (Context) owner.contextRef.get();
                }
                TypedArray icons = null;
                if (owner.iconsRef != null)
                {
                    icons = (TypedArray) owner.iconsRef.get();
                }
                // The array may have been recycled or collected, so it is obtained again from the
                // live context's resources before the request is given up.
                if (icons == null && context != null)
                {
                    owner.reloadIcons(context.getResources());
                    if (owner.iconsRef != null)
                    {
                        icons = (TypedArray) owner.iconsRef.get();
                    }
                }
                // Requests whose index falls outside the array, or that arrive after the context
                // is gone, are dropped without calling their target.
                if ((context == null) || (icons == null)
                        || (request == null)
                        || (request.iconIndex < 0)
                        || (request.iconIndex >= 16777215)
                        || (request.iconIndex >= icons.length()))
                {
                    continue;
                }
                try
                {
                    Drawable iconDrawable = icons.getDrawable(request.iconIndex);
                    if (iconDrawable != null)
                    {
                        owner.iconCache.put(request.iconIndex, iconDrawable);
                        owner.mainHandler.post(new DrawableDelivery(this, request, iconDrawable));
                    }
                }
                catch (Resources.NotFoundException e)
                {
                }
            }
        }
    }
}
