package com.mivorio.dev86290.app246333;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides a banner once its slide-out ends. Like AnimationStarter it holds the view weakly, since
 * the pending animation keeps this listener alive.
 */
final class HideViewOnAnimationEnd
        implements
        Animation.AnimationListener
{
    private final WeakReference viewRef;

    public HideViewOnAnimationEnd(View view)
    {
        viewRef = new WeakReference(view);
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        View view = (View) viewRef.get();
        if (view != null)
        {
            view.setVisibility(View.GONE);
        }
    }
}
