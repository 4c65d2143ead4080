/*
 * Cache listener bound directly to an AudioCacheService: the service applies each change first,
 * then the change goes to the service's optional listener.
 */
package com.mivorio.dev86290.app246333;

final class AudioCacheServiceListener
        implements
        CacheListener
{
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public final void onItemChanged(String key, CacheState state)
    {
        service.handleStateChange(key, state);
        if (service.listener != null)
        {
            service.listener.onItemChanged(key, state);
        }
    }

}
