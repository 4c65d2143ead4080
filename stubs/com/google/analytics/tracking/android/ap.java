// Stand-in for Google Analytics' obfuscated GoogleAnalytics singleton (not part of this app): it
// hands out trackers that send nothing and never reports an opt-out change.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ap
{
    private static ap instance;

    public static synchronized ap a(Context context)
    {
        if (instance == null)
        {
            instance = new ap();
        }
        return instance;
    }

    public bn a(String trackingId)
    {
        return new bn();
    }

    public void a(as callback)
    {
    }

    public void b(boolean optOut)
    {
    }
}
