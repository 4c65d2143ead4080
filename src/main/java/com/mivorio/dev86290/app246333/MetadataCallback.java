/*
 * Receives locally extracted metadata. When it is neither null nor the empty() instance, the
 * current item is copied with the extracted artist, published and announced. The service is told
 * local loading finished in every case.
 */
package com.mivorio.dev86290.app246333;

final class MetadataCallback
        implements
        MetadataExtractListener
{
    final AudioService service;

    MetadataCallback(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onMetadataExtracted(MediaMetadata metadata)
    {
        if ((metadata != null)
                && (metadata != MediaMetadata.empty()))
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.artist = metadata.getArtist();
            service.currentItem = builder.build();

            service.updateNowPlaying(service.buildNowPlaying());
            this.service.notifyItemChanged();
        }
        this.service.onLocalMetadataLoaded();
    }
}
