/*
 * Cache listener reached through an AudioCacheLoaderReceiver: the receiver's service first applies
 * the state change for the key, then the change goes to the service's listener if one is set.
 */
package com.mivorio.dev86290.app246333;

final class AudioCacheLoaderListener
        implements
        CacheListener
{
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    AudioCacheLoaderListener(AudioCacheService.AudioCacheLoaderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void onItemChanged(String key, CacheState state)
    {
        this.receiver.service.handleStateChange(key, state);
        if (this.receiver.service.listener != null)
        {
            this.receiver.service.listener.onItemChanged(key, state);
        }
    }
}
