/*
 * Binder that keeps the AudioCacheService it was built with and returns that same instance to each
 * bound client.
 */
package com.mivorio.dev86290.app246333;

import android.os.Binder;

/**
 * Hands the bound AudioCacheService to its clients.
 */
final class CacheServiceBinder extends Binder
{
    private final AudioCacheService service;

    CacheServiceBinder(AudioCacheService service)
    {
        this.service = service;
    }

    final AudioCacheService getService()
    {
        return this.service;
    }
}
