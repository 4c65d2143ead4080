/*
 * Walks an ordered sequence of fallback ad networks for a container view. Each loadFallbackAd call
 * advances a position, takes the network found there, marks it as a fallback of this loader and
 * asks it to load into the matching child view. The position and network fields are static, so
 * every instance shares one walk, and resetFallbackIndex restarts it. The LeadBolt entry is
 * created on first use and then reused.
 */
package com.mivorio.dev86290.app246333;

import android.view.View;

public final class FallbackAdLoader
        implements
        AdSource
{
    private static final boolean enabled           = false;
    private static final boolean verbose           = false;
    /**
     * Position of the last network tried; 0 means none yet, and getNextFallbackNetwork raises it
     * before each scan.
     */
    private static int          fallbackIndex     = 0;
    private static int          mopubAd           = -1;
    private static int          airpushAd         = -1;
    private static int          heyzapAd          = -1;
    private static int          inAppBrandAd      = 0;
    private static int          googleAd          = -1;
    private static int          inMobiAd          = -1;
    private static int          revmobAd          = -1;
    private static int          hideMeAd          = -1;
    private static int          moPushAd          = -1;
    private static int          premiumAd         = -1;
    private static int          embedConfigAd     = -1;
    private static int          fmMobileAd        = -1;
    private static int          leadBoltAd        = -1;
    private static int          framesAd          = -1;
    private static boolean      adLoaded          = false;

    private static LeadBoltAdNetwork leadBoltAdEntry = null;

    /**
     * Evaluates to 7 whatever enabled holds, because the first argument is at most 1; no scan goes
     * past this index.
     */
    private static final int    maxFallbackIndex  = Math.max(enabled ? 1 : 0, 7);

    private static SecondaryAdNetwork  secondaryAdEntry   = null;
    private static TertiaryAdNetwork   tertiaryAdEntry    = null;
    private static FallbackAdNetwork   fallbackAdEntry    = null;
    private static AdditionalAdNetwork additionalAdEntry  = null;
    private static ExtraAdNetwork      extraAdEntry       = null;
    private static PrimaryAdNetwork    primaryAdEntry     = null;

    @Override
    public final void resetFallbackIndex()
    {
        // The next getNextFallbackNetwork scan then starts again at index 1.
        FallbackAdLoader.fallbackIndex = 0;
    }

    @Override
    public final void loadFallbackAd(View containerView)
    {
        // A null container skips the lookup entirely and leaves the position unchanged.
        if (containerView != null)
        {
            AdNetwork nextAd = getNextFallbackNetwork();
            if (nextAd != null)
            {
                // The network is tagged before its view is looked up, so it keeps the fallback
                // flag and source even if no view is found and nothing loads.
                nextAd.fallbackSource = this;
                nextAd.isFallback = true;
            }
            if (nextAd != null)
            {
                // Looks inside the container for the view id that the chosen network declares; if
                // nothing matches, the call ends without loading.
                View actualAdView = AdViewUtils.findAdView(containerView, nextAd.getAdViewId());
                if (actualAdView != null)
                {
                    nextAd.loadAd(actualAdView);
                }
            }
        }
    }

    // Advances the fallback index and returns the next enabled network, or null when none is left
    private static AdNetwork getNextFallbackNetwork()
    {
        // Incremented before the loop, so each call starts one index further on. Example: starting
        // from 0, the first call scans indices 1 to 7; once the position reaches 8 the loop body
        // never runs and null is returned.
        fallbackIndex = fallbackIndex + 1;
        for (int index = fallbackIndex; index <= maxFallbackIndex; index++)
        {
            // The loop returns a network only where this test holds; otherwise it falls through to
            // null.
            if (enabled && index == -1)
            {
                // Created once and reused by later calls.
                if (leadBoltAdEntry == null)
                {
                    leadBoltAdEntry = new LeadBoltAdNetwork();
                }
                return leadBoltAdEntry;
            }
        }
        return null;
    }

    static void clearAdViews()
    {
        if (primaryAdEntry != null)
        {
            PrimaryAdNetwork entry = primaryAdEntry;
        }
        if (secondaryAdEntry != null)
        {
            SecondaryAdNetwork entry = secondaryAdEntry;
        }
        if (tertiaryAdEntry != null)
        {
            TertiaryAdNetwork entry = tertiaryAdEntry;
        }
        if (leadBoltAdEntry != null)
        {
            LeadBoltAdNetwork entry = leadBoltAdEntry;
        }
        if (fallbackAdEntry != null)
        {
            FallbackAdNetwork entry = fallbackAdEntry;
        }
        if (additionalAdEntry != null)
        {
            AdditionalAdNetwork entry = additionalAdEntry;
        }
        if (extraAdEntry != null)
        {
            ExtraAdNetwork entry = extraAdEntry;
        }
    }

    static void clearCachedAds()
    {
        if (primaryAdEntry != null)
        {
            PrimaryAdNetwork entry = primaryAdEntry;
        }
        if (secondaryAdEntry != null)
        {
            SecondaryAdNetwork entry = secondaryAdEntry;
        }
        if (tertiaryAdEntry != null)
        {
            TertiaryAdNetwork entry = tertiaryAdEntry;
        }
        if (leadBoltAdEntry != null)
        {
            LeadBoltAdNetwork entry = leadBoltAdEntry;
        }
        if (fallbackAdEntry != null)
        {
            FallbackAdNetwork entry = fallbackAdEntry;
        }
        if (additionalAdEntry != null)
        {
            AdditionalAdNetwork entry = additionalAdEntry;
        }
        if (extraAdEntry != null)
        {
            ExtraAdNetwork entry = extraAdEntry;
        }
    }

    static void clearAdState()
    {
        if (primaryAdEntry != null)
        {
            PrimaryAdNetwork entry = primaryAdEntry;
        }
        if (secondaryAdEntry != null)
        {
            SecondaryAdNetwork entry = secondaryAdEntry;
        }
        if (tertiaryAdEntry != null)
        {
            TertiaryAdNetwork entry = tertiaryAdEntry;
        }
        if (leadBoltAdEntry != null)
        {
            LeadBoltAdNetwork entry = leadBoltAdEntry;
        }
        if (fallbackAdEntry != null)
        {
            FallbackAdNetwork entry = fallbackAdEntry;
        }
        if (additionalAdEntry != null)
        {
            AdditionalAdNetwork entry = additionalAdEntry;
        }
        if (extraAdEntry != null)
        {
            ExtraAdNetwork entry = extraAdEntry;
        }
    }
}
