package com.mivorio.dev86290.app246333;

import android.view.View;

final class AdViewUtils
{
    private AdViewUtils()
    {
    }

    /**
     * The view with the given id in the container (the container itself included), or null.
     */
    static View findAdView(View containerView, int adViewId)
    {
        return containerView != null ? containerView.findViewById(adViewId) : null;
    }
}
