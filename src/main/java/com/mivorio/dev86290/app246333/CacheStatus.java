package com.mivorio.dev86290.app246333;

import android.content.Context;

/**
 * What the cache knows of a URI, as shown in the status box and sent by name in STATUS_CHANGE.
 */
public enum CacheStatus
{
    NONE(R.string.cache_status_none),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    PLAYING(R.string.cache_status_playing),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped),
    READY(R.string.cache_status_ready),
    STREAMING(R.string.cache_status_streaming),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error);

    private final int textId;

    private CacheStatus(int textId)
    {
        this.textId = textId;
    }

    public final String getText(Context context)
    {
        return context.getString(this.textId);
    }
}
