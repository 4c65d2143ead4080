package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the queue of LoadRequests that LoaderThread drains; results come back through mainHandler.
 */
public final class DrawableLoader
{
    final LoaderThread loaderTask;

    /**
     * Binds to the Looper of the constructing thread, so construct this where the results should
     * be delivered.
     */
    final Handler mainHandler = new Handler();

    final DrawableCache iconCache;
    final ArrayList queue;

    WeakReference contextRef = null;

    WeakReference iconsRef = null;

    private int     iconArrayId = 0;

    /**
     * The field initializer runs before the constructor body. The thread is created here but not
     * started.
     */
    Thread loaderThread = new Thread(loaderTask = new LoaderThread(this));

    DrawableLoader(DrawableCache iconCache, Context c)
    {
        this.iconCache = iconCache;
        queue = new ArrayList();
        iconArrayId = R.array.activity_icons;
        this.contextRef = new WeakReference(c);

        Resources r = c.getResources();
        if (r != null)
        {
            // Held weakly; if it is collected, LoaderThread obtains it again through reloadIcons.
            this.iconsRef = new WeakReference(r.obtainTypedArray(R.array.activity_icons));
        }
    }

    /**
     * A recycled TypedArray must not be read again, so its reference is dropped with it and
     * LoaderThread obtains a fresh one through reloadIcons.
     */
    public final void recycleIcons()
    {
        if (iconsRef != null)
        {
            TypedArray icons = (TypedArray) iconsRef.get();
            if (icons != null)
            {
                icons.recycle();
                iconsRef = null;
            }
        }
    }

    public final void reloadIcons(Resources r)
    {
        recycleIcons();
        if (r != null)
        {
            iconsRef = new WeakReference(r.obtainTypedArray(iconArrayId));
        }
    }

    /**
     * Queues the icon at iconIndex for target and starts the loader thread, or a new one if the
     * last has finished.
     */
    public final void load(int iconIndex, DrawableTarget target)
    {
        LoadRequest request = new LoadRequest(this);
        request.iconIndex = iconIndex;
        request.target = target;
        synchronized (queue)
        {
            queue.add(request);
            if (loaderThread.getState() == Thread.State.NEW)
            {
                loaderThread.start();
            }
            else if (loaderThread.getState() == Thread.State.TERMINATED)
            {
                loaderThread = new Thread(loaderTask);
                loaderThread.start();
            }
        }
    }

    /**
     * Null once the queue is empty. The ending thread is then replaced, under load's lock, by an
     * unstarted one, so a request queued from that point on starts it.
     */
    final LoadRequest nextRequest()
    {
        synchronized (queue)
        {
            if (queue.isEmpty())
            {
                loaderThread = new Thread(loaderTask);
                return null;
            }
            return (LoadRequest) queue.remove(0);
        }
    }

}
