package com.mivorio.dev86290.app246333;

interface MetadataExtractListener
{
    /** Called on the main thread with the tags, or MediaMetadata.empty() when none could be read. */
    void onMetadataExtracted(MediaMetadata metadata);
}
