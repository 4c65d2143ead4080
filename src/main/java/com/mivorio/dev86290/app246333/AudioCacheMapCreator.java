/*
 * Parcelable creator that rebuilds an AudioCacheMap through its Parcel constructor and allocates
 * typed AudioCacheMap arrays.
 */
package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioCacheMap(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
