/*
 * Keyed, named store of cache items: it reports each key's state and metadata, accepts new items
 * and per-key values, and notifies registered listeners.
 */
package com.mivorio.dev86290.app246333;

public interface CacheStore
{

    public abstract CacheItem getItem(String key);

    public abstract String getName();

    public abstract void addListener(CacheListener l);

    /**
     * Takes the state as an int, while putItem and putItemWithState take a CacheState.
     */
    public abstract void setStateInt(String key, int state);

    public abstract void putItemWithState(String key, int position, CacheState state);

    public abstract void putItem(String key, CacheState state);

    public abstract void setString(String key, String value);

    public abstract void setBoolean(String key, boolean value);

    public abstract boolean isReady(String key);

    public abstract boolean isLoading(String key);

    public abstract int getState(String key);

    public abstract CacheState getItemOrNull(String key);

    public abstract String getPath(String key);

    public abstract String getTitle(String key);

    public abstract String getArtist(String key);

}
