/*
 * Exercises the Podcast4000_Episode screen against the real AudioService and AudioCacheService,
 * backed by a local HTTP server that serves fake MP3 data. Robolectric returns each service's own
 * binder when the app binds. Started-service intents are handed to the matching service by pump,
 * which routes on the action prefix. waitFor polls in real time, because downloads and playback
 * progress on other threads, pumping the main looper between checks. Helpers read views, click
 * buttons, build the options and context menus, and select items; the tests then assert what the
 * screen and both services report.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Podcast4000_Episode bound to the real AudioService and AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
    /**
     * Prefix of every service action the app sends. pump routes an intent to the audio service
     * when its action starts with this prefix plus "audio.", and to the cache otherwise.
     */
    private static final String PKG = "com.mivorio.dev86290.app246333.";
    // Context menu item ids of the Episode.
    private static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD_ONLY = 12, CANCEL = 13, STREAM = 14, PLAY = 15, PAUSE = 16, STOP = 17, REWIND = 18, DELETE = 19;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers destroyed in tearDown; a test that creates another service adds it here so it is
     * destroyed too.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private HttpServer server;
    private String[] files;
    private Playlist playlist;
    private AudioCacheService cache;
    private AudioService audio;
    private ActivityController<Podcast4000_Episode> screen;
    private Podcast4000_Episode ep;

    @Before
    public void setUp() throws IOException {
        // ".mp3" paths are 32 KB of audio, "/slow" ones 800 KB at 160 KB/s; "/gone" and the rest are 404.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request runs on its own pooled thread, so a slow download sleeping between blocks
        // does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each block is 8192 bytes: 100 blocks give 819200 bytes (800 KB) and 4 blocks give
            // 32768 bytes (32 KB).
            int blocks = path.startsWith("/slow") ? 100 : 4;
            if (!path.endsWith(".mp3") || path.startsWith("/gone")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, blocks * 8192L);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < blocks; i++) {
                    out.write(new byte[8192]);
                    out.flush();
                    // Slow files pause 50 ms per 8 KB block, about 160 KB/s and roughly 5 s in
                    // total; fast files do not pause.
                    Thread.sleep(blocks == 4 ? 0 : 50);
                }
            } catch (IOException | InterruptedException e) {
                // If writing or sleeping fails, the exchange is closed and the handler simply
                // returns.
                exchange.close();
            }
        });
        server.start();
        // Port 0 let the system pick a free port, so the actual port is read back from the server.
        // files[0] is fast, files[1] returns 404, and files[2] is slow.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        files = new String[] { base + "one.mp3", base + "gone.mp3", base + "slow.mp3" };
        playlist = new PlaylistExpander("pl", "Podcast").addTracks(files, new String[] { "One", "Two", "Three" },
                new String[] { "First episode", "", "" }, new String[] { "URI", "URI", "URI" }).build();
        // Only the second track has a date; the first test shows the date view visible for it and
        // GONE for track 0.
        playlist.getAt(1).date = "Tue, 10 Jun 2003 04:00:00 GMT";
        // Every source reports a 90000 ms duration, which the screen shows as 1:30.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));

        // Android hands a bound service's binder to the connection: the cache first, as AudioService binds it too.
        ServiceController<AudioCacheService> cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cache = cacheController.get();
        bindTo("AudioCache.action.START", AudioCacheService.class, cache.onBind(null));
        ServiceController<AudioService> audioController = Robolectric.buildService(AudioService.class).create();
        audio = audioController.get();
        bindTo("audio.action.START", AudioService.class, audio.onBind(null));
        // Audio comes first in the list, so tearDown destroys it before the cache it binds.
        services.addAll(Arrays.asList(audioController, cacheController));
    }

    @After
    public void tearDown() {
        // Services are destroyed in list order; the server stops with no delay.
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        server.stop(0);
    }

    /**
     * Registers the binder returned when the app binds an intent with this prefixed action and the
     * app's package set; both must match the intent the app builds.
     */
    private void bindTo(String action, Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(PKG + action).setPackage(app.getPackageName()),
                new ComponentName(app, service), binder);
    }

    /**
     * With a null list no extras are added. pump runs after setup so service intents sent while
     * the screen comes up are delivered.
     */
    private Podcast4000_Episode open(Playlist list, int index) {
        Intent intent = new Intent(app, Podcast4000_Episode.class);
        if (list != null) {
            intent.putExtra("PLAYLIST", list).putExtra("TRACK_INDEX", index);
        }
        screen = Robolectric.buildActivity(Podcast4000_Episode.class, intent).setup();
        ep = screen.get();
        pump();
        return ep;
    }

    /** Runs posted work and delivers each service intent the app started to the service it names. */
    private void pump() {
        // Posted work runs first, then any service intents it started. The loop repeats because
        // delivering one intent can post work that starts another.
        shadowOf(getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each started service intent must carry the app's package.
            assertEquals(app.getPackageName(), intent.getPackage());
            (intent.getAction().startsWith(PKG + "audio.") ? (android.app.Service) audio : cache).onStartCommand(intent, 0, 1);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The time limit is 10 s (10_000_000_000 ns); each round sleeps 20 ms and then pumps, so
        // results from server and player threads reach the screen.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            pump();
        }
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms, running every delayed task that falls due within
        // that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) ep.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return ep.findViewById(id).getVisibility();
    }

    private void click(int id) {
        // Clicking a button that is not visible fails the test instead of firing it.
        assertEquals(View.VISIBLE, visibility(id));
        ep.findViewById(id).performClick();
        pump();
    }

    private void show(int index) {
        // An intent carrying only TRACK_INDEX keeps the playlist already open and switches to that
        // track.
        ep.onNewIntent(new Intent().putExtra("TRACK_INDEX", index));
    }

    /** The options menu as it would be shown now. */
    private Menu options() {
        Menu menu = new MenuBuilder(ep);
        // Create and then prepare, since items are shown or hidden in the prepare step.
        ep.onCreateOptionsMenu(menu);
        ep.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Which of go-to-track, download, cancel and delete the options menu shows. */
    private List<Integer> offered(Menu menu) {
        // The order comes from this fixed array, not from the menu, so tests compare against lists
        // in this order.
        List<Integer> ids = new ArrayList<>();
        for (int id : new int[] { R.id.goto_current_track, R.id.download, R.id.cancel_download, R.id.delete }) {
            if (menu.findItem(id).isVisible()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private void select(int id) {
        // Home is not an options menu item, so a standalone item with android.R.id.home is built
        // for it.
        MenuItem item = id == android.R.id.home ? new MenuBuilder(ep).add(0, id, 0, "Home") : options().findItem(id);
        ep.onOptionsItemSelected(item);
        pump();
    }

    private List<Integer> contextItems() {
        Menu menu = new ContextMenuBuilder(ep);
        // The menu is built for the buttons view; ids are collected in the order the screen added
        // them.
        ep.onCreateContextMenu((android.view.ContextMenu) menu, ep.findViewById(R.id.buttons), null);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private void contextSelect(int id) {
        assertTrue(id + " not offered in " + contextItems(), contextItems().contains(id));
        // A fresh item carrying only the id is passed, after the check above confirms the screen
        // offers it.
        ep.onContextItemSelected(new MenuBuilder(ep).add(0, id, 0, ""));
        pump();
    }

    private String status(CacheStatus status) {
        return status.getText(app);
    }

    private void play() throws InterruptedException {
        click(R.id.play);
        // The click only sends a request, so the test waits until the service reports that it is
        // playing.
        waitFor(audio::isPlaying);
    }

    @Test
    public void showsTheTrackAndFollowsPlayPauseResumeAndStop() throws Exception {
        open(playlist, 1);
        assertEquals("Podcast 4000", ep.getSupportActionBar().getTitle());
        assertEquals("Two", text(R.id.title_text));
        // The track label is 1-based: index 1 shows as "2 of 3". The empty description is replaced
        // by the no_description string.
        assertEquals("2 of 3", text(R.id.track_text));
        assertEquals(app.getString(R.string.no_description), text(R.id.description_text));
        assertEquals(View.VISIBLE, visibility(R.id.date_text));
        assertTrue(text(R.id.date_text), text(R.id.date_text).contains("2003"));
        show(0);
        assertEquals("One", text(R.id.title_text));
        assertEquals("1 of 3", text(R.id.track_text));
        assertEquals("First episode", text(R.id.description_text));
        assertEquals(View.GONE, visibility(R.id.date_text));

        play();
        assertTrue(audio.isStreaming());
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(status(CacheStatus.STREAMING), text(R.id.status_text));
        assertEquals("1:30", text(R.id.time_total));
        // After 3.5 s of playback the label shows 0:03, as the seconds are truncated.
        idle(3500);
        assertEquals("0:03", text(R.id.time_current));
        assertEquals(Arrays.asList(DOWNLOAD_AND_PLAY, DOWNLOAD_ONLY, PAUSE, STOP, REWIND), contextItems());

        click(R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals(status(CacheStatus.PAUSED), text(R.id.status_text));
        // While paused, the current time blinks, toggling visibility every 500 ms: hidden at 0.5
        // s, shown at 1 s, hidden at 1.5 s.
        idle(500);
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        idle(500);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        idle(500);
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));

        click(R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals(status(CacheStatus.STREAMING), text(R.id.status_text));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        idle(1000);
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        // Paused time does not count: 3.5 s before the pause plus 1 s after resuming gives 4.5 s,
        // shown as 0:04.
        assertEquals("0:04", text(R.id.time_current));

        // Stop clears the status, resets the time and seek bar to zero, and brings back the Play
        // button.
        contextSelect(STOP);
        assertEquals(PlayerState.Stopped, audio.getState());
        assertEquals("", text(R.id.status_text));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(0, ((SeekBar) ep.findViewById(R.id.seekbar)).getProgress());
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    @Test
    public void seekBarAndRewindMoveTheService() throws Exception {
        open(playlist, 0);
        play();
        SeekBar bar = (SeekBar) ep.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called in the order of a real drag. A user change to 45000 updates the
        // label to 0:45 at once; only the stop-tracking call sends the seek, which pump then
        // delivers.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(45000);
        listener.onProgressChanged(bar, 45000, true);
        assertEquals("0:45", text(R.id.time_current));
        listener.onStopTrackingTouch(bar);
        pump();
        assertEquals(45000, audio.getCurrentPosition());
        // The cache also records the seek position for the file's URL.
        assertEquals(45000, cache.getPosition(files[0]));
        idle(2000);
        // Two more seconds from 45 s reads 0:46 or 0:47, depending on timing.
        assertTrue(text(R.id.time_current).matches("0:4[67]"));

        // Rewind from the context menu and from the options menu both return to 0.
        contextSelect(REWIND);
        assertEquals(0, audio.getCurrentPosition());
        assertEquals("0:00", text(R.id.time_current));
        idle(2000);
        assertTrue(text(R.id.time_current).matches("0:0[12]"));
        select(R.id.rewind);
        assertEquals(0, audio.getCurrentPosition());
        assertEquals(0, bar.getProgress());
        assertEquals(0, cache.getPosition(files[0]));
        select(R.id.stop);
        assertEquals(PlayerState.Stopped, audio.getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void downloadFromTheMenuThenDeleteFromTheContextMenu() throws Exception {
        open(playlist, 0);
        // Before any download the options menu offers only Download; after it finishes, only
        // Delete, and the context menu changes to Play and Delete.
        assertEquals(Arrays.asList(R.id.download), offered(options()));
        assertEquals(Arrays.asList(DOWNLOAD_AND_PLAY, DOWNLOAD_ONLY, STREAM), contextItems());

        select(R.id.download);
        waitFor(() -> cache.isCached(files[0]));
        assertEquals(status(CacheStatus.DOWNLOADED), text(R.id.status_text));
        assertEquals(View.GONE, visibility(R.id.download_progress));
        assertEquals(Arrays.asList(R.id.delete), offered(options()));
        assertEquals(Arrays.asList(PLAY, DELETE), contextItems());
        // The cache is saved when the screen stops and read back by a new cache service.
        screen.stop();
        // Added to services so tearDown also destroys this second cache service.
        ServiceController<AudioCacheService> restarted = Robolectric.buildService(AudioCacheService.class).create();
        services.add(restarted);
        assertTrue(restarted.get().isCached(files[0]));
        // Restarting the screen and pumping reconnects it to the services before the delete.
        screen.start();
        pump();

        contextSelect(DELETE);
        assertFalse(cache.isCached(files[0]));
        assertEquals(app.getString(R.string.status_deleted), text(R.id.status_text));
        assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        // The deleted status clears by the time 4500 ms have passed.
        idle(4500);
        assertEquals("", text(R.id.status_text));
        assertEquals(Arrays.asList(R.id.download), offered(options()));
    }

    @Test
    public void cancelADownloadThenDownloadAndPlay() throws Exception {
        open(playlist, 2);
        contextSelect(DOWNLOAD_ONLY);
        // Progress comes from the server thread, so the test waits for the first "Downloading"
        // text. The total is 819200 bytes / 1024 = 800.0 KB.
        waitFor(() -> text(R.id.status_text).startsWith("Downloading "));
        assertTrue(text(R.id.status_text), text(R.id.status_text).matches("Downloading [0-9.]+ K?B of 800\\.0 KB"));
        assertEquals(View.VISIBLE, visibility(R.id.download_progress));
        assertEquals(Arrays.asList(R.id.cancel_download), offered(options()));
        assertEquals(Arrays.asList(CANCEL), contextItems());

        select(R.id.cancel_download);
        // Cancelling is asynchronous: the test waits until the cache reports CANCELLED.
        waitFor(() -> cache.getStatus(files[2]) == CacheStatus.CANCELLED);
        assertEquals(status(CacheStatus.CANCELLED), text(R.id.status_text));
        assertEquals(View.GONE, visibility(R.id.download_progress));
        assertEquals(Arrays.asList(R.id.download), offered(options()));

        show(0);
        // Download-and-play on the fast file ends with the file cached and the service playing it
        // locally rather than streaming.
        contextSelect(DOWNLOAD_AND_PLAY);
        waitFor(audio::isPlaying);
        assertTrue(cache.isCached(files[0]));
        assertFalse(audio.isStreaming());
        assertEquals(View.VISIBLE, visibility(R.id.pause));
    }

    @Test
    public void goToCurrentTrackFollowsTrackChangesAndShowsErrors() throws Exception {
        open(playlist, 0);
        play();
        show(2);
        assertEquals("3 of 3", text(R.id.track_text));
        // While track 0 plays and track 2 is shown, the menu offers going back to the current
        // track.
        assertEquals(Arrays.asList(R.id.goto_current_track, R.id.download), offered(options()));
        select(R.id.goto_current_track);
        assertEquals("1 of 3", text(R.id.track_text));

        // The track ends and the service goes on to the next, which is not found.
        audio.seekTo(89500);
        idle(1000);
        waitFor(() -> audio.getState() == PlayerState.Stopped);
        assertEquals("2 of 3", text(R.id.track_text));
        assertEquals(status(CacheStatus.ERROR), text(R.id.status_text));
        select(R.id.download);
        waitFor(() -> cache.getStatus(files[1]) == CacheStatus.ERROR);
        // Downloading the 404 track reports the HTTP code in the status text.
        assertTrue(text(R.id.status_text), text(R.id.status_text).startsWith("Error: HTTP 404"));
        show(0); // The track it left offers Stream again.
        assertEquals(Arrays.asList(DOWNLOAD_AND_PLAY, DOWNLOAD_ONLY, STREAM), contextItems());

        // A different playlist with no titles or descriptions, so nothing in it is the current
        // track and go-to shows an error toast.
        Playlist fresh = new PlaylistExpander("other", "Other").addTracks(files, new String[0], new String[0], new String[] { "URI", "URI", "URI" }).build();
        open(fresh, 0);
        select(R.id.goto_current_track);
        assertEquals(app.getString(R.string.error_no_current_track), ShadowToast.getTextOfLatestToast());
        open(fresh, 5); // No track at that index: only Play is offered.
        assertEquals(Arrays.asList(PLAY), contextItems());
        // With no playlist extra, go-to shows the no-playlist error instead.
        open(null, 0);
        select(R.id.goto_current_track);
        assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingATempFileBeforeTheServicesConnectThenStoppingUnbindsThem() {
        Playlist temp = new PlaylistExpander("tmp", "Tmp").addTracks(new String[] { files[0] }, new String[] { "T" }, new String[] { "" }, new String[] { "TEMP_FILE" }).build();
        // Created and started but not resumed, and nothing is pumped, so Play is clicked before
        // any service intents are delivered.
        screen = Robolectric.buildActivity(Podcast4000_Episode.class, new Intent(app, Podcast4000_Episode.class).putExtra("PLAYLIST", temp).putExtra("TRACK_INDEX", 0)).create().start();
        ep = screen.get();
        // The audio binder is also registered for the PLAY action, so a bind with that action
        // reaches the service.
        bindTo("audio.action.PLAY", AudioService.class, audio.onBind(null));
        ep.findViewById(R.id.play).performClick();
        screen.stop();
        shadowOf(getMainLooper()).idle();
        // Stopping the screen leaves its cache reference null; starting it again reconnects to the
        // same cache service.
        assertEquals(null, ep.m_AudioCache);
        screen.start();
        shadowOf(getMainLooper()).idle();
        assertEquals(cache, ep.m_AudioCache);
    }

    @Test
    public void preferencesAboutAndHomeOpenWhatTheyName() throws Exception {
        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ((ListPreference) prefs.findPreference("play_mode")).setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(app));
        MivorioPreferencesActivity common = Robolectric.buildActivity(MivorioPreferencesActivity.class).setup().get();
        CheckBoxPreference analytics = (CheckBoxPreference) common.findPreference("analytics");
        assertTrue(analytics.isChecked());
        analytics.performClick(common.getPreferenceScreen());
        assertFalse(AnalyticsPreferences.isEnabled(app));

        // In download mode, play queues the download instead of streaming.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(playlist, 0);
        click(R.id.play);
        waitFor(audio::isPlaying);
        // In download mode, Play leaves the file cached and the service not streaming.
        assertTrue(cache.isCached(files[0]));
        assertFalse(audio.isStreaming());

        select(R.id.preferences);
        // Preferences opens PodcastPreferences.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(ep).getNextStartedActivity().getComponent().getClassName());
        select(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // With analytics turned off above, the about dialog shows no analytics notice.
        assertEquals(View.GONE, about.findViewById(R.id.analytics_notice).getVisibility());
        select(android.R.id.home);
        Intent home = shadowOf(ep).getNextStartedActivity();
        // Home starts Podcast4000 with FLAG_ACTIVITY_CLEAR_TOP set.
        assertEquals(Podcast4000.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
