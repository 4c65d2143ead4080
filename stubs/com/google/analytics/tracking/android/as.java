// Stand-in for Google Analytics' obfuscated app opt-out callback (not part of this app).
package com.google.analytics.tracking.android;

public interface as
{
    void a(boolean optOut);
}
