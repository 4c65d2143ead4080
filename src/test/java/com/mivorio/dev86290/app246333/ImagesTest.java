/*
 * Robolectric tests for the photo grid screen, the icon loader with its LRU drawable cache, and
 * the shared bitmap cache. The grid tests start a local HTTP server that renders each requested
 * PNG at a size derived from its photo number, so a cell's bitmap width shows which photo it got.
 * They route all HTTP through that server by replacing the JVM-wide default ProxySelector.
 * tearDown restores the selector and stops the server. waitFor pumps the main looper so results
 * posted by background loaders reach the views.
 */
package com.mivorio.dev86290.app246333;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Photo grid, image loaders and caches. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built so tearDown can put it back; servePhotos replaces
     * the process-wide default, and later tests in the same JVM would otherwise still be sent to a
     * stopped server.
     */
    private final ProxySelector systemProxies = ProxySelector.getDefault();
    private HttpServer server;

    @After
    public void tearDown() {
        ProxySelector.setDefault(systemProxies);
        // Only tests that call servePhotos create a server; the others leave this null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs posted work until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // On timeout it returns without failing, so callers must assert the condition afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Sleeping gives background threads time to finish; idle then runs whatever they
            // posted to the main looper, such as setting a bitmap on a cell.
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Serves photo N of the app's list as a real PNG of (10 + N) px square, except the one
     * named failing (404), and sends the app's localhost URLs to this server.
     */
    private void servePhotos(String failing) throws IOException {
        // Port 0 lets the OS pick a free port, which getAddress reports later for the proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photos/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/photos/".length());
            if (name.equals(failing)) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Photo N is rendered N + 10 px square, e.g. "3.png" gives a 13 x 13 image; a name
                // that is not a number throws inside the handler.
                int size = 10 + Integer.parseInt(name.replace(".png", ""));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
                // The exact byte count is sent as the length, then the body is written.
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
            // Closing ends the exchange in both branches.
            exchange.close();
        });
        server.start();
        // Used as an HTTP proxy, the server receives every request whatever its host, and the path
        // alone picks the response.
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Null when the view has no drawable; the cast assumes the loaders set a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void gridFromSpinnerSizesColumnsAndShowsEachPhotoButTheFailedOne() throws Exception {
        // Cell i shows photo i + 1, so the failing "2.png" is the second cell.
        servePhotos("2.png");
        Podcast4000 launcher = Robolectric.buildActivity(Podcast4000.class).setup().get();
        // Picking spinner item 1 on the launcher is what starts the grid screen checked next.
        launcher.getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Flickr3146.class.getName(), intent.getComponent().getClassName());
        Flickr3146 activity = Robolectric.buildActivity(Flickr3146.class, intent).setup().get();
        GridView grid = activity.gridview;
        // 320 px wide at density 1: (320 - 8) / 4 = 78 px, 4 columns, widened to 320 / 4.
        assertEquals(320, grid.getWidth());
        assertEquals(4, activity.numColumns);
        assertEquals(80, activity.columnWidth);
        assertEquals(4, grid.getNumColumns());
        String[] urls = app.getResources().getStringArray(R.array.flickr3146_photos);
        // Waits until every URL has a cell and the last cell holds a bitmap, so all loads have
        // been delivered.
        waitFor(() -> grid.getChildCount() == urls.length && bitmapOf((ImageView) grid.getChildAt(urls.length - 1)) != null);
        assertEquals(urls.length, grid.getChildCount());
        for (int i = 0; i < urls.length; i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            assertEquals(80, cell.getWidth());
            assertEquals(80, cell.getHeight());
            if (i == 1) {
                // The 404 photo leaves its cell without a drawable.
                assertNull(cell.getDrawable());
            } else {
                // Cell i holds photo i + 1, so cell 0 is 11 px wide; the URL is the failure
                // message.
                assertEquals(urls[i], 10 + i + 1, bitmapOf(cell).getWidth());
            }
        }
        // Its own spinner entry is selected: the screen did not navigate away.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeColumnsAreCappedByAQuarterOfTheDisplayHeight() throws Exception {
        // An empty name matches no photo, so every request succeeds.
        servePhotos("");
        Flickr3146 activity = Robolectric.buildActivity(Flickr3146.class).setup().get();
        // 470 x 320 px: min((470 - 8) / 4, (320 - 8) / 4) = 78; 462 / 78 = 5.9 rounds to 6; 470 / 6.
        assertEquals(470, activity.gridview.getWidth());
        assertEquals(6, activity.numColumns);
        // Unlike portrait, the width stays at the 78 px base here.
        assertEquals(78, activity.columnWidth);
    }

    @Test
    public void drawableLoaderSetsTheIconOnlyWhileTheViewKeepsItsTag() throws Exception {
        LruDrawableCache cache = new LruDrawableCache(app);
        DrawableLoader loader = new DrawableLoader(cache, app);
        // A recycled icon array is not read again: the loader thread obtains a fresh one.
        loader.recycleIcons();
        ImageView tagged = new ImageView(app);
        ImageView retagged = new ImageView(app);
        tagged.setTag(1);
        retagged.setTag(0);
        // Each load runs on the loader's thread; joining lets it finish and post its result before
        // the main looper is idled.
        loader.load(1, new SoftImageTarget(tagged, 1));
        loader.loaderThread.join(10000);
        loader.load(0, new SoftImageTarget(retagged, 0));
        loader.loaderThread.join(10000);
        // Retagged before the main looper delivers the late result.
        retagged.setTag(1);
        // Idling delivers both results. tagged still carries tag 1, so it gets the icon and its
        // tag is cleared. retagged now carries 1 instead of the 0 it was loaded for, so it is left
        // empty.
        shadowOf(getMainLooper()).idle();
        // activity_icons[1] is ic_photos_icon, a solid 0x43A047.
        assertEquals(0xFF43A047, bitmapOf(tagged).getPixel(0, 0));
        assertNull(tagged.getTag());
        assertNull(retagged.getDrawable());
        // Both icons are cached even though only one was shown.
        assertTrue(cache.contains(0) && cache.contains(1));
        // A later request is served from the cache by a new loader thread.
        ImageView again = new ImageView(app);
        again.setTag(1);
        loader.load(1, new SoftImageTarget(again, 1));
        loader.loaderThread.join(10000);
        shadowOf(getMainLooper()).idle();
        assertEquals(0xFF43A047, bitmapOf(again).getPixel(0, 0));
    }

    @Test
    public void bitmapCacheEvictsLeastRecentlyUsedBySizeAndScalesLargeBitmaps() throws Exception {
        // Process-wide instance, so entries can persist between tests in the same JVM.
        BitmapCache shared = BitmapCache.getInstance();
        shared.putBitmap("big", Bitmap.createBitmap(3000, 10, Bitmap.Config.ARGB_8888));
        // A 3000 px wide bitmap is stored scaled to 1024 x 1024.
        assertEquals(1024, shared.getBitmap("big").getWidth());
        assertEquals(1024, shared.getBitmap("big").getHeight());
        Bitmap small = Bitmap.createBitmap(2047, 10, Bitmap.Config.ARGB_8888);
        shared.putBitmap("small", small);
        // A 2047 px wide bitmap is kept as the same instance, not copied or scaled.
        assertSame(small, shared.getBitmap("small"));

        // 64 KB holds four 64 x 64 ARGB bitmaps of 16 KB.
        Constructor<BitmapCache> sized = BitmapCache.class.getDeclaredConstructor(int.class);
        sized.setAccessible(true);
        // The argument is the budget in KB, here 64.
        BitmapCache cache = sized.newInstance(64);
        for (String key : new String[] {"a", "b", "c", "d"}) {
            cache.putBitmap(key, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        // Reading "a" makes it most recently used, leaving "b" as the eldest entry.
        assertNotNull(cache.getBitmap("a"));
        // A fifth 16 KB bitmap would take the total to 80 KB, so the eldest, "b", is evicted.
        cache.putBitmap("e", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertNull(cache.getBitmap("b"));
        for (String key : new String[] {"a", "c", "d", "e"}) {
            assertNotNull(key, cache.getBitmap(key));
        }
    }
}
