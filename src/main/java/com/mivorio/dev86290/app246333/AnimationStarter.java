/*
 * Runnable that starts a stored animation on a weakly held view, so a pending post does not keep
 * the view alive; it does nothing if the view was collected or is GONE.
 */
package com.mivorio.dev86290.app246333;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
        implements
        Runnable
{
    private final WeakReference viewRef;
    private final Animation     animation;

    public AnimationStarter(View view, Animation animation)
    {
        viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        View view = (View) viewRef.get();
        Animation anim = animation;
        if (view != null && anim != null)
        {
            if (view.getVisibility() != View.GONE)
            {
                view.startAnimation(anim);
            }
        }
    }
}
