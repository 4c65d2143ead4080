/*
 * Wraps the analytics library in a lazily created singleton that sends screen views and events.
 * init must succeed with a non-null context before anything is sent. On that call it fetches the
 * library instance and a tracker, registers the opt-out listener, sets the dispatch period and
 * installs an exception reporter. Tracking and opt-out calls made before then are silently
 * ignored.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsTracker
{
    private GoogleAnalytics analytics;
    private Tracker defaultTracker;
    /**
     * Static even though the instance is a singleton; once it is set, later init calls never
     * replace the context or tracker.
     */
    private static boolean            initialized = false;
    Context                appContext;

    private AnalyticsTracker()
    {
    }

    private static final class AnalyticsHolder
    {
        public static final AnalyticsTracker instance = new AnalyticsTracker();

        private AnalyticsHolder()
        {
        }
    }


    public static AnalyticsTracker getInstance()
    {
        return AnalyticsHolder.instance;
    }

    public final void init(Context c)
    {
        // Captured before the block below sets appContext, so it is true on the first call that
        // has a context, even after earlier calls with null. Example: init(null) leaves appContext
        // null and skips setup; a later init(ctx) still sees doInit true and runs it.
        boolean doInit = (appContext == null);
        if (c != null && !initialized)
        {
            initialized = true;
            appContext = c.getApplicationContext();
            analytics = GoogleAnalytics.getInstance(c);
            defaultTracker = analytics.getTracker("UA-00000000-0");
            defaultTracker.setAnonymizeIp(true);
            defaultTracker.setAppVersion("3.2.9");
        }

        // Global setup runs only on the first call and only once a tracker exists
        if (doInit && defaultTracker != null)
        {
            // Listen for opt-out status changes
            setOptOutCallback(new AnalyticsOptOutListener(this));

            GAServiceManager.getInstance().setDispatchPeriod(300);

            // Enable uncaught exception reporting
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(defaultTracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    /**
     * Does nothing until init has fetched the GoogleAnalytics instance.
     */
    public final void setOptOutCallback(GoogleAnalytics.AppOptOutCallback cb)
    {
        if (analytics != null)
        {
            analytics.requestAppOptOut(cb);
        }
    }

    public final void trackScreen(String s)
    {
        if (defaultTracker != null && initialized)
        {
            defaultTracker.sendView(s);
        }
    }

    public final void trackEvent(String category, String action, String label, Long value)
    {
        if (defaultTracker != null && initialized)
        {
            if (label == null)
            {
                label = "com.mivorio.dev86290.app246333"; //$NON-NLS-1$
            }
            defaultTracker.sendEvent(category, action, label, value);
        }
    }

    /**
     * Does nothing before init has fetched the GoogleAnalytics instance.
     */
    public final void setAppOptOut(boolean b)
    {
        if (analytics != null)
        {
            analytics.setAppOptOut(b);
        }
    }

    public final void sendEmptyEvent()
    {
        trackEvent("", "", "", Long.valueOf(0));
    }

}
