package com.mivorio.dev86290.app246333;

/**
 * Maps the opt-out flag to its inverse: opting out disables the stored analytics preference.
 */
final class AnalyticsOptOutListener
        implements
        com.google.analytics.tracking.android.as
{
    final AnalyticsTracker owner;

    AnalyticsOptOutListener(AnalyticsTracker owner)
    {
        this.owner = owner;
    }

    @Override
    public final void a(boolean explicitOptOut)
    {
        AnalyticsPreferences.setEnabled(owner.appContext, !explicitOptOut);
    }
}
