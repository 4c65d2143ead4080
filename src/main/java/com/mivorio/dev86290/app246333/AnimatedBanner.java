/*
 * Base class for banners that a subclass describes by a layout id, a stub id, an enable flag and a
 * callback run on the inflated view. showInStub inflates the layout into a ViewStub already in the
 * activity. addWithAnimation inflates the layout fresh, appends it to a parent and may schedule a
 * slide-out 20 seconds later. On both paths nothing is inflated while isEnabled() returns false.
 */
package com.mivorio.dev86290.app246333;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {
    BannerListener listener;
    boolean shown = false;

    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected abstract boolean isEnabled();

    /**
     * Returns whether the subclass accepts the inflated view; showInStub uses the answer to decide
     * whether the banner stays visible, while inflateView ignores it.
     */
    protected abstract boolean onViewInflated(View view);

    /**
     * Returns null when the banner is disabled or no inflater is given; the view is inflated
     * without a parent, so the caller must attach it.
     */
    public View inflateView(LayoutInflater layoutInflater) {
        View view = null;
        int layoutId = getLayoutId();
        if (isEnabled() && layoutInflater != null) {
            view = layoutInflater.inflate(layoutId, null);
            if (view != null) {
                onViewInflated(view);
            }
        }
        return view;
    }

    public boolean showInStub(Activity activity) {
        int minHeight;
        boolean accepted;
        if (!isEnabled()) {
            return false;
        }
        ViewStub viewStub = (ViewStub) (activity == null ? null : activity.findViewById(getStubId()));
        if (activity == null || viewStub == null) {
            return false;
        }
        // The display policy can veto the banner; in that case nothing is inflated and the stub is
        // hidden below.
        if (BannerDisplayPolicy.canShow(activity)) {
            // 50dp minimum height in pixels
            if (activity != null) {
                // Converts 50dp to pixels, rounding to the nearest pixel: at density 1.5, 50 × 1.5
                // + 0.5 = 75.5 gives 75 px, and at density 2.0 it gives 100 px.
                minHeight = (int) ((activity.getResources().getDisplayMetrics().density * 50.0f) + 0.5f);
            } else {
                minHeight = -1;
            }
            viewStub.setLayoutResource(getLayoutId());
            // With NO_ID the inflated root keeps the id from its own layout instead of taking an
            // id assigned by the stub.
            viewStub.setInflatedId(View.NO_ID);
            View inflatedView = viewStub.inflate();
            if (inflatedView != null) {
                if (minHeight > 0) {
                    inflatedView.setMinimumHeight(minHeight);
                }
                accepted = onViewInflated(inflatedView);
            } else {
                accepted = false;
            }
        } else {
            accepted = false;
        }
        // After inflate() has run, ViewStub.setVisibility applies to the inflated view, so a
        // banner the subclass refused is hidden as well; on a stub that was never inflated, GONE
        // does not trigger inflation.
        if (!accepted) {
            viewStub.setVisibility(View.GONE);
        }
        return accepted;
    }

    /**
     * Returns true as soon as the view is added, whether or not an animation is scheduled; it
     * returns false only when the activity, the parent or the inflated view is missing.
     */
    public boolean addWithAnimation(Activity activity, ViewGroup parent, SlideDirection direction) {
        TranslateAnimation animation;
        if (activity == null || parent == null) {
            return false;
        }
        View bannerView = inflateView(activity.getLayoutInflater());
        if (bannerView == null) {
            return false;
        }
        parent.addView(bannerView);
        Handler handler = null;
        // DOWN slides the banner by one full height of itself downwards (toY 1.0 relative to self)
        // and UP by one height upwards; any other direction, or a refusal from the animation
        // policy, leaves the banner in place.
        switch (direction) {
            case DOWN:
                if (BannerAnimationPolicy.isEnabled(activity)) {
                    // A Handler built with no arguments binds to the calling thread's Looper, so
                    // this method must run on a thread that has one.
                    handler = new Handler();
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                    break;
                } else {
                    animation = null;
                    break;
                }
            case UP:
                if (BannerAnimationPolicy.isEnabled(activity)) {
                    handler = new Handler();
                    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    break;
                } else {
                    animation = null;
                    break;
                }
            default:
                animation = null;
                break;
        }
        if (handler == null || animation == null) {
            return true;
        }
        // The slide takes 500 ms, and the accelerating interpolator starts it slowly and speeds it
        // up towards the end.
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        animation.setAnimationListener(new HideViewOnAnimationEnd(bannerView));
        // slide the banner out after 20 seconds
        handler.postDelayed(new AnimationStarter(bannerView, animation), 20000);
        return true;
    }
}
