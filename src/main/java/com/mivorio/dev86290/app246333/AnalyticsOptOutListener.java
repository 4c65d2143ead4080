/*
 * Receives the analytics library's opt-out status and stores the inverse as the analytics-enabled
 * preference, using the owning tracker's application context.
 */
package com.mivorio.dev86290.app246333;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutListener
        implements
        GoogleAnalytics.AppOptOutCallback
{
    final AnalyticsTracker owner;

    AnalyticsOptOutListener(AnalyticsTracker owner)
    {
        this.owner = owner;
    }

    @Override
    public final void reportAppOptOut(boolean explicitOptOut)
    {
        AnalyticsPreferences.setEnabled(owner.appContext, !explicitOptOut);
    }
}
