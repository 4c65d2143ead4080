package com.mivorio.dev86290.app246333;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class AsxPlaylist
{
    /** Content types a server gives ASX playlists, in lower case. */
    static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx"));

    private AsxPlaylist()
    {
    }
}
