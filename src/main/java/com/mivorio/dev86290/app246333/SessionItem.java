package com.mivorio.dev86290.app246333;

/**
 * The stream's current session as its server reports it: the now-playing artist text and the
 * stream URL it belongs to.
 */
final class SessionItem
{
    private static final SessionItem EMPTY = new SessionItem("", ""); //$NON-NLS-1$ //$NON-NLS-2$

    private final String artist;
    private final String url;

    SessionItem(String artist, String url)
    {
        this.artist = artist;
        this.url = url;
    }

    static SessionItem empty()
    {
        return EMPTY;
    }

    String getArtist()
    {
        return this.artist;
    }

    String getUrl()
    {
        return this.url;
    }
}
