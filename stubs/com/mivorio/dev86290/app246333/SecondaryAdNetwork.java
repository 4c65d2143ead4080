// Stand-in for an ad network SDK that is not part of this app: it has no ad view and loads nothing.
package com.mivorio.dev86290.app246333;

import android.view.View;

final class SecondaryAdNetwork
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
