package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Singleton bitmap cache, sized in kilobytes.
 */
public class BitmapCache extends android.support.v4.c.c implements ImageLoader.ImageCache {
    private static BitmapCache instance = null;

    private BitmapCache() {
        // One quarter of the max heap, in KB; a 64 MB heap gives 16384.
        this((((int) (Runtime.getRuntime().maxMemory() / 1024L)) / 4) / 1);
    }

    private BitmapCache(int i) {
        super(i);
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * Entry size in KB: row bytes times height, divided by 1024.
     */
    @Override
    protected final int b(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public final void putBitmap(String str, Bitmap bitmap) {
        // The second scaleIfNecessary call finds nothing to do, since a scaled result is always
        // 1024x1024.
        Bitmap scaleIfNecessary = scaleIfNecessary(bitmap);
        if (scaleIfNecessary != null) {
            a((Object) str, (Object) scaleIfNecessary(scaleIfNecessary));
        }
    }

    public static Bitmap scaleIfNecessary(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        // Either side at 2048 or more triggers scaling; smaller bitmaps are returned as they are.
        if (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048) {
            new StringBuilder("scaleBitmapIfNecessary Bitmap too big!: ").append(bitmap).toString();
            // Forced to 1024x1024 regardless of aspect ratio; the original is kept if scaling
            // returns null.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (createScaledBitmap == null) {
                new StringBuilder("sizedBitmap == null: ").append(createScaledBitmap);
            } else {
                bitmap = createScaledBitmap;
            }
        }
        return bitmap;
    }

    @Override
    public final Bitmap getBitmap(String str) {
        return (Bitmap) a((Object) str);
    }

    /**
     * hasBitmap can be true while getBitmap returns null, so callers check both.
     */
    public abstract interface Store
    {
      public abstract Bitmap getBitmap( String paramString );

      public abstract void putBitmap( String paramString, Bitmap paramBitmap );

      public abstract boolean hasBitmap( String paramString );
    }
}
