package com.mivorio.dev86290.app246333;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class XspfPlaylist
{
    /** Content types a server gives XSPF playlists, in lower case. */
    static final List<String> MIME_TYPES = Collections.unmodifiableList(Arrays.asList("application/xspf+xml"));

    private XspfPlaylist()
    {
    }
}
