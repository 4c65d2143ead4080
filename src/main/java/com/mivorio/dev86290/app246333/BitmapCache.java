/*
 * Process-wide LRU memory cache of decoded bitmaps keyed by URL, used as Volley's ImageLoader
 * image cache. Entry sizes are counted in kilobytes against a budget of a quarter of the VM's
 * maximum heap. Very large bitmaps are downscaled before they are stored. Store is a separate
 * interface for getting, putting and checking bitmaps by URL.
 */
package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapCache instance = null;

    private BitmapCache() {
        // The budget is in KB: with a 64 MB maximum heap, 65536 / 4 gives 16384 KB.
        this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4);
    }

    private BitmapCache(int maxSize) {
        super(maxSize);
    }

    public static BitmapCache getInstance() {
        // Creates the single instance lazily on the first call and returns the same one
        // afterwards.
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // Counted in KB so the unit matches the budget: a 100×100 ARGB_8888 bitmap is 400 × 100 =
        // 40000 bytes, which counts as 39, and a bitmap under 1 KB counts as 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        Bitmap scaled = scaleIfNecessary(bitmap);
        if (scaled != null) {
            put(url, scaled);
        }
    }

    public static Bitmap scaleIfNecessary(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        // A bitmap with either side at 2048 or more is scaled to exactly 1024×1024 without keeping
        // its aspect ratio, so 3000×1500 becomes 1024×1024; a 2047×2047 bitmap is kept as it is.
        if (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048) {
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (sizedBitmap != null) {
                bitmap = sizedBitmap;
            }
        }
        return bitmap;
    }

    @Override
    public final Bitmap getBitmap(String url) {
        return get(url);
    }

    public interface Store
    {
      Bitmap getBitmap( String url );

      void putBitmap( String url, Bitmap bitmap );

      boolean hasBitmap( String url );
    }
}
