/*
 * Tests AudioService with the Robolectric shadow MediaPlayer, which plays sources registered
 * through media() for a given duration. A raw socket server on a loopback port stands in for the
 * stream servers. Setting robolectric.bindRealServices before the service is built makes its bind
 * to the cache service deliver a real instance. Each test calls start to build a playlist and the
 * service, sends commands as start intents, then moves the main looper clock with advance or polls
 * with waitFor. It then checks the state, position, track, now-playing and error broadcasts that
 * were sent. The atomic fields steer the server's answers and are read on its thread while the
 * test thread writes them.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService driven as the Episode drives it, with the cache service bound for real and stream
 * servers on this machine: /radio answers ICY requests with the current StreamTitle, /7.html with
 * the session page when one is set, /offline with 503.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
    /**
     * Prefix of every action and extra name used in these tests.
     */
    private static final String P = "com.mivorio.dev86290.app246333.";

    /**
     * The server reads these on each request, so a change made mid-test applies to the next
     * request. A null streamTitle gives an empty metadata block, and a null sessionPage makes
     * /7.html answer 404.
     */
    private final AtomicReference<String> streamTitle = new AtomicReference<>();
    private final AtomicReference<String> sessionPage = new AtomicReference<>();
    /**
     * icyRequests counts only /radio requests that asked for metadata, while requests counts every
     * request that reached the server.
     */
    private final AtomicInteger icyRequests = new AtomicInteger();
    private final AtomicInteger requests = new AtomicInteger();
    private ServerSocket server;
    private String base;
    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws IOException
    {
        // Must be set before any service is built. It is cleared in tearDown so later tests do not
        // inherit it.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        // Listens on a free port on the loopback address only, with a backlog of 50 connections.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(() -> {
            try
            {
                while (true)
                {
                    // Connections are served one at a time on this thread, so a slow exchange
                    // delays the next one. Closing the socket makes accept throw, which ends the
                    // loop.
                    serve(server.accept());
                }
            }
            catch (IOException e)
            {
                // Closed by tearDown.
            }
        });
        // A daemon thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws IOException
    {
        server.close();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Answers one request with lower-case header names, as stream servers send them. */
    private void serve(Socket socket)
    {
        try (Socket s = socket)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            // Takes the second word of the request line, so "GET /radio HTTP/1.1" gives "/radio".
            // A query string would remain part of the path and match nothing.
            String path = in.readLine().split(" ")[1];
            boolean icy = false;
            // Reads header lines up to the empty line that ends them. A request counts as ICY only
            // if a line equals "Icy-MetaData: 1", ignoring case.
            for (String line = in.readLine(); (line != null) && !line.isEmpty(); line = in.readLine())
            {
                icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
            }
            requests.incrementAndGet();
            // The default answer is a 404 with an empty body.
            String head = "HTTP/1.0 404 Not Found\r\n";
            byte[] body = new byte[0];
            if (path.equals("/radio"))
            {
                head = "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\n";
                if (icy)
                {
                    icyRequests.incrementAndGet();
                    // A metaint of 16 means that 16 audio bytes come before each metadata length
                    // byte. A /radio request without the ICY header gets only the headers and an
                    // empty body.
                    head += "icy-metaint: 16\r\n";
                    body = icyBlock(streamTitle.get());
                }
            }
            else if (path.equals("/7.html") && (sessionPage.get() != null))
            {
                head = "HTTP/1.0 200 OK\r\n";
                body = sessionPage.get().getBytes("UTF-8");
            }
            else if (path.equals("/offline"))
            {
                head = "HTTP/1.0 503 Service Unavailable\r\n";
            }
            OutputStream out = s.getOutputStream();
            // The response is HTTP/1.0 with no content length, so the body ends when the try block
            // closes the socket.
            out.write((head + "\r\n").getBytes("ISO-8859-1"));
            out.write(body);
        }
        catch (IOException e)
        {
            // The client may close once it has the status.
        }
    }

    /** 16 bytes of audio, the length byte, then the metadata padded to 16-byte units. */
    private static byte[] icyBlock(String title) throws IOException
    {
        // For "Artist One - Song" the metadata is StreamTitle='Artist One - Song'; which is 13 +
        // 17 + 2 = 32 bytes. That gives (32 + 15) / 16 = 2 units and a block of 16 + 1 + 32 + 16 =
        // 65 bytes.
        byte[] meta = (title == null) ? new byte[0] : ("StreamTitle='" + title + "';").getBytes("UTF-8");
        int units = (meta.length + 15) / 16;
        // The last 16 bytes are a second run of audio after the metadata. A null title gives 0
        // units, which means a zero length byte and no metadata.
        byte[] block = new byte[16 + 1 + units * 16 + 16];
        // The length byte counts 16-byte units, not bytes.
        block[16] = (byte) units;
        System.arraycopy(meta, 0, block, 17, meta.length);
        return block;
    }

    private String file(String name) throws IOException
    {
        // Writes 64 zero bytes under the app's files directory and returns the path. The duration
        // that the shadow player uses comes from media(), not from this content.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(new byte[64]);
        }
        return file.getPath();
    }

    private static void media(String source, int duration)
    {
        // The second MediaInfo argument is the preparation delay. At 0 the shadow player prepares
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** Creates the service, lets it bind the cache service and hands it the playlist. */
    private void start(String[] files, String[] types)
    {
        // Every track gets "Track i" in both text arrays passed to addTracks.
        String[] texts = new String[files.length];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = "Track " + i;
        }
        playlist = new PlaylistExpander("id", "name").addTracks(files, texts, texts, types).build();
        service = Robolectric.buildService(AudioService.class).create().get();
        // Idling runs the service connection callback, so cacheServiceBound is true before the
        // playlist is handed over.
        shadowOf(getMainLooper()).idle();
        assertTrue(service.cacheServiceBound);
        // The playlist is set, the service is reset and then made active, all before the first
        // command.
        service.setPlaylist(playlist);
        service.reset();
        service.setActive(true);
    }

    private void command(String action, int index)
    {
        // Each command names the track, player type 2 and a seek position of 0. The Playing
        // broadcast is expected to echo type 2.
        Intent intent = new Intent(P + "audio.action." + action).putExtra(P + "extra.TRACK_INDEX", index);
        service.onStartCommand(intent.putExtra(P + "extra.PLAYER_TYPE", 2).putExtra(P + "extra.SEEK_TO", 0), 0, 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Tries up to 500 times at 10 ms, about five seconds, idling the looper each time. A final
        // check makes a timeout fail with an assertion.
        for (int i = 0; (i < 500) && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void advance(long ms)
    {
        // idleFor moves the looper's fake clock forward and runs every task that falls due in that
        // span, so timed updates and lookups fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Intent> sent(String broadcast)
    {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if ((P + "broadcast." + broadcast).equals(intent.getAction()))
            {
                result.add(intent);
            }
        }
        return result;
    }

    private List<String> states()
    {
        List<String> result = new ArrayList<>();
        for (Intent intent : sent("STATE_CHANGED"))
        {
            result.add(intent.getStringExtra(P + "extra.STATE"));
        }
        return result;
    }

    /**
     * Any earlier broadcast counts as well. The item's artist must match and the now-playing text
     * must contain it.
     */
    private boolean nowPlaying(String artist)
    {
        for (Intent intent : sent("NOW_PLAYING_TEXT_CHANGED"))
        {
            AudioItem item = intent.getParcelableExtra(P + "extra.CURRENT_ITEM");
            if (artist.equals(item.getArtist()) && intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT").contains(artist))
            {
                return true;
            }
        }
        return false;
    }

    private ShadowMediaPlayer player()
    {
        // playbackController is the MediaPlayer under the shadow, so its data source, volume and
        // real playing state can be read.
        return shadowOf(service.playbackController);
    }

    @Test
    public void streamPlaysPausesResumesSeeksAndStops() throws Exception
    {
        String url = base + "/radio";
        media(url, 3600000);
        start(new String[] { url }, new String[] { "URI" });
        command("PLAY", 0);
        // Preparation is instant, so exactly two states are expected: Preparing, then Playing.
        waitFor(service::isPlaying);
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent playing = sent("STATE_CHANGED").get(1);
        assertEquals(2, playing.getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertEquals(url, ((AudioItem) playing.getParcelableExtra(P + "extra.CURRENT_ITEM")).getURI());
        assertTrue(service.isStreaming());
        assertFalse(service.isPlayingLocalFile());
        assertEquals(0, playlist.getCurrentIndex());

        // Two seconds of fake time must yield at least two position broadcasts, the last one past
        // 1000 ms.
        advance(2000);
        List<Intent> positions = sent("POSITION_CHANGED");
        assertTrue(positions.size() >= 2);
        assertEquals(url, positions.get(0).getStringExtra(P + "extra.FILE"));
        assertTrue(positions.get(positions.size() - 1).getIntExtra(P + "extra.SEEK_POSITION", 0) > 1000);

        service.seekTo(300000);
        shadowOf(getMainLooper()).idle();
        assertTrue(service.getCurrentPosition() >= 300000);
        command("PAUSE", 0);
        assertTrue(service.isPaused());
        assertFalse(player().isReallyPlaying());
        // While paused, three more seconds must bring no new position broadcasts.
        int count = sent("POSITION_CHANGED").size();
        advance(3000);
        assertEquals(count, sent("POSITION_CHANGED").size());

        command("PLAY", 0);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 300000);
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing"), states());

        command("STOP", 0);
        // This is the fifth state. After a stop the player is unprepared and the position reads 0.
        assertEquals("Stopped", states().get(4));
        assertFalse(service.isPrepared());
        assertEquals(0, service.getCurrentPosition());
    }

    @Test
    public void cachedTrackPlaysFromTheCacheFile() throws Exception
    {
        String url = base + "/radio";
        String path = file("cached.mp3");
        media(path, 3600000);
        start(new String[] { url }, new String[] { "URI" });
        // Marks the stream URL as cached at the local path by writing the bound cache service's
        // store directly. The request count of 0 then shows that nothing reached the server.
        service.audioCacheService.cacheStore.setString(url, path);
        service.audioCacheService.cacheStore.setBoolean(url, true);
        command("PLAY", 0);
        waitFor(service::isPlaying);
        assertEquals(DataSource.toDataSource(path), player().getDataSource());
        assertTrue(service.isPlayingLocalFile());
        assertFalse(service.isStreaming());
        assertEquals(0, requests.get());
    }

    @Test
    public void trackEndMovesOnFocusLossPausesPlayerErrorIsBroadcast() throws Exception
    {
        String first = file("first.mp3");
        String second = file("second.mp3");
        // The first track lasts 1000 ms, so advancing two seconds ends it and playback moves to
        // index 1.
        media(first, 1000);
        media(second, 3600000);
        start(new String[] { first, second }, new String[] { "TEMP_FILE", "LOCAL_FILE" });
        command("PLAY", 0);
        waitFor(service::isPlaying);
        advance(2000);
        List<Intent> changes = sent("TRACK_CHANGED");
        assertEquals(1, changes.get(changes.size() - 1).getIntExtra(P + "extra.TRACK_INDEX", -1));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(DataSource.toDataSource(second), player().getDataSource());
        assertTrue(service.isPlaying());

        // The listener is taken from the last audio focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        // Ducking keeps playing at volume 0.1. A transient loss pauses playback, and a gain
        // resumes it at 1.0.
        assertEquals(0.1f, player().getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertEquals(1.0f, player().getLeftVolume(), 0.001f);

        // After a server-died error, ERROR must be the very last broadcast and the last state must
        // be Stopped.
        player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertEquals(P + "broadcast.ERROR", all.get(all.size() - 1).getAction());
        assertEquals("Stopped", states().get(states().size() - 1));
    }

    @Test
    public void prebufferedTrackTakesTheArtistTag() throws Exception
    {
        String path = file("tagged.mp3");
        media(path, 3600000);
        // Maps every file descriptor data source to the key "tagged", so the retriever finds the
        // artist tag registered next when it is given a descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "tagged");
        ShadowMediaMetadataRetriever.addMetadata("tagged", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");
        try
        {
            start(new String[] { path }, new String[] { "PREBUFFERED" });
            command("PLAY", 0);
            waitFor(() -> nowPlaying("Tag Artist"));
            assertEquals("Tag Artist", service.getCurrentItem().getArtist());
        }
        finally
        {
            // Reset in finally so the transform cannot leak into later tests.
            DataSource.reset();
        }
    }

    @Test
    public void icyTitleChangesBecomeTheNowPlayingArtist() throws Exception
    {
        String url = base + "/radio";
        media(url, 3600000);
        streamTitle.set("Artist One - Song");
        start(new String[] { url }, new String[] { "URI" });
        command("PLAY", 0);
        waitFor(() -> nowPlaying("Artist One - Song"));
        // 17 characters fill the metadata block to its last byte.
        streamTitle.set("Artist Two - Song");
        // The connected lookup delay plus ten seconds gives the next ICY lookup time to fetch the
        // changed title.
        advance(AudioService.TRACK_LOOKUP_DELAY_CONNECTED + 10000);
        waitFor(() -> nowPlaying("Artist Two - Song"));
        assertEquals("Artist Two - Song", service.getCurrentItem().getArtist());
    }

    @Test
    public void sessionPageNamesTheArtistWithoutIcyLookups() throws Exception
    {
        String url = base + "/radio";
        media(url, 3600000);
        // Status field 1 means connected. The seventh field, after HTML decoding, is "Session
        // Artist & Band".
        sessionPage.set("<html><body>3,1,5,100,2,128,Session Artist &amp; Band</body></html>");
        start(new String[] { url }, new String[] { "URI" });
        command("PLAY", 0);
        waitFor(() -> nowPlaying("Session Artist & Band"));
        sessionPage.set("<html><body>3,1,5,100,2,128,Next Artist</body></html>");
        advance(AudioService.SESSION_LOOKUP_DELAY_CONNECTED);
        waitFor(() -> nowPlaying("Next Artist"));
        // The artist comes only from the session page, so no ICY request was made at all.
        assertEquals(0, icyRequests.get());
    }

    @Test
    public void lookupsWithoutTitleStopAtTheAttemptLimit() throws Exception
    {
        String url = base + "/radio";
        media(url, 3600000);
        start(new String[] { url }, new String[] { "URI" });
        command("PLAY", 0);
        // The first attempt must happen before the clock is moved, otherwise the count below would
        // be off.
        waitFor(() -> service.trackLookupAttempts == 1);
        // Ten minutes, in steps that leave each retry time to reach the server.
        for (int i = 0; i < 40; i++)
        {
            // 40 steps of 15 s make 600 s of fake time. The real sleep lets each background
            // request reach the server and post back before the next step.
            advance(15000);
            Thread.sleep(25);
        }
        shadowOf(getMainLooper()).idle();
        // With no StreamTitle, lookups stop at exactly MAX_TRACK_LOOKUPS_CONNECTED attempts, each
        // one ICY request, and playback goes on.
        assertEquals(AudioService.MAX_TRACK_LOOKUPS_CONNECTED, service.trackLookupAttempts);
        assertEquals(AudioService.MAX_TRACK_LOOKUPS_CONNECTED, icyRequests.get());
        assertTrue(service.isPlaying());
    }

    @Test
    public void offlineOrUnreachableStreamIsAnErrorAndDoesNotPlay() throws Exception
    {
        // Binding and then closing a socket yields a port with no listener, so a connection to it
        // is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/radio";
        closed.close();
        String offline = base + "/offline";
        media(offline, 3600000);
        media(unreachable, 3600000);
        start(new String[] { offline, unreachable }, new String[] { "URI", "URI" });
        command("PLAY", 0);
        waitFor(() -> sent("ERROR").size() == 1);
        // A 503 gives the offline message and a refused connection gives the file-access error.
        // Neither track ever reaches Playing.
        assertEquals(app.getString(R.string.shoutcast_stream_offline), sent("ERROR").get(0).getStringExtra(P + "extra.MESSAGE"));
        command("PLAY", 1);
        waitFor(() -> sent("ERROR").size() == 2);
        assertEquals(app.getString(R.string.error_accessing_audio_file), sent("ERROR").get(1).getStringExtra(P + "extra.MESSAGE"));
        assertFalse(states().contains("Playing"));
        assertFalse(player().isReallyPlaying());
    }
}
