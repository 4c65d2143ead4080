/*
 * Runnable that runs the service's track lookup for the URL fixed at construction.
 */
package com.mivorio.dev86290.app246333;

final class RefreshRunnable
        implements
        Runnable
{
    final AudioService service;

    final String                       url;

    RefreshRunnable(AudioService service, String url)
    {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run()
    {
        service.lookupTrack(url);
    }
}
