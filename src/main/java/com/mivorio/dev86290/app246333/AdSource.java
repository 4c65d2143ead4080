package com.mivorio.dev86290.app246333;

import android.view.View;

/**
 * Something that can fill an ad container when the current network fails.
 */
public interface AdSource
{
    void resetFallbackIndex();

    void loadFallbackAd(View containerView);
}
