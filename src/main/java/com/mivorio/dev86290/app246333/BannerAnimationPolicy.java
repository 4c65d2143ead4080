package com.mivorio.dev86290.app246333;

import android.app.Activity;
import android.provider.Settings;

/**
 * Whether an added banner slides out, following the system's transition animation scale.
 */
final class BannerAnimationPolicy
{
    private BannerAnimationPolicy()
    {
    }

    /**
     * False when the user has turned transition animations off (scale 0).
     */
    static boolean isEnabled(Activity activity)
    {
        return activity != null
                && Settings.Global.getFloat(activity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1.0f) != 0.0f;
    }
}
