/*
 * Copies a playlist's fields, stamped with the current time, and writes them to a DataOutputStream
 * in a fixed order; load reads that same order back from an app-private file into the same fields.
 * Nullable strings go through writeString and readString, which put a presence flag before the
 * text, and the filename array uses a count of -1 for null. load moves state from PENDING through
 * RUNNING to DONE, turns any read failure into ERROR, and checks for CANCELLED before each item.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a playlist with its timestamp to a stream, and reads one back from an app-private file.
 * Podcast4000_PlaylistManager sets `state` around a write and may set it to CANCELLED during a
 * load, which then stops early.
 */
final class PlaylistStore {
    /**
     * Volatile so a CANCELLED set from another thread is seen by the load loop.
     */
    volatile JobState state = JobState.PENDING;
    // When the playlist was taken for saving, or when the loaded one was saved.
    long timestamp;
    String id;
    String name;
    String description;
    String[] lastFilenames;
    String currentReference;
    boolean defaultLicenseAgreed;
    AudioItem[] items;

    PlaylistStore() {
    }

    /**
     * The fields share the playlist's arrays rather than copying them.
     */
    PlaylistStore(Playlist playlist) {
        timestamp = System.currentTimeMillis();
        id = playlist.id;
        name = playlist.name;
        description = playlist.description;
        lastFilenames = playlist.lastFilenames;
        currentReference = playlist.currentReference;
        defaultLicenseAgreed = playlist.defaultLicenseAgreed;
        items = playlist.items;
    }

    boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
        writeString(out, id);
        writeString(out, name);
        writeString(out, description);
        out.writeInt(lastFilenames == null ? -1 : lastFilenames.length);
        if(lastFilenames != null) {
            for(String filename : lastFilenames) {
                writeString(out, filename);
            }
        }
        writeString(out, currentReference);
        out.writeBoolean(defaultLicenseAgreed);
        // items must be non-null here; its length goes first so load can size the array.
        out.writeInt(items.length);
        for(AudioItem item : items) {
            writeString(out, item.title);
            writeString(out, item.artist);
            writeString(out, item.album);
            // The type is always present, so it is written as bare UTF with no presence flag.
            out.writeUTF(item.type.name());
            writeString(out, item.path);
            writeString(out, item.artUrl);
            writeString(out, item.genre);
            out.writeInt(item.duration);
            writeString(out, item.date);
            writeString(out, item.description);
        }
    }

    /**
     * Throws FileNotFoundException when the file does not exist.
     */
    void load(Context context, String filename) throws IOException {
        // Opening happens before the try, so a missing file throws without touching state.
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            // A load already cancelled keeps CANCELLED, reads the header, then returns at the
            // first item check if there is one.
            if(state == JobState.PENDING) {
                state = JobState.RUNNING;
            }
            timestamp = in.readLong();
            id = readString(in);
            name = readString(in);
            description = readString(in);
            int count = in.readInt();
            lastFilenames = count < 0 ? null : new String[count];
            for(int i = 0; i < count; i++) {
                lastFilenames[i] = readString(in);
            }
            currentReference = readString(in);
            defaultLicenseAgreed = in.readBoolean();
            items = new AudioItem[in.readInt()];
            for(int i = 0; i < items.length; i++) {
                // An early return leaves the remaining items null and state CANCELLED; the finally
                // block still closes the file.
                if(isCancelled()) {
                    return;
                }
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.title = readString(in);
                builder.artist = readString(in);
                builder.album = readString(in);
                builder.type = AudioSourceType.valueOf(in.readUTF());
                builder.path = readString(in);
                builder.artUrl = readString(in);
                builder.genre = readString(in);
                builder.duration = in.readInt();
                items[i] = builder.build();
                items[i].date = readString(in);
                items[i].description = readString(in);
            }
            if(state == JobState.RUNNING) {
                state = JobState.DONE;
            }
        }catch(IOException e) {
            state = JobState.ERROR;
            throw e;
        }catch(RuntimeException e) {
            // A bad type name or count: the file is not a playlist this store wrote.
            state = JobState.ERROR;
            throw new IOException(e);
        }finally {
            in.close();
        }
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        // A null writes a single false byte; "ab" writes true, a two-byte length of 2, then the
        // two bytes.
        out.writeBoolean(text != null);
        if(text != null) {
            out.writeUTF(text);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
