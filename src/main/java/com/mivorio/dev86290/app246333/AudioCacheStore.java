/*
 * Keeps per-key cache data in an AudioCacheMap and per-key download states in a separate map. Each
 * setter copies the key's item into a builder, changes one field and puts the rebuilt item back,
 * so the other fields are kept. putItem records a state and notifies each listener, in the order
 * they were added, before it returns.
 */
package com.mivorio.dev86290.app246333;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CacheStore over an AudioCacheMap: the int state of a key is its playback position, the string
 * its file path and the boolean whether that file is downloaded. The CacheState of each key is
 * kept beside the map and not saved; listeners are told each time one is put.
 */
final class AudioCacheStore
        implements
        CacheStore
{
    final AudioCacheMap map;

    /**
     * These states are not part of the map's parcel. After a restart every key has no state until
     * a new one is put, so isReady and isLoading both return false.
     */
    private final HashMap<String, CacheState> states = new HashMap<String, CacheState>();

    private final List<CacheListener> listeners = new ArrayList<CacheListener>();

    AudioCacheStore(AudioCacheMap map)
    {
        this.map = map;
    }

    private CacheItemBuilder edit(String key)
    {
        CacheItem item = this.map.items.get(key);
        // A missing key starts from an empty builder, so any setter creates the item. For example,
        // setting a position for a new URI adds an item with that position.
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    final void setStatus(String key, CacheStatus status)
    {
        CacheItemBuilder builder = edit(key);
        builder.status = status;
        this.map.items.put(key, builder.build());
    }

    @Override
    public final CacheItem getItem(String key)
    {
        return this.map.items.get(key);
    }

    @Override
    public final String getName()
    {
        return this.map.name;
    }

    @Override
    public final void addListener(CacheListener l)
    {
        this.listeners.add(l);
    }

    @Override
    public final void setStateInt(String key, int state)
    {
        CacheItemBuilder builder = edit(key);
        builder.position = state;
        this.map.items.put(key, builder.build());
    }

    @Override
    public final void putItemWithState(String key, int position, CacheState state)
    {
        // The position is stored before listeners hear of the state.
        setStateInt(key, position);
        putItem(key, state);
    }

    @Override
    public final void putItem(String key, CacheState state)
    {
        this.states.put(key, state);
        // Listeners run on the caller's thread in the order they were added, and a listener added
        // twice is notified twice.
        for (CacheListener l : this.listeners)
        {
            l.onItemChanged(key, state);
        }
    }

    @Override
    public final void setString(String key, String value)
    {
        CacheItemBuilder builder = edit(key);
        builder.path = value;
        this.map.items.put(key, builder.build());
    }

    @Override
    public final void setBoolean(String key, boolean value)
    {
        CacheItemBuilder builder = edit(key);
        builder.cached = value;
        this.map.items.put(key, builder.build());
    }

    @Override
    public final boolean isReady(String key)
    {
        return this.states.get(key) == CacheState.READY;
    }

    @Override
    public final boolean isLoading(String key)
    {
        return this.states.get(key) == CacheState.LOADING;
    }

    @Override
    public final int getState(String key)
    {
        CacheItem item = this.map.items.get(key);
        // A key with no item reads as position 0.
        return item != null ? item.position : 0;
    }

    @Override
    public final CacheState getItemOrNull(String key)
    {
        // This is null for a key that has never been given a state.
        return this.states.get(key);
    }

    @Override
    public final String getPath(String key)
    {
        CacheItem item = this.map.items.get(key);
        return item != null ? item.path : null;
    }

    @Override
    public final String getTitle(String key)
    {
        return Uri.parse(key).getLastPathSegment();
    }

    @Override
    public final String getArtist(String key)
    {
        // No tags are read from cached files.
        return null;
    }
}
