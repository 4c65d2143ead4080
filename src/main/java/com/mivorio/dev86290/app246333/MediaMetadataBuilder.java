/*
 * Collects tag values through chained setters, each returning the builder, and build() hands the
 * builder to the MediaMetadata constructor, which copies every field into a new instance. A setter
 * never called leaves its field null.
 */
package com.mivorio.dev86290.app246333;

final class MediaMetadataBuilder
{
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    MediaMetadataBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    MediaMetadataBuilder setArtist(String artist)
    {
        this.artist = artist;
        return this;
    }

    MediaMetadataBuilder setAlbum(String album)
    {
        this.album = album;
        return this;
    }

    MediaMetadataBuilder setYear(String year)
    {
        this.year = year;
        return this;
    }

    MediaMetadataBuilder setDuration(String duration)
    {
        this.duration = duration;
        return this;
    }

    MediaMetadataBuilder setGenre(String genre)
    {
        this.genre = genre;
        return this;
    }

    /**
     * Setter calls made after this do not change an instance already built, since its fields were
     * copied into final fields.
     */
    MediaMetadata build()
    {
        return new MediaMetadata(this);
    }
}
