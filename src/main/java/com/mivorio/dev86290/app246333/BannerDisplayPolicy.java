package com.mivorio.dev86290.app246333;

import android.app.Activity;

/**
 * Whether a banner may be inflated into an activity's stub.
 */
final class BannerDisplayPolicy
{
    private BannerDisplayPolicy()
    {
    }

    /**
     * A finishing activity gets no banner.
     */
    static boolean canShow(Activity activity)
    {
        return activity != null && !activity.isFinishing();
    }
}
