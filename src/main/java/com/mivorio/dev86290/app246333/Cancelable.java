/*
 * Contract for work that can be cancelled; the flag says whether work already running may be
 * interrupted.
 */
package com.mivorio.dev86290.app246333;

public interface Cancelable {
    boolean cancel(boolean mayInterruptIfRunning);
}
