/*
 * Mutable holder for AudioItem fields, defaulting to empty strings, the URI source type and zero
 * duration; the copy constructor lets a caller change one field of an existing item and build a
 * new one.
 */
package com.mivorio.dev86290.app246333;

public final class AudioItemBuilder
{
    String   title       = ""; //$NON-NLS-1$
    String   artist      = ""; //$NON-NLS-1$
    String   album       = ""; //$NON-NLS-1$
    AudioSourceType type = AudioSourceType.URI;
    String   path        = ""; //$NON-NLS-1$
    String   artUrl      = ""; //$NON-NLS-1$
    String   genre       = ""; //$NON-NLS-1$
    int      duration    = 0;

    public AudioItemBuilder()
    {
    }

    /**
     * item must be non-null, since its fields are read directly.
     */
    public AudioItemBuilder(AudioItem item)
    {
        this.title = item.title;
        this.artist = item.artist;
        this.album = item.album;
        this.type = item.type;
        this.path = item.path;
        this.artUrl = item.artUrl;
        this.genre = item.genre;
        this.duration = item.duration;
    }

    public final AudioItem build()
    {
        return new AudioItem(this);
    }
}
