/*
 * Repeats a Runnable on a Handler every interval milliseconds, 500 by default, through a
 * PeriodicTaskTick. A null task leaves no tick created. The Handler binds to the Looper of the
 * constructing thread.
 */
package com.mivorio.dev86290.app246333;

import android.os.Handler;

public final class PeriodicTask {
    Runnable task;
    Handler handler;
    int interval = 500;
    Runnable tick;
    boolean running;

    public PeriodicTask(Runnable task) {
        if (task != null) {
            this.task = task;
            this.tick = new PeriodicTaskTick(this);
        }
        this.handler = new Handler();
    }
}
