/*
 * Mutable holder tied to a MediaInfoParser; its text fields start as empty strings and its extras
 * as an empty list, so unset fields read as empty rather than null.
 */
package com.mivorio.dev86290.app246333;

import java.util.ArrayList;
import java.util.List;

final class MediaInfoBuilder
{
    final MediaInfoParser parser;
    String title;
    String artist;
    String album;
    String path;
    List extras;

    MediaInfoBuilder(MediaInfoParser parser)
    {
        this.parser = parser;
        this.title = ""; //$NON-NLS-1$
        this.artist = ""; //$NON-NLS-1$
        this.album = ""; //$NON-NLS-1$
        this.path = ""; //$NON-NLS-1$
        this.extras = new ArrayList();
    }

}
