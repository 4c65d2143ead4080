/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and allocates typed
 * AudioItem arrays.
 */
package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AudioItem(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }

}
