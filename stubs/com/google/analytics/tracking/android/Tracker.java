// Stand-in for Google Analytics' Tracker (not part of this app); it sends nothing.
package com.google.analytics.tracking.android;

public class Tracker
{
    public void setAnonymizeIp(boolean anonymize)
    {
    }

    public void setAppVersion(String version)
    {
    }

    public void sendView(String screen)
    {
    }

    public void sendEvent(String category, String action, String label, Long value)
    {
    }
}
