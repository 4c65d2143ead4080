/*
 * Handles a finished session lookup and first cancels any pending session lookup. When no artist
 * came back, it falls back to a track lookup. Otherwise it updates the current item's artist if it
 * changed and schedules the next session lookup, with a delay chosen by connectivity.
 */
package com.mivorio.dev86290.app246333;

final class PlaylistCallback
        implements
        SessionListener
{
    final AudioService service;

    PlaylistCallback(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onSessionLoaded(SessionItem item)
    {
        String artist;

        service.cancelSessionLookup();

        // Null, the empty() instance, a null artist and an empty artist all count as no result;
        // the fallback runs only when a session request is recorded.
        if ((item == null) || (item == SessionItem.empty())
                || (artist = item.getArtist()) == null
                || "".equals(artist))
        {
            if (service.sessionRequest != null)
            {
                service.lookupTrack(service.sessionRequest.getUrl());
            }
            return;
        }


        if (service.currentItem == null
                || !artist.equals(service.currentItem.getArtist()))
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.artist = artist;
            this.service.currentItem = builder.build();

            service.updateNowPlaying(service.buildNowPlaying());
            this.service.notifyItemChanged();
        }

        long period = NetworkUtils.isConnected(service) ?
                AudioService.SESSION_LOOKUP_DELAY_CONNECTED
                : AudioService.SESSION_LOOKUP_DELAY_DISCONNECTED;
        service.scheduleSessionLookup(service.currentItem.getUrl(), period);
    }
}
