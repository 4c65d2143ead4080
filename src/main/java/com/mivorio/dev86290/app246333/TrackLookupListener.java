/*
 * Handles a finished track-metadata lookup: a usable title, or failing that a usable station name,
 * becomes the current item's artist. The next lookup is then scheduled unless the attempt limit
 * has been reached. Delays and the limit depend on whether the network is connected. Results with
 * a title use the regular delay and are not counted. Results without one count as attempts and use
 * the retry delay, capped at one minute.
 */
package com.mivorio.dev86290.app246333;

final class TrackLookupListener
        implements
        MetadataListener
{
    final AudioService service;

    TrackLookupListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onMetadata(String title, String station)
    {
        boolean haveNetwork = NetworkUtils.isConnected(service);
        long newDelay = haveNetwork
                ? AudioService.TRACK_LOOKUP_DELAY_CONNECTED
                : AudioService.TRACK_LOOKUP_DELAY_DISCONNECTED;
        // The regular delay is at least 10000 ms; the connectivity-specific delay is used only
        // when it is not below that. Example: a configured 5000 gives 10000, and a configured
        // 30000 stays 30000.
        long period = 10000L;
        if (newDelay >= period)
        {
            period = newDelay;
        }
        // "unspecified" in any case is treated the same as a missing title.
        if ((title != null)
                && !"".equals(title) && !"unspecified".equalsIgnoreCase(title)) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // The item is rebuilt only when the artist actually changes, so a repeated identical
            // title triggers no update or notification.
            if (service.currentItem == null
                    || !title.equals(service.currentItem.getArtist()))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.artist = title;
                service.currentItem = builder.build();

                service.updateNowPlaying(service.buildNowPlaying());
                this.service.notifyItemChanged();
            }
            this.service.onTrackLookupSucceeded();
        }
        else
        {
            // Without a usable title, a usable station is stored in the artist field.
            if ((station != null) && !"".equals(station) && !"unspecified".equalsIgnoreCase(station))
            {
                if (service.currentItem == null
                        || !station.equals(service.currentItem.getArtist()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.artist = station;
                    service.currentItem = builder.build();
                    service.updateNowPlaying(service.buildNowPlaying());
                    this.service.notifyItemChanged();
                }
            }
            // Only lookups without a title count toward the limit; a success does not increment
            // the count.
            service.trackLookupAttempts++;
            period = haveNetwork
                    ? AudioService.TRACK_RETRY_DELAY_CONNECTED
                    : AudioService.TRACK_RETRY_DELAY_DISCONNECTED;
            // Retry delay is capped at one minute
            if (period > 60000L)
            {
                period = 60000L;
            }
        }
        service.cancelTrackLookup();
        int times = haveNetwork
                ? AudioService.MAX_TRACK_LOOKUPS_CONNECTED
                : AudioService.MAX_TRACK_LOOKUPS_DISCONNECTED;
        // Compared after the increment above, so with a limit of 3 the result that brings the
        // count to 3 stops rescheduling, while results with a title keep rescheduling.
        // onTrackLookupFinished runs either way.
        if ((service.trackLookupAttempts < times))
        {
            service.scheduleTrackLookup(service.currentItem.getUrl(), period);
        }

        this.service.onTrackLookupFinished();
    }

}
