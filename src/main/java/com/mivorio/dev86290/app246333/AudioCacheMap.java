/*
 * Holds the cache's items by URI under one name and converts them to and from a Parcel.
 * writeToParcel writes the name, then the item count, then each key followed by its item. The
 * Parcel constructor reads them back in that same order.
 */
package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache's items by URI under the cache's name; its parcel is what saveCache writes.
 */
final class AudioCacheMap implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    final String name;
    final HashMap<String, CacheItem> items;

    AudioCacheMap(String name)
    {
        this.name = name;
        this.items = new HashMap<String, CacheItem>();
    }

    /**
     * The reads must follow exactly the order writeToParcel writes. A count of 2 reads two
     * key-and-item pairs, and a count of 0 leaves the map empty.
     */
    AudioCacheMap(Parcel in)
    {
        this.name = in.readString();
        int size = in.readInt();
        this.items = new HashMap<String, CacheItem>();
        for (int i = 0; i < size; i++)
        {
            String key = in.readString();
            this.items.put(key, new CacheItem(in));
        }
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet())
        {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
