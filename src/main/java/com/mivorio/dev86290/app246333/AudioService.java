/*
 * Plays a Playlist on one reused MediaPlayer and reports state, position, track changes and errors
 * through broadcasts limited to this package. play() chooses the source: a cached copy from the
 * bound cache service, the remote URL, or the item's path. It resets the player through
 * closePlayback and prepares it asynchronously. onPrepared starts local sources at once but hands
 * streams to AudioLoadListener. Once a stream plays, chained session and track lookups run on the
 * main-thread handler alongside the one-second position updates. Audio focus changes lower the
 * volume or pause, and a focus pause resumes when focus returns.
 */
package com.mivorio.dev86290.app246333;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist with one MediaPlayer: a remote track from the cache service's
 * file when it is cached, else streamed from its URL after the server says it is online; a local,
 * prebuffered or temp file from its path. State, position, track changes, now-playing text and
 * errors are broadcast. While a stream plays its now-playing text is looked up from its server.
 */
public class AudioService
        extends
        Service
        implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        AudioFocusCallback
{
    /**
     * The three ACTION values are the commands onStartCommand understands; other actions are
     * ignored.
     */
    static final String ACTION_PLAY = "com.mivorio.dev86290.app246333.audio.action.PLAY"; //$NON-NLS-1$
    static final String ACTION_PAUSE = "com.mivorio.dev86290.app246333.audio.action.PAUSE"; //$NON-NLS-1$
    static final String ACTION_STOP = "com.mivorio.dev86290.app246333.audio.action.STOP"; //$NON-NLS-1$
    /**
     * AudioServiceReceiver matches these broadcast and extra names as literal strings, so renaming
     * one here breaks it there.
     */
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app246333.broadcast.STATE_CHANGED"; //$NON-NLS-1$
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app246333.broadcast.NOW_PLAYING_TEXT_CHANGED"; //$NON-NLS-1$
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app246333.broadcast.POSITION_CHANGED"; //$NON-NLS-1$
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app246333.broadcast.TRACK_CHANGED"; //$NON-NLS-1$
    static final String BROADCAST_ERROR = "com.mivorio.dev86290.app246333.broadcast.ERROR"; //$NON-NLS-1$
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app246333.extra.TRACK_INDEX"; //$NON-NLS-1$
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app246333.extra.SEEK_TO"; //$NON-NLS-1$
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app246333.extra.PLAYER_TYPE"; //$NON-NLS-1$
    static final String EXTRA_STATE = "com.mivorio.dev86290.app246333.extra.STATE"; //$NON-NLS-1$
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app246333.extra.CURRENT_ITEM"; //$NON-NLS-1$
    static final String EXTRA_FILE = "com.mivorio.dev86290.app246333.extra.FILE"; //$NON-NLS-1$
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app246333.extra.SEEK_POSITION"; //$NON-NLS-1$
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev86290.app246333.extra.NOW_PLAYING_TEXT"; //$NON-NLS-1$
    static final String EXTRA_MESSAGE = "com.mivorio.dev86290.app246333.extra.MESSAGE"; //$NON-NLS-1$

    // Delays in ms between now-playing lookups; the track lookup delay is raised to at least 10 s
    // and the retry delay capped at 1 min by TrackLookupListener.
    static final long SESSION_LOOKUP_DELAY_CONNECTED = 30000L;
    static final long SESSION_LOOKUP_DELAY_DISCONNECTED = 120000L;
    static final long TRACK_LOOKUP_DELAY_CONNECTED = 5000L;
    static final long TRACK_LOOKUP_DELAY_DISCONNECTED = 30000L;
    static final long TRACK_RETRY_DELAY_CONNECTED = 15000L;
    static final long TRACK_RETRY_DELAY_DISCONNECTED = 120000L;
    // Track lookups in a row that may find no artist before they stop.
    static final int MAX_TRACK_LOOKUPS_CONNECTED = 3;
    static final int MAX_TRACK_LOOKUPS_DISCONNECTED = 1;

    /**
     * Milliseconds a single stream track lookup may take, passed to each StreamMetadataTask.
     */
    private static final long TRACK_LOOKUP_TIMEOUT = 10000L;
    /**
     * Position broadcasts repeat every 1000 ms while playing.
     */
    private static final long UPDATE_INTERVAL = 1000L;
    /**
     * Volume for both channels while another app holds focus but allows ducking; otherwise it is
     * 1.0.
     */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Main looper, so position updates and scheduled lookups run on the same thread as the
     * service's lifecycle calls.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable progressUpdater = new UpdateRunnable(this);
    private final IBinder binder = new AudioServiceBinder();
    private final ServiceConnection cacheConnection = new AudioServiceConnection(this);

    /**
     * Created once in onCreate and reset for each new source; released only in onDestroy.
     */
    MediaPlayer playbackController;
    AudioFocusHelper focusHelper;
    AudioCacheService audioCacheService;
    /**
     * Checked before every use of audioCacheService here.
     */
    boolean cacheServiceBound;
    boolean destroyed;

    private Playlist playlist;
    /**
     * -1 until a playlist or play request chooses a track.
     */
    private int currentTrackIndex = -1;
    AudioItem currentItem;
    private String nowPlaying = ""; //$NON-NLS-1$
    private PlayerState state = PlayerState.Stopped;
    /**
     * Kept from the last PLAY command and echoed in each state broadcast; the receiver applies a
     * state only for type 2.
     */
    private int playerType;
    private boolean active;
    /**
     * True from onPrepared until closePlayback; duration, position and seekTo depend on it.
     */
    private boolean prepared;
    private boolean streaming;
    private boolean playingLocalFile;
    /**
     * Milliseconds to seek to once prepared; 0 means start from the beginning.
     */
    private int seekPosition;
    private AudioFocus focus = AudioFocus.NoFocusNoDuck;
    /**
     * Set only when a focus loss paused playback, so that onFocusGained resumes only that pause
     * and not one the user chose.
     */
    private boolean pausedForFocus;

    private ShoutcastInfoTask infoRequest;
    SessionTask sessionRequest;
    private Runnable sessionLookup;
    private StreamMetadataTask trackRequest;
    private Runnable trackLookup;
    /**
     * Counts track lookups for the current stream; play, reset and a successful lookup set it back
     * to 0.
     */
    int trackLookupAttempts;
    private MetadataExtractTask tagRequest;
    private AssetFileDescriptor tagSource;

    /** Hands the bound client this service. */
    public final class AudioServiceBinder
            extends
            Binder
    {
        public AudioService getService()
        {
            return AudioService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.playbackController = new MediaPlayer();
        this.playbackController.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.playbackController.setOnPreparedListener(this);
        this.playbackController.setOnCompletionListener(this);
        this.playbackController.setOnErrorListener(this);
        this.focusHelper = new AudioFocusHelper(this, this);
        // Binds the cache service by action within this package, creating it if needed;
        // AudioServiceConnection handles the connection.
        Intent intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.START").setPackage(getPackageName()); //$NON-NLS-1$
        bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // A started service with nothing to play has no reason to stay once no client is bound.
        if (this.state == PlayerState.Stopped)
        {
            stopSelf();
        }
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent or unknown action does nothing, but the start still gets START_NOT_STICKY.
        String action = (intent != null) ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action))
        {
            // Missing extras keep the last player type and the current track index and start from
            // position 0.
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, this.currentTrackIndex), intent.getIntExtra(EXTRA_SEEK_TO, 0));
        }
        else if (ACTION_PAUSE.equals(action))
        {
            pause();
        }
        else if (ACTION_STOP.equals(action))
        {
            stop();
        }
        // After the system kills the service it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // stop runs closePlayback, which resets the player, so it must come before destroyed is
        // set and the player is released; later closePlayback calls then skip the reset.
        stop();
        this.destroyed = true;
        this.playbackController.release();
        if (this.cacheServiceBound)
        {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        super.onDestroy();
    }

    /**
     * A different playlist stops what is playing; the same playlist (by id) is taken over with the
     * current index.
     */
    public void setPlaylist(Playlist newPlaylist)
    {
        if (newPlaylist == null)
        {
            return;
        }
        // A new playlist stops playback and takes its own current track, with an empty built item
        // standing in when it has none, so currentItem is set after this branch.
        if (!newPlaylist.isSamePlaylist(this.playlist))
        {
            stop();
            this.currentTrackIndex = newPlaylist.getCurrentIndex();
            AudioItem item = newPlaylist.getCurrentItem();
            this.currentItem = (item != null) ? item : new AudioItemBuilder().build();
        }
        else if (newPlaylist.isValidIndex(this.currentTrackIndex))
        {
            // The same playlist arriving anew is moved to the track the service holds, so screens
            // reading it see what plays.
            newPlaylist.setCurrentIndex(this.currentTrackIndex);
        }
        this.playlist = newPlaylist;
    }

    public Playlist getPlaylist()
    {
        return this.playlist;
    }

    /** Gives the stream of the next play request the full number of now-playing lookups. */
    public void reset()
    {
        this.trackLookupAttempts = 0;
    }

    /** While active, the next track of the playlist follows when one ends. */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public AudioItem getCurrentItem()
    {
        return this.currentItem;
    }

    public int getCurrentTrackIndex()
    {
        return this.currentTrackIndex;
    }

    public PlayerState getState()
    {
        return this.state;
    }

    public boolean isPlaying()
    {
        return this.state == PlayerState.Playing;
    }

    public boolean isPaused()
    {
        return this.state == PlayerState.Paused;
    }

    public boolean isPrepared()
    {
        return this.prepared;
    }

    public boolean isStreaming()
    {
        return this.streaming;
    }

    public boolean isPlayingLocalFile()
    {
        return this.playingLocalFile;
    }

    /** In ms; 0 until prepared. */
    public int getDuration()
    {
        return this.prepared ? this.playbackController.getDuration() : 0;
    }

    /** In ms; 0 until prepared. */
    public int getCurrentPosition()
    {
        return this.prepared ? this.playbackController.getCurrentPosition() : 0;
    }

    /** In ms; before the player is prepared the position is kept for the start. */
    public void seekTo(int position)
    {
        if (this.prepared)
        {
            this.playbackController.seekTo(position);
        }
        else
        {
            this.seekPosition = position;
        }
    }

    /**
     * The paused track resumes; the track that is playing or preparing goes on; any other starts
     * from position (ms).
     */
    void play(int index, int position)
    {
        // With no playlist, or no item at the index, an error is shown and playback stops.
        AudioItem item = (this.playlist != null) ? this.playlist.getAt(index) : null;
        if (item == null)
        {
            showError(getString(R.string.error_accessing_audio_file));
            return;
        }
        // Example: a second play of the track that is Preparing or Playing returns here with no
        // change, and only Paused resumes.
        if (index == this.currentTrackIndex && this.state != PlayerState.Stopped)
        {
            if (this.state == PlayerState.Paused)
            {
                resume();
            }
            return;
        }
        if (index != this.currentTrackIndex)
        {
            // The track the player leaves gets the status a stop gives it.
            if (this.cacheServiceBound && (this.state != PlayerState.Stopped))
            {
                this.audioCacheService.setStatus(this.currentItem.getURI(), CacheStatus.STOPPED);
            }
            this.currentTrackIndex = index;
            this.playlist.setCurrentIndex(index);
            Intent intent = newBroadcast(BROADCAST_TRACK_CHANGED);
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            sendBroadcast(intent);
        }
        this.currentItem = item;
        // The now-playing text starts from the item's own tags; it is stored but not broadcast
        // here.
        updateNowPlaying(buildNowPlaying());
        // The player must be reset before setDataSource, and any lookups or tag reads for the
        // previous track are ended here too.
        closePlayback();
        this.trackLookupAttempts = 0;

        String uri = item.getURI();
        String source = uri;
        this.streaming = false;
        // Example: a cached remote item plays from the cache store's path and counts as a local
        // file; an uncached one streams from its URL.
        if (item.isBufferable())
        {
            if (this.cacheServiceBound && this.audioCacheService.isCached(uri))
            {
                source = this.audioCacheService.cacheStore.getPath(uri);
            }
            else
            {
                this.streaming = true;
            }
        }
        this.playingLocalFile = !this.streaming;
        // The caller's position replaces any value an earlier seekTo stored.
        this.seekPosition = position;
        try
        {
            this.playbackController.setDataSource(source);
        }
        catch (IOException e)
        {
            showError(getString(R.string.error_accessing_audio_file));
            return;
        }
        catch (RuntimeException e)
        {
            showError(getString(R.string.error_accessing_audio_file));
            return;
        }
        // Broadcast before prepareAsync, so the receiver can show buffering for an uncached stream
        // while preparing.
        setState(PlayerState.Preparing);
        this.playbackController.prepareAsync();
        if (item.isPrebuffered())
        {
            // Tags of a prebuffered file are read from its path in the background while the player
            // prepares.
            readTags(new File(uri));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        this.prepared = true;
        // The stored position is applied before start, so playback begins there.
        if (this.seekPosition > 0)
        {
            mp.seekTo(this.seekPosition);
        }
        // Playback goes on whether or not focus was granted; only the volume follows the focus
        // state.
        requestFocus();
        if (this.streaming)
        {
            // AudioLoadListener starts the stream once its server answers online.
            this.infoRequest = new ShoutcastInfoTask(new AudioLoadListener(this));
            this.infoRequest.execute(this.currentItem.getURI());
        }
        else
        {
            // The first position broadcast comes 100 ms after starting, then update repeats it
            // each second.
            this.handler.postDelayed(this.progressUpdater, 100);
            mp.start();
            onPlaybackStarted();
        }
    }

    /** Called once the player has started or resumed. */
    void onPlaybackStarted()
    {
        setState(PlayerState.Playing);
        if (this.streaming)
        {
            // Only streams look up now-playing text, starting with a session lookup on the
            // stream's URL.
            lookupSession(this.currentItem.getURI());
        }
    }

    private void resume()
    {
        requestFocus();
        this.handler.postDelayed(this.progressUpdater, 100);
        this.playbackController.start();
        onPlaybackStarted();
    }

    void pause()
    {
        // Cleared before pausing; onFocusLost sets it after calling pause, so this order decides
        // whether a pause was caused by focus.
        this.pausedForFocus = false;
        // Preparing, Paused or Stopped states are left as they are.
        if (this.state == PlayerState.Playing)
        {
            this.playbackController.pause();
            this.handler.removeCallbacks(this.progressUpdater);
            cancelSessionLookup();
            cancelTrackLookup();
            setState(PlayerState.Paused);
        }
    }

    void stop()
    {
        this.pausedForFocus = false;
        closePlayback();
        this.focusHelper.abandonFocus();
        this.focus = AudioFocus.NoFocusNoDuck;
        // Avoids a second Stopped broadcast and a second cache status write.
        if (this.state != PlayerState.Stopped)
        {
            setState(PlayerState.Stopped);
        }
    }

    /** Ends the player's current source and every lookup that belongs to it. */
    private void closePlayback()
    {
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.infoRequest != null)
        {
            this.infoRequest.cancel(true);
            this.infoRequest = null;
        }
        cancelSessionLookup();
        // cancelSessionLookup keeps the request, so it is dropped here to leave no task tied to
        // the old track.
        this.sessionRequest = null;
        cancelTrackLookup();
        if (this.tagRequest != null)
        {
            this.tagRequest.cancel(true);
        }
        // Closes the tag file descriptor even when the tag task was cancelled before its callback
        // ran.
        onLocalMetadataLoaded();
        // After onDestroy has begun, the player may already be released, so it is not reset again.
        if (!this.destroyed)
        {
            this.playbackController.reset();
        }
        this.prepared = false;
        this.streaming = false;
        this.playingLocalFile = false;
    }

    /** Stops playback and broadcasts ERROR with the message. */
    void showError(String message)
    {
        stop();
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendBroadcast(intent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        showError(getString(R.string.error_playing_audio));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Example: at index 1 of a three-track playlist while active, track 2 plays from 0; at
        // index 2, or when inactive, playback stops.
        if (this.active && (this.playlist != null) && this.playlist.isValidIndex(this.currentTrackIndex + 1))
        {
            play(this.currentTrackIndex + 1, 0);
        }
        else
        {
            stop();
        }
    }

    /** Broadcasts the position and runs again in a second while playing. */
    void update()
    {
        // The loop ends itself: once the player is not prepared or not Playing, no further update
        // is posted.
        if (this.prepared && (this.state == PlayerState.Playing))
        {
            Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
            intent.putExtra(EXTRA_FILE, this.currentItem.getURI());
            intent.putExtra(EXTRA_SEEK_POSITION, this.playbackController.getCurrentPosition());
            sendBroadcast(intent);
            this.handler.postDelayed(this.progressUpdater, UPDATE_INTERVAL);
        }
    }

    private void requestFocus()
    {
        // If focus is refused, the focus field keeps its previous value.
        if (this.focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
        {
            this.focus = AudioFocus.Focused;
        }
        applyVolume();
    }

    private void applyVolume()
    {
        // Only a duckable focus loss lowers the volume; any other state plays at full volume.
        float volume = (this.focus == AudioFocus.NoFocusCanDuck) ? DUCK_VOLUME : 1.0f;
        this.playbackController.setVolume(volume, volume);
    }

    @Override
    public void onFocusGained()
    {
        this.focus = AudioFocus.Focused;
        applyVolume();
        // Resumes only a pause caused by focus loss and only while still Paused; the flag is
        // cleared either way.
        if (this.pausedForFocus && (this.state == PlayerState.Paused))
        {
            resume();
        }
        this.pausedForFocus = false;
    }

    @Override
    public void onFocusLost(boolean canDuck)
    {
        this.focus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // A duckable loss only lowers the volume, while a full loss pauses a playing track and
        // marks the pause as caused by focus.
        if (canDuck)
        {
            applyVolume();
        }
        else if (this.state == PlayerState.Playing)
        {
            pause();
            this.pausedForFocus = true;
        }
    }

    /** "artist - title", or whichever of the two is not empty. */
    String buildNowPlaying()
    {
        // Example: artist "A" and title "B" give "A - B"; an empty artist gives the title; both
        // null give an empty string.
        String artist = this.currentItem.getArtist();
        String title = this.currentItem.getTitle();
        if ((artist == null) || (artist.length() == 0))
        {
            return (title != null) ? title : ""; //$NON-NLS-1$
        }
        if ((title == null) || (title.length() == 0))
        {
            return artist;
        }
        return artist + " - " + title; //$NON-NLS-1$
    }

    /**
     * Only stores the text; notifyItemChanged broadcasts it.
     */
    void updateNowPlaying(String text)
    {
        this.nowPlaying = text;
    }

    /** Broadcasts NOW_PLAYING_TEXT_CHANGED with the text and the rebuilt current item. */
    void notifyItemChanged()
    {
        Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, this.nowPlaying);
        intent.putExtra(EXTRA_CURRENT_ITEM, this.currentItem);
        sendBroadcast(intent);
    }

    private void readTags(File file)
    {
        try
        {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The descriptor covers the whole file from offset 0; it stays open in tagSource until
            // onLocalMetadataLoaded closes it.
            this.tagSource = new AssetFileDescriptor(descriptor, 0, file.length());
            this.tagRequest = new MetadataExtractTask(new MetadataCallback(this));
            // The array is cast to Object[] so it is passed as the varargs array itself.
            this.tagRequest.execute((Object[]) new AssetFileDescriptor[] { this.tagSource });
        }
        catch (IOException e)
        {
            // The item keeps the tags the playlist gave it.
        }
    }

    void onLocalMetadataLoaded()
    {
        this.tagRequest = null;
        if (this.tagSource != null)
        {
            try
            {
                this.tagSource.close();
            }
            catch (IOException e)
            {
                // Nothing more to release.
            }
            this.tagSource = null;
        }
    }

    void lookupSession(String url)
    {
        cancelSessionLookup();
        // Each lookup is a new task reporting to PlaylistCallback; any earlier one is cancelled
        // first.
        this.sessionRequest = new SessionTask(new PlaylistCallback(this), url);
        this.sessionRequest.execute();
    }

    void scheduleSessionLookup(String url, long delay)
    {
        this.handler.removeCallbacks(this.sessionLookup);
        // At most one session lookup is scheduled, since the previous runnable is removed first.
        this.sessionLookup = new LoadRunnable(this, url);
        this.handler.postDelayed(this.sessionLookup, delay);
    }

    /** Drops the scheduled and the running session lookup; sessionRequest keeps its URL. */
    void cancelSessionLookup()
    {
        this.handler.removeCallbacks(this.sessionLookup);
        this.sessionLookup = null;
        if (this.sessionRequest != null)
        {
            this.sessionRequest.cancel(true);
        }
    }

    void lookupTrack(String url)
    {
        cancelTrackLookup();
        this.trackRequest = new StreamMetadataTask(new TrackLookupListener(this), TRACK_LOOKUP_TIMEOUT);
        this.trackRequest.execute((Object[]) new String[] { url });
    }

    void scheduleTrackLookup(String url, long delay)
    {
        this.handler.removeCallbacks(this.trackLookup);
        // Like session lookups, only one track lookup is scheduled at a time.
        this.trackLookup = new RefreshRunnable(this, url);
        this.handler.postDelayed(this.trackLookup, delay);
    }

    /** Drops the scheduled and the running track lookup. */
    void cancelTrackLookup()
    {
        this.handler.removeCallbacks(this.trackLookup);
        this.trackLookup = null;
        if (this.trackRequest != null)
        {
            // The listener is detached before the task is cancelled and dropped, and a new lookup
            // may then start.
            this.trackRequest.clearListener();
            this.trackRequest.cancel(true);
            this.trackRequest = null;
        }
    }

    /** A lookup that found an artist starts the count of failed lookups again. */
    void onTrackLookupSucceeded()
    {
        this.trackLookupAttempts = 0;
    }

    void onTrackLookupFinished()
    {
        // Clears the finished task so cancelTrackLookup has nothing left to cancel.
        this.trackRequest = null;
    }

    private void setState(PlayerState newState)
    {
        this.state = newState;
        // The cache keeps the play status of each file, which the screens show while it plays.
        if (this.cacheServiceBound && (this.currentItem != null) && ((newState == PlayerState.Playing) || (newState == PlayerState.Stopped)))
        {
            // Example: Playing a stream writes STREAMING, Playing a cached or local file writes
            // PLAYING, and Stopped writes STOPPED.
            this.audioCacheService.setStatus(this.currentItem.getURI(), (newState == PlayerState.Stopped) ? CacheStatus.STOPPED : (this.streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING));
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        // The player type and current item let receivers check whether the state belongs to their
        // own track.
        intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, this.currentItem);
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action)
    {
        Intent intent = new Intent(action);
        // The default category and this package's name keep the broadcasts within this app's
        // receivers.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }
}
