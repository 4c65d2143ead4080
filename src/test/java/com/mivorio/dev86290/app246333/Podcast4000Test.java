/*
 * Robolectric tests of the launcher together with the playlist manager it starts. start() launches
 * the launcher and hands each service intent it starts, in order, straight to one manager
 * instance, idling the main looper after each so the launcher's receivers react and may start the
 * next step. On a first start that gives a NOT_LOADED broadcast with status NOT_FOUND, then
 * EXPANDED and SAVED. A second start only loads, and a saved file aged 25 hours is treated as
 * STALE and expanded again. The tests compare broadcast action suffixes and the titles the list
 * shows.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher with the playlist manager behind it. */
@RunWith(RobolectricTestRunner.class)
public class Podcast4000Test {
    private static final String BROADCAST = "com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.";
    /**
     * Status extra key; its prefix lacks the "Podcast4000." segment of the broadcast names.
     */
    private static final String STATUS = "com.mivorio.dev86290.app246333.PlaylistManager.extra.STATUS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Podcast4000_PlaylistManager manager = Robolectric.buildService(Podcast4000_PlaylistManager.class).create().get();
    private Podcast4000 launcher;

    /** Starts the launcher and hands the intents it starts to the manager until no more come; returns the broadcasts. */
    private List<Intent> start() {
        // Cleared so the returned list holds only this start's broadcasts, which is what makes the
        // second start's single PLAYLIST_LOADED checkable.
        shadowOf(app).clearBroadcastIntents();
        launcher = Robolectric.buildActivity(Podcast4000.class).setup().get();
        Intent intent;
        // Stops once handling an intent leads to no further service start, e.g. after the save
        // that follows an expansion.
        while((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(Podcast4000_PlaylistManager.class.getName(), intent.getComponent().getClassName());
            manager.onHandleIntent(intent);
            shadowOf(getMainLooper()).idle();
        }
        return shadowOf(app).getBroadcastIntents();
    }

    private void bind(String action, Class<? extends Service> type) {
        Intent intent = new Intent("com.mivorio.dev86290.app246333." + action).setPackage(app.getPackageName());
        // The binder comes from a freshly created service of that type, and bindService calls for
        // the same intent will get it.
        IBinder binder = Robolectric.buildService(type).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    private static List<String> actions(List<Intent> broadcasts) {
        List<String> names = new ArrayList<String>();
        for(Intent intent : broadcasts) {
            // Assumes every recorded broadcast starts with the BROADCAST prefix.
            names.add(intent.getAction().substring(BROADCAST.length()));
        }
        return names;
    }

    private void assertListsEveryTitle() {
        String[] titles = app.getResources().getStringArray(R.array.podcast_track_titles);
        ListAdapter adapter = launcher.getListView().getAdapter();
        assertEquals(titles.length, adapter.getCount());
        for(int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getItem(i));
        }
    }

    @Test
    public void firstStartExpandsSavesAndListsTitles_tapOpensEpisode() {
        List<Intent> broadcasts = start();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), actions(broadcasts));
        assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(STATUS));
        assertListsEveryTitle();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, launcher.getSupportActionBar().getNavigationMode());

        ListView list = launcher.getListView();
        // Position 1 is the second track, which the episode screen shows as "2 of N".
        list.performItemClick(null, 1, 1);
        Intent episode = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Podcast4000_Episode.class.getName(), episode.getComponent().getClassName());
        // The third track ships without a description.
        assertNull(((Playlist) episode.getParcelableExtra("PLAYLIST")).getAt(2).getDescription());
        // Android hands the screen the binders of the services it binds.
        bind("AudioCache.action.START", AudioCacheService.class);
        bind("audio.action.START", AudioService.class);
        Podcast4000_Episode screen = Robolectric.buildActivity(Podcast4000_Episode.class, episode).setup().get();
        // The label counts tracks from 1, so position 1 reads "2 of" and the list's length.
        assertEquals("2 of " + list.getCount(), ((TextView) screen.findViewById(R.id.track_text)).getText().toString());
    }

    @Test
    public void secondStartLoadsSavedPlaylist() {
        // The first start saves the playlist file that the second start then loads.
        start();
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), actions(start()));
        assertListsEveryTitle();
    }

    @Test
    public void stalePlaylistIsExpandedAgain() throws Exception {
        PlaylistStore store = new PlaylistStore(new PlaylistExpander(Podcast4000.PLAYLIST_ID, "old").build());
        // 25 * 3600 * 1000 = 90,000,000 ms, moving the save time 25 hours earlier.
        store.timestamp -= 25 * 3600 * 1000L;
        // Written under the file name the launcher loads from, so its next start finds this old
        // copy.
        DataOutputStream out = new DataOutputStream(app.openFileOutput(Podcast4000.PLAYLIST_FILENAME, Context.MODE_PRIVATE));
        store.write(out);
        out.close();

        List<Intent> broadcasts = start();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), actions(broadcasts));
        assertEquals("STALE", broadcasts.get(0).getStringExtra(STATUS));
        assertListsEveryTitle();
    }
}
