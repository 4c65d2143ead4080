/*
 * Robolectric tests that drive the playlist manager service by calling onHandleIntent directly
 * with action intents, then read the outcome from the last broadcast the application recorded.
 * Load and save errors, cancelling an expansion, the status queries backed by a shared preference,
 * and a save and load round trip through a file and then through a Parcel are covered. Action
 * names and extra keys are built from the package prefix the service uses.
 */
package com.mivorio.dev86290.app246333;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Podcast4000_PlaylistManager's LOAD, EXPAND, SAVE and CANCEL. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PACKAGE = "com.mivorio.dev86290.app246333.";
    /**
     * Extra keys lack the "Podcast4000." segment that action and broadcast names carry.
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test gets a freshly created service.
     */
    private final Podcast4000_PlaylistManager manager = Robolectric.buildService(Podcast4000_PlaylistManager.class).create().get();

    private static Intent action(String name) {
        return new Intent(PACKAGE + "Podcast4000.PlaylistManager.action." + name);
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private void assertError(String status) {
        assertEquals(PACKAGE + "Podcast4000.PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());
        assertEquals(status, lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void emptyFilenameAndMissingPlaylistAreErrors() {
        // An empty file name fails the load with ERROR_LOADING.
        manager.onHandleIntent(action("LOAD").putExtra(EXTRA + "FILENAME", ""));
        assertError("ERROR_LOADING");
        // SAVE with a file name but no PLAYLIST extra fails with ERROR_SAVING.
        manager.onHandleIntent(action("SAVE").putExtra(EXTRA + "FILENAME", "p"));
        assertError("ERROR_SAVING");
    }

    @Test
    public void cancelDuringExpandEndsCancelled() {
        // CANCEL is taken on the main thread while the EXPAND waits for the worker thread.
        manager.onStartCommand(action("CANCEL"), 0, 1);
        // The playlist starts with no tracks and the resource arrays supply the tracks to expand.
        // The CANCEL already taken stops the expansion, and the error broadcast still names the
        // playlist's id.
        manager.onHandleIntent(action("EXPAND").putExtra(EXTRA + "PLAYLIST", new PlaylistExpander("id", "name").build())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.podcast_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.podcast_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.podcast_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.podcast_track_types));
        assertError("CANCELLED_EXPANDING");
        assertEquals("id", lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
    }

    @Test
    public void statusQueriesReadStoredStatus() {
        String[] statuses = { "LOADING", "SAVING", "EXPANDING", "SAVED" };
        // Each row gives isLoading, isSaving and isExpanding for that status: EXPANDING answers
        // true to all three and SAVED to none.
        boolean[][] expected = { { true, false, false }, { false, true, false }, { true, true, true }, { false, false, false } };
        for(int i = 0; i < statuses.length; i++) {
            // commit writes synchronously, so the static query that follows reads the new value.
            app.getSharedPreferences(PACKAGE + "Podcast4000.PlaylistManager", Context.MODE_PRIVATE).edit().putString("STATUS", statuses[i]).commit();
            assertArrayEquals(statuses[i], expected[i], new boolean[] { Podcast4000_PlaylistManager.isLoading(app),
                    Podcast4000_PlaylistManager.isSaving(app), Podcast4000_PlaylistManager.isExpanding(app) });
        }
    }

    @Test
    public void savedPlaylistReloadsUnchanged() {
        // Four tracks, one of each type, with the second having an empty description, to check
        // every field survives.
        Playlist saved = new PlaylistExpander("id", "name").setDescription("d").setLastFilenames(new String[] { "a", "b" })
                .setCurrentReference("ref").setDefaultLicenseAgreed(true)
                .addTracks(new String[] { "http://localhost:1/a.mp3", "/tmp/b.mp3", "/tmp/c.mp3", "/tmp/d.mp3" },
                        new String[] { "A", "B", "C", "D" }, new String[] { "about A", "", "about C", "about D" },
                        new String[] { "URI", "LOCAL_FILE", "PREBUFFERED", "TEMP_FILE" }).build();
        // Saved under "p", which the LOAD below reads back.
        manager.onHandleIntent(action("SAVE").putExtra(EXTRA + "PLAYLIST", saved).putExtra(EXTRA + "FILENAME", "p"));
        assertEquals(PACKAGE + "Podcast4000.PlaylistManager.broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        manager.onHandleIntent(action("LOAD").putExtra(EXTRA + "FILENAME", "p"));
        assertEquals(PACKAGE + "Podcast4000.PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = lastBroadcast().getParcelableExtra(EXTRA + "PLAYLIST");
        assertSamePlaylist(saved, loaded);

        // It travels as a Parcelable too (broadcasts, the Episode's PLAYLIST extra).
        loaded.setCurrentIndex(2);
        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before the creator can read what was written.
        parcel.setDataPosition(0);
        Playlist unparcelled = Playlist.CREATOR.createFromParcel(parcel);
        assertSamePlaylist(saved, unparcelled);
        // The current index of 2 survives parcelling and points at the same track as the saved
        // playlist's third.
        assertTrue(unparcelled.getCurrentItem().isSameItem(saved.getAt(2)));
    }

    private static void assertSamePlaylist(Playlist expected, Playlist actual) {
        // isSamePlaylist is checked alongside each field so a mismatch names the field that
        // differs.
        assertTrue(actual.isSamePlaylist(expected));
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getDescription(), actual.getDescription());
        assertArrayEquals(expected.getLastFilenames(), actual.getLastFilenames());
        assertEquals(expected.getCurrentReference(), actual.getCurrentReference());
        assertEquals(expected.isDefaultLicenseAgreed(), actual.isDefaultLicenseAgreed());
        assertEquals(expected.size(), actual.size());
        for(int i = 0; i < expected.size(); i++) {
            AudioItem a = expected.getAt(i);
            AudioItem b = actual.getAt(i);
            assertEquals(a.getTitle(), b.getTitle());
            assertEquals(a.getURI(), b.getURI());
            assertEquals(a.getDescription(), b.getDescription());
            assertEquals(a.type, b.type);
        }
    }
}
