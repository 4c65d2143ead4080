package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stored analytics opt-in, kept in the default shared preferences; on until the user turns it
 * off.
 */
public final class AnalyticsPreferences
{
    static final String KEY_ENABLED = "analytics_enabled"; //$NON-NLS-1$

    private AnalyticsPreferences()
    {
    }

    public static boolean isEnabled(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(Context context, boolean enabled)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
    }
}
