// Stand-in for Google Analytics' obfuscated tracker (not part of this app); it sends nothing.
package com.google.analytics.tracking.android;

public class bn
{
    public void a(boolean b)
    {
    }

    public void b(String s)
    {
    }

    public void c(String screen)
    {
    }

    public void a(String category, String action, String label, Long value)
    {
    }
}
