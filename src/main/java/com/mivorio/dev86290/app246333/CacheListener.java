/*
 * Callback for a change in the cached state of one key.
 */
package com.mivorio.dev86290.app246333;

public interface CacheListener
{
    public abstract void onItemChanged(String key, CacheState state);
}
