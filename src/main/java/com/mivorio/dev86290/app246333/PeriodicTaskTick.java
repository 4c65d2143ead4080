/*
 * Runnable that runs the owning PeriodicTask's task and then reposts itself on that task's
 * handler. Because interval is read on every run, a change takes effect on the next repost. The
 * tick keeps repeating while task is non-null and the tick is not removed from the handler.
 */
package com.mivorio.dev86290.app246333;

final class PeriodicTaskTick implements Runnable {
    final PeriodicTask periodicTask;

    PeriodicTaskTick(PeriodicTask periodicTask) {
        this.periodicTask = periodicTask;
    }

    @Override
    public final void run() {
        if (this.periodicTask.task != null) {
            this.periodicTask.task.run();
            this.periodicTask.handler.postDelayed(this.periodicTask.tick, this.periodicTask.interval);
        }
    }
}
