package com.mivorio.dev86290.app246333;

/**
 * Download state of a key in a CacheStore. It is not saved with the cache.
 */
public enum CacheState
{
    QUEUED, LOADING, READY, CANCELLED, ERROR
}
