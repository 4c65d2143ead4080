/*
 * A track's data, passed between the audio service and the screens as a Parcelable. The builder
 * constructor sets the fixed fields, and date and description stay writable inside the package.
 * The parcel constructor reads every field in the order writeToParcel writes them. The source type
 * decides how the service opens the path.
 */
package com.mivorio.dev86290.app246333;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track. The builder's fields are fixed; date and description are set by whoever builds the
 * item from the podcast's data (null when it has none), and are not carried by AudioItemBuilder.
 */
public final class AudioItem implements Parcelable {
    /**
     * Android finds this field by name when it rebuilds an item from a parcel, as when a
     * broadcast's current-item extra is read.
     */
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    final String title;
    final String artist;
    final String album;
    final AudioSourceType type;
    final String path;
    final String artUrl;
    final String genre;
    /**
     * Seconds, as getDurationSeconds reports it, unlike the millisecond positions the service
     * uses.
     */
    final int duration;
    /**
     * Null unless set after construction, and carried through parcels like the other fields.
     */
    String date;
    String description;

    AudioItem(AudioItemBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        type = builder.type;
        path = builder.path;
        artUrl = builder.artUrl;
        genre = builder.genre;
        duration = builder.duration;
    }

    /**
     * Must read in exactly the order writeToParcel writes; moving one read without its write
     * shifts every later field.
     */
    AudioItem(Parcel in) {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        // The type travels as its enum name, so valueOf throws for a name this enum lacks.
        type = AudioSourceType.valueOf(in.readString());
        path = in.readString();
        artUrl = in.readString();
        genre = in.readString();
        duration = in.readInt();
        date = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(type.name());
        out.writeString(path);
        out.writeString(artUrl);
        out.writeString(genre);
        out.writeInt(duration);
        out.writeString(date);
        out.writeString(description);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Both getURI and getUrl return the same path, whatever the source type.
     */
    public String getURI() {
        return path;
    }

    public String getUrl() {
        return path;
    }

    public String getItemDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getDurationSeconds() {
        return duration;
    }

    /**
     * Only remote items may be streamed or cached by the audio service.
     */
    public boolean isBufferable() {
        return type == AudioSourceType.URI;
    }

    public boolean isLocalFile() {
        return type == AudioSourceType.LOCAL_FILE;
    }

    public boolean isPrebuffered() {
        return type == AudioSourceType.PREBUFFERED;
    }

    public boolean isTempFile() {
        return type == AudioSourceType.TEMP_FILE;
    }

    /**
     * Same source and path; the artist and other tags may differ, as the audio service rebuilds its
     * current item when it learns them.
     */
    public boolean isSameItem(AudioItem other) {
        // TextUtils.equals counts two null paths as equal, so two items of the same type with no
        // path match.
        return other != null && type == other.type && TextUtils.equals(path, other.path);
    }
}
