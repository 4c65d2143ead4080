/*
 * Tests the cache service and its downloader end to end against the JDK HTTP server, bound to a
 * free loopback port. Each test creates services through newService so that the After method can
 * destroy them. A test requests a download or sends a start command, then polls with waitFor,
 * which idles the main looper between checks. Assertions read the broadcasts that Robolectric
 * recorded, filtered by action and by URI extra, and the files left in the app's external podcasts
 * directory.
 */
package com.mivorio.dev86290.app246333;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ServiceController;

/** AudioCacheService and FileDownloader against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra key is the package name plus a suffix. CACHE and DOWNLOADER prefix
     * the broadcasts of the cache service and of the downloader.
     */
    private static final String PACKAGE = "com.mivorio.dev86290.app246333.";
    private static final String EXTRA = PACKAGE + "extra.";
    private static final String CACHE = PACKAGE + "AudioCache.broadcast.";
    private static final String DOWNLOADER = PACKAGE + "FileDownloader.broadcast.";
    /**
     * Filled with the byte 7 before each test. Its length of 40000 is the value expected in both
     * progress extras.
     */
    private static final byte[] BODY = new byte[40000];

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<AudioCacheService>> controllers = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        Arrays.fill(BODY, (byte) 7);
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the slow handler keep writing while other requests are still
        // answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ep.mp3", exchange -> {
            // The fixed length lets the downloader report a total, which the first test expects to
            // equal 40000.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        // 1 MB in 8 KB blocks, 50 ms apart; it ends early when the client goes away.
        server.createContext("/slow.mp3", exchange -> {
            // 1 << 20 is exactly 128 blocks of 8192 bytes. At 50 ms apart the whole body takes
            // about 6.4 s, which leaves time to cancel while the status is DOWNLOADING.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 128; i++) {
                    out.write(new byte[8192]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // A write fails once the client has gone after a cancel, and closing the exchange
                // ends the handler without sending the rest.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        for (ServiceController<AudioCacheService> controller : controllers) {
            controller.destroy();
        }
        // A delay of 0 stops the server at once, cutting off a slow response that is still
        // running.
        server.stop(0);
    }

    private AudioCacheService newService() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        controllers.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in nanoseconds. nanoTime is monotonic, so changes to the wall clock do not
        // move the deadline.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            // Work posted to the main looper only runs when the test idles it, so every poll idles
            // the looper before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Fails if no broadcast with this action was recorded. Otherwise it checks that the newest one
     * names the URI in FROM_URI and carries the default category.
     */
    private Intent last(String action, String uri) {
        List<Intent> found = broadcasts(action);
        assertFalse(action, found.isEmpty());
        Intent intent = found.get(found.size() - 1);
        assertEquals(uri, intent.getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        return intent;
    }

    /**
     * Keeps the order in which the broadcasts were sent, so a test can compare the whole sequence
     * of statuses for one URI.
     */
    private List<String> statusChanges(String uri) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : broadcasts(CACHE + "STATUS_CHANGE")) {
            if (uri.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
            }
        }
        return statuses;
    }

    private File podcastDir() {
        return app.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
    }

    @Test
    public void downloadReportsProgressThenDownloadedAndDeleteRemovesTheFile() throws Exception {
        AudioCacheService service = newService();
        String uri = base + "ep.mp3";
        // The third argument comes back as the AUTOPLAY extra of the DOWNLOADED broadcast checked
        // below. The request is expected to be accepted.
        assertTrue(service.download(uri, false, true));
        waitFor(() -> service.isCached(uri));

        Intent progress = last(DOWNLOADER + "PROGRESS", uri);
        // The last progress broadcast must report 40000 of 40000 bytes.
        assertEquals(BODY.length, progress.getLongExtra(EXTRA + "PROGRESS_BYTES", -1));
        assertEquals(BODY.length, progress.getLongExtra(EXTRA + "TOTAL_BYTES", -1));
        last(CACHE + "DOWNLOADING", uri);
        assertTrue(last(CACHE + "DOWNLOADED", uri).getBooleanExtra(EXTRA + "AUTOPLAY", false));
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges(uri));
        // The cache store maps the URI to the saved path. The file must sit directly in the
        // podcasts directory, hold exactly the served bytes, and be the only file there.
        File file = new File(service.cacheStore.getPath(uri));
        assertEquals(podcastDir(), file.getParentFile());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(1, podcastDir().list().length);

        // A second request finds the file.
        assertTrue(service.download(uri, false, false));
        // This request passes false. The default of true makes the assertion fail if the extra is
        // missing.
        assertFalse(last(CACHE + "ALREADY_IN_CACHE", uri).getBooleanExtra(EXTRA + "AUTOPLAY", true));

        // The delete arrives as a start command, the way the system delivers one, with start id 1.
        service.onStartCommand(new Intent(PACKAGE + "AudioCache.action.DELETE").putExtra(EXTRA + "FROM_URI", uri), 0, 1);
        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        last(CACHE + "DELETED", uri);
        // After a delete the status is READY, not NONE.
        assertEquals(CacheStatus.READY, service.getStatus(uri));
    }

    @Test
    public void cancelDuringSlowDownloadKeepsNoFile() throws Exception {
        AudioCacheService service = newService();
        String uri = base + "slow.mp3";
        service.download(uri, false, false);
        // The cancel waits until the status reaches DOWNLOADING, so a transfer is really under way
        // when it is cancelled.
        waitFor(() -> service.getStatus(uri) == CacheStatus.DOWNLOADING);
        service.cancelDownload(uri);
        waitFor(() -> service.getStatus(uri) == CacheStatus.CANCELLED);

        last(DOWNLOADER + "CANCELLED", uri);
        last(CACHE + "CANCELLED", uri);
        assertTrue(broadcasts(CACHE + "DOWNLOADED").isEmpty());
        assertFalse(service.isCached(uri));
        // A partly written file must not remain, so the directory has to be empty.
        assertEquals(0, podcastDir().list().length);
    }

    @Test
    public void notFoundIsAnError() throws Exception {
        AudioCacheService service = newService();
        String uri = base + "missing.mp3";
        // No context is registered for /missing.mp3, so the JDK server answers 404, and that code
        // must appear in both error messages.
        service.onStartCommand(new Intent(PACKAGE + "AudioCache.action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri), 0, 1);
        waitFor(() -> service.getStatus(uri) == CacheStatus.ERROR);

        assertTrue(last(DOWNLOADER + "ERROR", uri).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertTrue(last(CACHE + "ERROR", uri).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        assertFalse(service.isCached(uri));
        assertEquals(0, podcastDir().list().length);
    }

    @Test
    public void savedCacheIsLoadedByANewService() throws Exception {
        AudioCacheService service = newService();
        String cached = base + "ep.mp3";
        // These URLs are never fetched. Only the status and position stored for them are saved and
        // loaded.
        String paused = "http://127.0.0.1/paused.mp3";
        String queued = "http://127.0.0.1/queued.mp3";
        service.download(cached, false, false);
        waitFor(() -> service.isCached(cached));
        service.setPosition(cached, 2500);
        service.setPositionAndStatus(paused, 61000, CacheStatus.PAUSED);
        service.setStatus(queued, CacheStatus.QUEUED);
        // The new service below is expected to report the same file name in its LOADED broadcast.
        service.onStartCommand(new Intent(PACKAGE + "AudioCache.action.SAVE_CACHE")
                .putExtra(EXTRA + "FILENAME", "Podcast4000_cache.dat"), 0, 1);

        // Creating a second service loads the saved cache during create, which is why its LOADED
        // broadcast is already present on the next line.
        AudioCacheService loaded = newService();
        assertEquals("Podcast4000_cache.dat", broadcasts(CACHE + "LOADED").get(0).getStringExtra(EXTRA + "FILENAME"));
        assertTrue(loaded.isCached(cached));
        assertEquals(CacheStatus.DOWNLOADED, loaded.getStatus(cached));
        assertEquals(2500, loaded.getPosition(cached));
        assertEquals(CacheStatus.PAUSED, loaded.getStatus(paused));
        assertEquals(61000, loaded.getPosition(paused));
        // The queued download did not survive the old service.
        assertEquals(CacheStatus.NONE, loaded.getStatus(queued));
        // An unknown URI reads as status NONE and position 0.
        assertEquals(CacheStatus.NONE, loaded.getStatus("http://127.0.0.1/unknown.mp3"));
        assertEquals(0, loaded.getPosition("http://127.0.0.1/unknown.mp3"));
    }
}
