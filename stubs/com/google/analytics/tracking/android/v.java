// Stand-in for Google Analytics' obfuscated service manager (not part of this app); it dispatches nothing.
package com.google.analytics.tracking.android;

public class v
{
    private static final v instance = new v();

    public static v a()
    {
        return instance;
    }

    public void a(int dispatchPeriodSeconds)
    {
    }
}
