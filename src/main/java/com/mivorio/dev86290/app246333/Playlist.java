/*
 * Holds a podcast's tracks with its id, name and saved fields, plus a mutable current index, and
 * travels between components as a Parcelable. writeToParcel and the parcel constructor use the
 * same field order, and each item goes through AudioItem's own parcel methods, so the current
 * index survives the trip. Index lookups go through isValidIndex, so out-of-range requests give
 * null instead of throwing.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The podcast's tracks. Built by PlaylistExpander or read back through PlaylistStore; the current
 * index is the track AudioService plays, -1 until it starts one.
 */
public final class Playlist implements Parcelable {
    /**
     * Lets Android rebuild a Playlist from a parcel, such as one put in an intent extra.
     */
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    final String id;
    final String name;
    final String description;
    final String[] lastFilenames;
    final String currentReference;
    final boolean defaultLicenseAgreed;
    final AudioItem[] items;
    /**
     * -1 means no track is chosen, and getCurrentItem then returns null.
     */
    private int currentIndex = -1;

    Playlist(String id, String name, String description, String[] lastFilenames, String currentReference, boolean defaultLicenseAgreed, AudioItem[] items) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.lastFilenames = lastFilenames;
        this.currentReference = currentReference;
        this.defaultLicenseAgreed = defaultLicenseAgreed;
        this.items = items;
    }

    /**
     * A playlist as the store last read it.
     */
    Playlist(PlaylistStore store, Context context) {
        this(store.id, store.name, store.description, store.lastFilenames, store.currentReference, store.defaultLicenseAgreed, store.items);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the item count first, then each
     * item, then the current index.
     */
    private Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        lastFilenames = in.createStringArray();
        currentReference = in.readString();
        defaultLicenseAgreed = in.readInt() != 0;
        items = new AudioItem[in.readInt()];
        for(int i = 0; i < items.length; i++) {
            items[i] = new AudioItem(in);
        }
        currentIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(description);
        out.writeStringArray(lastFilenames);
        out.writeString(currentReference);
        out.writeInt(defaultLicenseAgreed ? 1 : 0);
        // The length is written before the items so the reader can size its array.
        out.writeInt(items.length);
        for(AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
        out.writeInt(currentIndex);
    }

    public AudioItem getAt(int index) {
        // With 3 items, getAt(3) and getAt(-1) both give null.
        return isValidIndex(index) ? items[index] : null;
    }

    public int size() {
        return items.length;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.length;
    }

    /**
     * Playlists are matched by id alone, and two null ids count as the same.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getAt(currentIndex);
    }

    /**
     * There is no bounds check here; an out-of-range index just makes getCurrentItem return null.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this playlist.
     */
    public String[] getLastFilenames() {
        return lastFilenames;
    }

    public String getCurrentReference() {
        return currentReference;
    }

    public boolean isDefaultLicenseAgreed() {
        return defaultLicenseAgreed;
    }
}
