/*
 * Lists the podcast's track titles and opens the episode screen for a tapped track. On creation it
 * registers a receiver for the playlist manager's broadcasts and asks the manager service to load
 * the saved file. A not-loaded reply triggers an expand request built from the track array
 * resources, and a loaded or expanded reply carries the Playlist that fills the list. The receiver
 * is unregistered in onDestroy.
 */
package com.mivorio.dev86290.app246333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Launcher: lists the podcast's tracks and opens Podcast4000_Episode on the one tapped. The
 * playlist comes from Podcast4000_PlaylistManager: the saved file when it is fresh, else expanded
 * again from the track arrays and saved.
 */
public class Podcast4000 extends SherlockListActivity {
    /**
     * Both the load and the expand requests name this file, so an expanded and saved playlist sits
     * where the next load looks.
     */
    static final String PLAYLIST_FILENAME = "podcast4000.playlist";
    static final String PLAYLIST_ID = "podcast4000";
    private static final String ACTION = "com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.";
    /**
     * Extra keys are this prefix plus a name, such as EXTRA + "PLAYLIST".
     */
    private static final String EXTRA = "com.mivorio.dev86290.app246333.PlaylistManager.extra.";

    Playlist playlist;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if((BROADCAST + "PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandPlaylist();
            }else {
                // Reached for both the loaded and the expanded broadcasts; a reply with no
                // playlist leaves the list unchanged.
                Playlist received = intent.getParcelableExtra(EXTRA + "PLAYLIST");
                if(received != null) {
                    showPlaylist(received);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationHelper.setupActivitySpinner(getSupportActionBar(), NavigationHelper.indexOfActivity(this));

        IntentFilter filter = new IntentFilter(BROADCAST + "PLAYLIST_LOADED");
        filter.addAction(BROADCAST + "PLAYLIST_NOT_LOADED");
        filter.addAction(BROADCAST + "PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the service is started, so the reply to LOAD finds a receiver.
        registerReceiver(playlistReceiver, filter);

        Intent intent = new Intent(ACTION + "LOAD").setClass(this, Podcast4000_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(this, Podcast4000_Episode.class);
        // playlist is set by this point because list rows exist only after showPlaylist; the row
        // position is the track index, since the titles are filled in playlist order.
        intent.putExtra("PLAYLIST", playlist);
        intent.putExtra("TRACK_INDEX", position);
        startActivity(intent);
    }

    // The manager carries the given playlist's id and name over to the expanded one.
    private void expandPlaylist() {
        Intent intent = new Intent(ACTION + "EXPAND").setClass(this, Podcast4000_PlaylistManager.class);
        // Built with no tracks, this playlist carries only the id and name; the resource ids below
        // supply the tracks.
        intent.putExtra(EXTRA + "PLAYLIST", new PlaylistExpander(PLAYLIST_ID, getString(R.string.app_name)).build());
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.podcast_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.podcast_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.podcast_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.podcast_track_types);
        intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILENAME);
        // Asks the manager to write the result to PLAYLIST_FILENAME, where later LOAD requests
        // read from.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void showPlaylist(Playlist received) {
        playlist = received;
        String[] titles = new String[playlist.size()];
        for(int i = 0; i < titles.length; i++) {
            // getAt cannot return null here, since i stays below size().
            titles[i] = playlist.getAt(i).getTitle();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
