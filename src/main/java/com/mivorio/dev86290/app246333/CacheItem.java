package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cached URI: position is its playback position in milliseconds, status its CacheStatus, cached
 * whether its file is downloaded, path where that file is. Change it through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable
{
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    final int position;
    final CacheStatus status;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder)
    {
        this.position = builder.position;
        this.status = builder.status != null ? builder.status : CacheStatus.NONE;
        this.cached = builder.cached;
        this.path = builder.path;
    }

    CacheItem(Parcel in)
    {
        this.position = in.readInt();
        this.status = CacheStatus.valueOf(in.readString());
        this.cached = in.readInt() != 0;
        this.path = in.readString();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.position);
        dest.writeString(this.status.name());
        dest.writeInt(this.cached ? 1 : 0);
        dest.writeString(this.path);
    }
}
