package com.mivorio.dev86290.app246333;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class M3uPlaylist
{
    /** Content types a server gives M3U playlists, in lower case. */
    static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl"));

    private M3uPlaylist()
    {
    }
}
