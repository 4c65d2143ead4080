/*
 * Parcelable creator that rebuilds CacheItem objects through CacheItem's Parcel constructor and
 * allocates typed CacheItem arrays while unparceling.
 */
package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    CacheItemCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new CacheItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
