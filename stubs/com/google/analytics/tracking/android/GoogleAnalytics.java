// Stand-in for Google Analytics' GoogleAnalytics singleton (not part of this app): it hands out
// trackers that send nothing and never reports an opt-out change.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker getTracker(String trackingId)
    {
        return new Tracker();
    }

    public void requestAppOptOut(AppOptOutCallback callback)
    {
    }

    public void setAppOptOut(boolean optOut)
    {
    }

    public interface AppOptOutCallback
    {
        void reportAppOptOut(boolean optOut);
    }
}
