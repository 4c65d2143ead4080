// Stand-in for Google Analytics' ExceptionReporter (not part of this app): it reports
// nothing and hands every uncaught exception on to the handler it replaced.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter
        implements
        Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler previous, Context context)
    {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        if (previous != null)
        {
            previous.uncaughtException(thread, throwable);
        }
    }
}
