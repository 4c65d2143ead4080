/*
 * Runnable that calls the service's update method each time it runs.
 */
package com.mivorio.dev86290.app246333;

final class UpdateRunnable
        implements
        Runnable
{
    final AudioService service;

    UpdateRunnable(AudioService owner)
    {
        this.service = owner;
    }

    @Override
    public final void run()
    {
        service.update();
    }
}
