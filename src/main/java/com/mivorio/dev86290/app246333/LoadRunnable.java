/*
 * Runnable that runs the service's session lookup for the URL fixed at construction.
 */
package com.mivorio.dev86290.app246333;

final class LoadRunnable
        implements
        Runnable
{
    final AudioService service;

    final String                       url;

    LoadRunnable(AudioService service, String url)
    {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run()
    {
        service.lookupSession(url);
    }
}
