// Stand-in for support-v4's obfuscated LruCache (android.support.v4.c.c): hands on to android.support.v4.util.LruCache.
package android.support.v4.c;

import android.support.v4.util.LruCache;

public class c {
    private final LruCache cache;

    public c(int maxSize) {
        cache = new LruCache(maxSize) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return b(value);
            }
        };
    }

    /** put */
    public final Object a(Object key, Object value) {
        return cache.put(key, value);
    }

    /** get */
    public final Object a(Object key) {
        return cache.get(key);
    }

    /** Size of an entry; 1 unless overridden. */
    protected int b(Object value) {
        return 1;
    }
}
