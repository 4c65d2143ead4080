/*
 * Collects playlist fields and track rows through chained setters, then build() turns each row
 * into an AudioItem and wraps them in a Playlist. The job state is read and changed only in
 * synchronized methods, so cancel() may come from another thread: build moves PENDING to RUNNING,
 * checks for cancellation before each track, and moves to DONE only if still not cancelled.
 */
package com.mivorio.dev86290.app246333;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the podcast's track arrays. Each track is a file (path or URL), a title, a
 * description ("" for none) and an AudioSourceType name; a missing title or description counts as
 * empty. cancel() stops a build in progress, which then returns null.
 */
final class PlaylistExpander {
    private final String id;
    private final String name;
    private String description;
    private String[] lastFilenames;
    private String currentReference;
    private boolean defaultLicenseAgreed;
    /**
     * Each row holds the file, title, description and type name, in that order.
     */
    private final List<String[]> tracks = new ArrayList<String[]>();
    private JobState state = JobState.PENDING;

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setLastFilenames(String[] lastFilenames) {
        this.lastFilenames = lastFilenames;
        return this;
    }

    PlaylistExpander setCurrentReference(String currentReference) {
        this.currentReference = currentReference;
        return this;
    }

    PlaylistExpander setDefaultLicenseAgreed(boolean defaultLicenseAgreed) {
        this.defaultLicenseAgreed = defaultLicenseAgreed;
        return this;
    }

    /**
     * files sets the count; titles and descriptions may be shorter, but types needs an entry for
     * every file. Three files and two titles give the third track the title "".
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for(int i = 0; i < files.length; i++) {
            tracks.add(new String[] { files[i], textAt(titles, i), textAt(descriptions, i), types[i] });
        }
        return this;
    }

    Playlist build() {
        if(!moveTo(JobState.RUNNING)) {
            return null;
        }
        AudioItem[] items = new AudioItem[tracks.size()];
        for(int i = 0; i < items.length; i++) {
            // Checked once per track, so a cancel stops the loop at the next item and throws away
            // the items built so far.
            if(isCancelled()) {
                return null;
            }
            String[] track = tracks.get(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.path = track[0];
            builder.title = track[1];
            // valueOf throws IllegalArgumentException for a name AudioSourceType does not have.
            builder.type = AudioSourceType.valueOf(track[3]);
            items[i] = builder.build();
            items[i].description = "".equals(track[2]) ? null : track[2];
        }
        // A cancel that lands after the last track still discards the result.
        if(!moveTo(JobState.DONE)) {
            return null;
        }
        return new Playlist(id, name, description, lastFilenames, currentReference, defaultLicenseAgreed, items);
    }

    /**
     * Once DONE or ERROR, cancelling has no effect.
     */
    synchronized void cancel() {
        if(state == JobState.PENDING || state == JobState.RUNNING) {
            state = JobState.CANCELLED;
        }
    }

    synchronized boolean isPending() {
        return state == JobState.PENDING;
    }

    synchronized boolean isRunning() {
        return state == JobState.RUNNING;
    }

    synchronized boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    // A cancelled build stays cancelled.
    private synchronized boolean moveTo(JobState next) {
        if(state == JobState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    private static String textAt(String[] texts, int index) {
        return index < texts.length ? texts[index] : "";
    }
}
