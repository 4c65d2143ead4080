/*
 * Links AudioService to the cache service. On connect it stores the service obtained from the
 * binder and sets the bound flag; on disconnect it clears both, so after a disconnect the flag is
 * false and the reference is null.
 */
package com.mivorio.dev86290.app246333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        // The cast requires the binder to be a CacheServiceBinder; any other binder throws
        // ClassCastException here.
        this.service.audioCacheService = ((CacheServiceBinder) binder).getService();
        this.service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        this.service.cacheServiceBound = false;
        this.service.audioCacheService = null;
    }
}
