package com.mivorio.dev86290.app246333;

import android.view.View;

/**
 * One ad network: the id of its ad view in a container, and how it loads an ad into that view.
 */
public abstract class AdNetwork
{
    /**
     * The source to ask for the next network when this one fails; set when picked as a fallback.
     */
    AdSource fallbackSource;
    boolean  isFallback;

    public abstract int getAdViewId();

    public abstract void loadAd(View adView);
}
