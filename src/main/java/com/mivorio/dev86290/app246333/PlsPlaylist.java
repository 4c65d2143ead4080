package com.mivorio.dev86290.app246333;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class PlsPlaylist
{
    /** Content types a server gives PLS playlists, in lower case. */
    static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList("audio/x-scpls", "audio/scpls"));

    private PlsPlaylist()
    {
    }
}
