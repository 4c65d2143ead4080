/*
 * Mutable holder for a CacheItem's position, status, cached flag and path, with path starting
 * empty. It can be seeded from an existing item to produce a modified copy, and build() passes the
 * builder itself to CacheItem's constructor.
 */
package com.mivorio.dev86290.app246333;

public final class CacheItemBuilder {
    int position;
    CacheStatus status;
    boolean cached;
    String path = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(CacheItem item) {
        this.position = item.position;
        this.status = item.status;
        this.cached = item.cached;
        this.path = item.path;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
