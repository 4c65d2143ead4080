package com.mivorio.dev86290.app246333;

/**
 * Tags read from a media file; any of them may be null when the file has no such tag.
 */
final class MediaMetadata
{
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    MediaMetadata(MediaMetadataBuilder builder)
    {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    /** The shared instance for "nothing was read"; callers compare against it by identity. */
    static MediaMetadata empty()
    {
        return EMPTY;
    }

    String getArtist()
    {
        return this.artist;
    }
}
