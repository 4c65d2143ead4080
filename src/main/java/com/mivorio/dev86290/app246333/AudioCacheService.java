/*
 * Runs the download cache as both a started and a bound service. onCreate registers a receiver for
 * FileDownloader's broadcasts and restores the saved map, or starts an empty one. That receiver
 * and the public methods all write into the shared AudioCacheStore, and handleStateChange turns
 * download states into statuses and outgoing broadcasts. The started commands DOWNLOAD, DELETE and
 * SAVE_CACHE call download, delete and saveCache, and bound clients reach the same methods through
 * the binder. Action and extra names are built from the three prefixes below, and receivers must
 * spell them the same way.
 */
package com.mivorio.dev86290.app246333;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Keeps a status, a playback position and a downloaded file per URI, downloads files with
 * FileDownloader and saves the cache to an app-private file, which is read back on create. Status
 * changes are broadcast as STATUS_CHANGE; download results as DOWNLOADING, DOWNLOADED,
 * ALREADY_IN_CACHE, CANCELLED, DELETED and ERROR, each naming the URI in FROM_URI.
 */
public class AudioCacheService extends Service
{
    private static final String TAG = "AudioCacheService";

    /** The file the Episode saves the cache to; it is loaded when the service is created. */
    static final String CACHE_FILENAME = "Podcast4000_cache.dat";

    /**
     * These are the prefixes for incoming actions, outgoing broadcast actions and extra keys. A
     * suffix such as DOWNLOADED is appended to form the full name.
     */
    private static final String ACTION = "com.mivorio.dev86290.app246333.AudioCache.action.";
    private static final String BROADCAST = "com.mivorio.dev86290.app246333.AudioCache.broadcast.";
    private static final String EXTRA = "com.mivorio.dev86290.app246333.extra.";

    /**
     * The store is assigned only in onCreate. Every status, position, path and cached flag is read
     * and written through it.
     */
    AudioCacheStore cacheStore;

    CacheListener listener;

    private FileDownloader downloader;

    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Each binding client gets this binder, and CacheServiceBinder.getService hands the client
     * this service.
     */
    private final CacheServiceBinder binder = new CacheServiceBinder(this);

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.downloader = new FileDownloader(this);
        this.loaderReceiver = new AudioCacheLoaderReceiver(this);
        // The filter covers the downloader's progress, finish, cancel and error broadcasts.
        // onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        filter.addAction(FileDownloader.BROADCAST_DOWNLOADED);
        filter.addAction(FileDownloader.BROADCAST_CANCELLED);
        filter.addAction(FileDownloader.BROADCAST_ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.loaderReceiver, filter);

        // A restored cache is announced with LOADED and the file name, so a screen waiting for it
        // can refresh. A missing or unreadable file gives an empty map named after the cache file.
        // The two branches register different listener types: one built over the receiver, one
        // over the service.
        AudioCacheMap saved = readCache(CACHE_FILENAME);
        if (saved != null)
        {
            this.cacheStore = new AudioCacheStore(saved);
            this.cacheStore.addListener(new AudioCacheLoaderListener(this.loaderReceiver));
            sendBroadcast(newBroadcast("LOADED").putExtra(EXTRA + "FILENAME", CACHE_FILENAME));
        }
        else
        {
            this.cacheStore = new AudioCacheStore(new AudioCacheMap(CACHE_FILENAME));
            this.cacheStore.addListener(new AudioCacheServiceListener(this));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or an unknown action runs nothing.
        String action = intent != null ? intent.getAction() : null;
        if ((ACTION + "DOWNLOAD").equals(action))
        {
            // Started downloads never overwrite a cached file. AUTOPLAY is passed along to the
            // later DOWNLOADED or ALREADY_IN_CACHE broadcast.
            download(intent.getStringExtra(EXTRA + "FROM_URI"), false, intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        }
        else
            if ((ACTION + "DELETE").equals(action))
            {
                delete(intent.getStringExtra(EXTRA + "FROM_URI"));
            }
            else
                if (((ACTION + "SAVE_CACHE").equals(action)) && (intent.getStringExtra(EXTRA + "FILENAME") != null))
                {
                    // A SAVE_CACHE command without a FILENAME extra does nothing.
                    saveCache(intent.getStringExtra(EXTRA + "FILENAME"));
                }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(this.loaderReceiver);
        // The cache is not saved here. It is saved only by a SAVE_CACHE command or a direct
        // saveCache call.
        this.downloader.shutdown();
        super.onDestroy();
    }

    public CacheStatus getStatus(String uri)
    {
        CacheItem item = this.cacheStore.getItem(uri);
        // A URI with no item reads as NONE.
        return item != null ? item.status : CacheStatus.NONE;
    }

    /** True when the URI's file was downloaded and is still there. */
    public boolean isCached(String uri)
    {
        CacheItem item = this.cacheStore.getItem(uri);
        // If the file was removed outside the app, this returns false even though the item's
        // cached flag is still true.
        return (item != null) && (item.cached) && (FileUtils.fileExists(item.path));
    }

    public int getPosition(String uri)
    {
        // The position is the item's int state, and it is 0 for a URI with no item.
        return this.cacheStore.getState(uri);
    }

    public void setPosition(String uri, int position)
    {
        this.cacheStore.setStateInt(uri, position);
    }

    public void setStatus(String uri, CacheStatus status)
    {
        // The status is stored first. STATUS_CHANGE then carries the URI in FILE and the enum
        // constant's name in STATUS, which the screen's receiver turns back into a CacheStatus
        // with valueOf.
        this.cacheStore.setStatus(uri, status);
        Intent intent = newBroadcast("STATUS_CHANGE");
        intent.putExtra(EXTRA + "FILE", uri);
        intent.putExtra(EXTRA + "STATUS", status.name());
        sendBroadcast(intent);
    }

    public void setPositionAndStatus(String uri, int position, CacheStatus status)
    {
        // The position is written before the status, so anything reacting to STATUS_CHANGE already
        // reads the new position.
        setPosition(uri, position);
        setStatus(uri, status);
    }

    /**
     * Queues the URI for download to external storage unless its file is cached already (then
     * ALREADY_IN_CACHE is sent, unless overwrite is set) or it is queued or downloading already.
     * Returns false when there is no URI or no external storage to write to.
     */
    public boolean download(String uri, boolean overwrite, boolean autoplay)
    {
        if ((uri == null) || (uri.length() == 0))
        {
            return false;
        }
        // With overwrite set, this check is skipped and the file is downloaded again even when it
        // is present.
        if ((!overwrite) && (isCached(uri)))
        {
            sendBroadcast(newBroadcast("ALREADY_IN_CACHE").putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", autoplay));
            return true;
        }
        // This is null when external storage is unavailable, and then nothing is queued.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        if (dir == null)
        {
            return false;
        }
        String name = Uri.parse(uri).getLastPathSegment();
        name = Integer.toHexString(HashUtils.combineHash(17, uri)) + "_" + (name != null ? name.replaceAll("[^\\w.-]", "_") : "audio");
        File file = new File(dir, name);
        // The path and the QUEUED state are recorded only when the downloader accepts the URI. A
        // refused queue leaves the store unchanged and still returns true.
        if (this.downloader.queue(uri, file, autoplay))
        {
            // The path is stored before the state, so anything told of QUEUED can already read the
            // file path.
            this.cacheStore.setString(uri, file.getAbsolutePath());
            this.cacheStore.putItem(uri, CacheState.QUEUED);
        }
        return true;
    }

    public void cancelDownload(String uri)
    {
        this.downloader.cancel(uri);
    }

    public void delete(String uri)
    {
        CacheItem item = this.cacheStore.getItem(uri);
        // Only an item marked cached is deleted. For any other URI nothing happens and no
        // broadcast is sent.
        if ((item != null) && (item.cached))
        {
            File file = new File(item.path);
            FileDeleteListener callback = new FileDeleteCallback(this, uri, item.path);
            // A file that is already gone counts as deleted, so the callback gets false only when
            // File.delete fails. The item's cached flag and path are not changed here.
            callback.onDeleted((!file.exists()) || (file.delete()));
        }
    }

    /** Writes the cache's items (statuses, positions, files) to the app-private file. */
    public void saveCache(String filename)
    {
        Parcel parcel = Parcel.obtain();
        try
        {
            // The whole map is written, so every status, position, path and cached flag is saved.
            // The CacheState of each key is kept outside the map and is not saved.
            this.cacheStore.map.writeToParcel(parcel, 0);
            FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
            try
            {
                // The raw marshalled bytes are written, and readCache turns them back with
                // Parcel.unmarshall, so both sides depend on the same parcel layout.
                out.write(parcel.marshall());
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // A failed write is only logged, and the caller is not told.
            Log.w(TAG, "Unable to save cache: " + filename, e); //$NON-NLS-1$
        }
        finally
        {
            // The parcel is recycled on every path, including after a failed write.
            parcel.recycle();
        }
    }

    /**
     * Returns the saved cache, or null when there is none or it cannot be read. Downloads that
     * were queued or running when it was saved are gone, so those items go back to NONE.
     */
    private AudioCacheMap readCache(String filename)
    {
        File file = getFileStreamPath(filename);
        // When no file exists yet, as on first run, onCreate starts an empty cache.
        if (!file.exists())
        {
            return null;
        }
        AudioCacheMap map = null;
        Parcel parcel = Parcel.obtain();
        try
        {
            ByteArrayInputStream in = FileUtils.openFileStream(file.getPath(), 0);
            byte[] data = new byte[in.available()];
            in.read(data);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it is rewound before
            // CREATOR reads the name and items.
            parcel.setDataPosition(0);
            map = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        }
        catch (IOException | RuntimeException e)
        {
            // A damaged file that makes the read throw is treated like a missing one, and the
            // cache starts empty.
            Log.w(TAG, "Unable to read cache: " + filename, e); //$NON-NLS-1$
            return null;
        }
        finally
        {
            parcel.recycle();
        }
        // For example, an item saved as DOWNLOADING comes back as NONE with its position and path
        // kept, while an item saved as DOWNLOADED keeps that status.
        for (Map.Entry<String, CacheItem> entry : map.items.entrySet())
        {
            CacheStatus status = entry.getValue().status;
            if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING))
            {
                CacheItemBuilder builder = new CacheItemBuilder(entry.getValue());
                builder.status = CacheStatus.NONE;
                entry.setValue(builder.build());
            }
        }
        return map;
    }

    /** Sets the status that follows from a key's new download state. */
    final void handleStateChange(String key, CacheState state)
    {
        // Each state sets a status. QUEUED, READY and ERROR only set the status, while LOADING and
        // CANCELLED also send their own broadcasts. ERROR sends no broadcast here because the
        // ERROR broadcast with its message comes from reportError.
        switch (state)
        {
        case QUEUED:
            setStatus(key, CacheStatus.QUEUED);
            break;
        case LOADING:
            setStatus(key, CacheStatus.DOWNLOADING);
            sendBroadcast(newBroadcast("DOWNLOADING").putExtra(EXTRA + "FROM_URI", key));
            break;
        case READY:
            // READY becomes DOWNLOADED only when the item is marked cached and its file still
            // exists.
            setStatus(key, isCached(key) ? CacheStatus.DOWNLOADED : CacheStatus.READY);
            break;
        case CANCELLED:
            setStatus(key, CacheStatus.CANCELLED);
            sendBroadcast(newBroadcast("CANCELLED").putExtra(EXTRA + "FROM_URI", key));
            break;
        case ERROR:
            setStatus(key, CacheStatus.ERROR);
            break;
        }
    }

    final void onFileDeleted(String key, String path)
    {
        sendBroadcast(newBroadcast("DELETED").putExtra(EXTRA + "FROM_URI", key).putExtra(EXTRA + "FILE", path));
    }

    final void reportError(String key, String message)
    {
        sendBroadcast(newBroadcast("ERROR").putExtra(EXTRA + "FROM_URI", key).putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private static Intent newBroadcast(String name)
    {
        // Every outgoing broadcast is given the DEFAULT category as well as its action.
        Intent intent = new Intent(BROADCAST + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Applies FileDownloader's broadcasts to the cache store: the first progress marks the URI
     * LOADING, then DOWNLOADED marks its file cached and READY, CANCELLED and ERROR set those
     * states.
     */
    static final class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        final AudioCacheService service;

        AudioCacheLoaderReceiver(AudioCacheService service)
        {
            this.service = service;
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The downloader's extras use the same EXTRA prefix, and a broadcast without FROM_URI
            // is ignored.
            String uri = intent.getStringExtra(EXTRA + "FROM_URI");
            String action = intent.getAction();
            if (uri == null)
            {
                return;
            }
            CacheStore store = this.service.cacheStore;
            if (FileDownloader.BROADCAST_PROGRESS.equals(action))
            {
                // Progress arrives many times per download. Only an update that finds the URI not
                // already LOADING puts that state, so listeners are not told again on every later
                // update.
                if (!store.isLoading(uri))
                {
                    store.putItem(uri, CacheState.LOADING);
                }
            }
            else
                if (FileDownloader.BROADCAST_DOWNLOADED.equals(action))
                {
                    // The cached flag is set before READY is put, so anything told of READY finds
                    // the item cached. handleStateChange, for one, picks DOWNLOADED only when
                    // isCached is true.
                    store.setBoolean(uri, true);
                    store.putItem(uri, CacheState.READY);
                    // The AUTOPLAY flag from the downloader's broadcast is passed on, and it
                    // defaults to false.
                    this.service.sendBroadcast(newBroadcast("DOWNLOADED").putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
                }
                else
                    if (FileDownloader.BROADCAST_CANCELLED.equals(action))
                    {
                        store.putItem(uri, CacheState.CANCELLED);
                    }
                    else
                        if (FileDownloader.BROADCAST_ERROR.equals(action))
                        {
                            store.putItem(uri, CacheState.ERROR);
                            // The ERROR broadcast with the downloader's message goes out from
                            // here.
                            this.service.reportError(uri, intent.getStringExtra(EXTRA + "ERROR_MESSAGE"));
                        }
        }
    }
}
