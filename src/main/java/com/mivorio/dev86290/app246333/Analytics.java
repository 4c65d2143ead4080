package com.mivorio.dev86290.app246333;

import android.content.Context;

/**
 * Static front for AnalyticsTracker. Nothing is sent while the stored opt-in is off, and the
 * tracker itself stays inert until it is initialized.
 */
public final class Analytics
{
    private Analytics()
    {
    }

    /**
     * Initializes the tracker (once) and hands it the stored opt-in as its app opt-out.
     */
    public static void startSession(Context context)
    {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.init(context);
        tracker.setAppOptOut(!isEnabled(context));
    }

    public static void stopSession(Context context)
    {
        if (isEnabled(context))
        {
            AnalyticsTracker.getInstance().sendEmptyEvent();
        }
    }

    /**
     * Has no context of its own, so it reads the opt-in through the tracker's application context;
     * nothing is sent before the tracker is initialized.
     */
    public static void trackEvent(String category, String action, String label)
    {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (tracker.appContext != null && isEnabled(tracker.appContext))
        {
            tracker.trackEvent(category, action, label, null);
        }
    }

    public static void trackPageView(Context context, String page)
    {
        if (isEnabled(context))
        {
            AnalyticsTracker.getInstance().trackScreen(page);
        }
    }

    public static boolean isEnabled(Context context)
    {
        return AnalyticsPreferences.isEnabled(context);
    }

    /**
     * True once the tracker's init has created it and kept the application context.
     */
    public static boolean isInitialized()
    {
        return AnalyticsTracker.getInstance().appContext != null;
    }
}
