// Stand-in for the ad network SDKs that FallbackAdLoader names, none of which is part of this app:
// a network without an ad view that loads nothing.
package com.mivorio.dev86290.app246333;

import android.view.View;

abstract class UnavailableAdNetwork
        extends
        AdNetwork
{
    @Override
    public final int getAdViewId()
    {
        return View.NO_ID;
    }

    @Override
    public final void loadAd(View adView)
    {
    }
}
