/*
 * Shows one episode from a playlist passed in the launching intent, and drives its playback and
 * caching through two bound services, the audio player and the audio cache. onStart reads the
 * playlist, shows the track, binds both services and registers three broadcast receivers; onStop
 * saves the cache, unbinds, unregisters and drops the looked-up seek bar and status views. The
 * receivers and service connections call back into package-visible fields and methods here, so
 * m_AudioService and m_AudioCache can be null at almost any time and most methods check them.
 * showTrack is the central redraw: it fills the text views, restores status and position from the
 * cache and mirrors the player's state. Actions reach the cache by direct calls when it is bound
 * and by started-service intents otherwise.
 */
package com.mivorio.dev86290.app246333;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4000_Episode extends SherlockActivity
{
  /**
   * File name the cache is saved under in onStop, whether through the bound service or a
   * SAVE_CACHE intent.
   */
  private static final String MAIN_CACHE_FILENAME = "Podcast4000_cache.dat";

  // Context menu items
  private static final int ITEM_ID_DOWNLOAD_AND_PLAY = 11;
  /**
   * Context menu item ids; addMenuItem uses them to avoid adding the same item twice and
   * onContextItemSelected switches on them.
   */
  private static final int ITEM_ID_DLOAD_ONLY = 12;
  private static final int ITEM_ID_CANCEL_QUEUED_DOWNLOAD = 13;
  private static final int ITEM_ID_STREAM = 14;
  private static final int ITEM_ID_PLAY = 15;
  private static final int ITEM_ID_PAUSE = 16;
  private static final int ITEM_ID_STOP_AUDIO = 17;
  private static final int ITEM_ID_REWIND = 18;
  private static final int ITEM_ID_DELETE = 19;

  // Dialogs
  private static final int DIALOG_PROGRESS_BUFFER = 1;
  // NavigationHelper shows About as dialog 0.
  private static final int DIALOG_ABOUT = 0;

  /**
   * Bundle key for the shown track index, written in onSaveInstanceState and read back in
   * onCreate.
   */
  private static final String EXTRA_CURRENT_TRACK = "Track";
  /**
   * Intent extra holding the Playlist parcel, read in onStart, onCreate and onNewIntent.
   */
  private static final String EXTRA_PLAYLIST = "PLAYLIST";
  /**
   * Intent extra holding the index of the track to show; -1 is used as its default when absent.
   */
  private static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";

  /**
   * Bound cache service, null until connected and set back to null in onStop, so every use here
   * checks it first.
   */
  AudioCacheService m_AudioCache;
  private ServiceConnection m_AudioCacheConnection = new AudioCacheServiceConnection(this);

  private ServiceConnection m_AudioConnection = new PlayerServiceConnection(this);
  /**
   * Bound flags say a connection is live; pending flags say bindService was called and onStop
   * still has to unbind even if the connection never arrived.
   */
  boolean m_boolCacheBound;
  private boolean m_boolCacheBindPending;
  boolean m_boolAudioBound;
  private boolean m_boolAudioBindPending;
  /**
   * Bound player service; null before connection and after onStop.
   */
  AudioService m_AudioService;

  /**
   * Playlist whose track m_intTrackIndex points into; null until read from an intent.
   */
  Playlist m_Playlist;

  final Handler m_Handler = new Handler();

  /**
   * Index of the track on screen; -1 means none is shown yet and makes getCurrentFile return an
   * empty string.
   */
  int m_intTrackIndex = -1;

  // Runnable used to update progress bar
  Runnable m_Progress = new ProgressUpdateRunnable(this);
  /**
   * Seek bar found on demand by getSeekBar, resetProgress and updateSeekBar, and cleared in
   * onStop; its range is in milliseconds.
   */
  SeekBar m_SeekBar;
  TextView m_CurrentTime;
  private TextView m_TotalTime;
  private TextView m_Status;
  ProgressBar m_DownloadProgress;

  /**
   * Position of this screen in the activity_classes resource array, found in onCreate; -1 when no
   * entry matches.
   */
  int m_intActivityIndex = -1;
  /**
   * When false, onCreateOptionsMenu removes the share item instead of building a share message.
   */
  private boolean m_boolShareEnabled = false;

  private PlayClickListener m_Play_OnClickListener = new PlayClickListener(this);
  private PauseClickListener m_Pause_OnClickListener = new PauseClickListener(this);

  /**
   * Timer whose running flag, handler, tick and interval fields startProgressTimer and
   * stopProgressTimer use directly.
   */
  private PeriodicTask m_ProgressTimer = new PeriodicTask(new ProgressTimerListener(this));

  boolean m_boolTempSeekChange;

  /**
   * Play mode loaded from preferences in each onStart and passed to playEpisode by the context
   * menu's play item.
   */
  PlayMode m_Mode = PlayMode.STREAM;

  private ImageView m_FrostingImage;

  private ImageButton m_PlayButton;
  private ImageButton m_PauseButton;
  private View m_topButtonsView;

  private MenuItem m_GotoTrackItem;
  private MenuItem m_DownloadItem;
  private MenuItem m_CancelDownloadItem;
  private MenuItem m_DeleteItem;

  private AudioServiceReceiver m_AudioServiceReceiver;
  private FileDownloaderReceiver m_FileDownloaderReceiver;
  private AudioCacheServiceReceiver m_AudioCacheReceiver;

  /**
   * Looks the seek bar up only once and keeps it in m_SeekBar; callers then use the field directly
   * after a non-null result.
   */
  final SeekBar getSeekBar()
  {
    if (m_SeekBar == null)
    {
      m_SeekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    return m_SeekBar;
  }

  /**
   * Returns the cache status for the URI, replacing NONE, or an unbound cache, with the default;
   * for example an uncached file with default PLAYING gives PLAYING, while a downloaded one keeps
   * DOWNLOADED.
   */
  final CacheStatus getCacheStatusOr(String strURI, CacheStatus defaultStatus)
  {
    CacheStatus result;
    if (m_AudioCache != null)
    {
      result = m_AudioCache.getStatus(strURI);
    }
    else
    {
      result = CacheStatus.NONE;
    }
    if (result == CacheStatus.NONE)
    {
      result = defaultStatus;
    }
    return result;
  }

  /**
   * Redraws the whole screen for the track at the index; an index with no item, or no playlist,
   * leaves everything as it was.
   */
  void showTrack(int intIndex)
  {
    if (m_Playlist != null)
    {
      AudioItem audioItem = m_Playlist.getAt(intIndex);
      if (audioItem != null)
      {
        // Set first, because getCurrentFile and the status, menu and seek bar helpers called below
        // all read the new index.
        m_intTrackIndex = intIndex;

        String strTitle = audioItem.getTitle();
        String strDate = "";
        if ((audioItem.getItemDate() != null) && (audioItem.getItemDate().length() > 0))
        {
          // A parsable date is shown relative to now at minute resolution; an unparsable one is
          // shown as its raw text.
          Date date = DateParser.parse(audioItem.getItemDate());
          Date dateNow = new Date();
          if (date != null)
          {
            strDate = DateUtils.getRelativeTimeSpanString(date.getTime(), dateNow.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
          }
          else
          {
            strDate = audioItem.getItemDate();
          }
        }
        String strDescription = audioItem.getDescription();
        String strArtist = "";

        TextView txtTrackTitle = (TextView)findViewById(R.id.title_text);
        if (txtTrackTitle != null)
        {
          txtTrackTitle.setText(strTitle);
        }

        int intTrack = m_intTrackIndex;
        TextView txtTrackNo = (TextView)findViewById(R.id.track_text);
        if ((intTrack != -1) && (m_Playlist != null))
        {
          // The track number is shown 1-based, so index 2 in a ten-item playlist passes 3 and 10
          // to the x_of_y string.
          String strTrackNo = getString(R.string.x_of_y, intTrack + 1, m_Playlist.size());
          if (txtTrackNo != null)
          {
            txtTrackNo.setText(strTrackNo);
            txtTrackNo.setVisibility(View.VISIBLE);
          }
        }
        else if (txtTrackNo != null)
        {
          txtTrackNo.setVisibility(View.GONE);
        }

        TextView txtTrackDate = (TextView)findViewById(R.id.date_text);
        if ((strDate != null) && (strDate.length() > 0))
        {
          if (txtTrackDate != null)
          {
            txtTrackDate.setText(strDate);
            txtTrackDate.setVisibility(View.VISIBLE);
          }
        }
        else if (txtTrackDate != null)
        {
          txtTrackDate.setVisibility(View.GONE);
        }

        TextView txtTrackDescription = (TextView)findViewById(R.id.description_text);
        if (txtTrackDescription != null)
        {
          if (strDescription != null)
          {
            txtTrackDescription.setText(strDescription);
          }
          else
          {
            // A missing description is replaced by a fixed string rather than leaving the previous
            // track's text.
            txtTrackDescription.setText(getString(R.string.no_description));
          }
        }

        TextView txtTrackArtistLabel = (TextView)findViewById(R.id.artist_heading);
        View viewTrackArtistLine = findViewById(R.id.artist_line);
        TextView txtTrackArtist = (TextView)findViewById(R.id.artist_text);
        if (strArtist.length() > 0)
        {
          if (txtTrackArtistLabel != null)
          {
            txtTrackArtistLabel.setVisibility(View.VISIBLE);
          }
          if (viewTrackArtistLine != null)
          {
            viewTrackArtistLine.setVisibility(View.VISIBLE);
          }
          if (txtTrackArtist != null)
          {
            txtTrackArtist.setText(strArtist);
            txtTrackArtist.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (txtTrackArtistLabel != null)
          {
            txtTrackArtistLabel.setVisibility(View.GONE);
          }
          if (viewTrackArtistLine != null)
          {
            viewTrackArtistLine.setVisibility(View.GONE);
          }
          if (txtTrackArtist != null)
          {
            txtTrackArtist.setVisibility(View.GONE);
          }
        }

        // Status and saved position come from the cache, so a track left part-way shows where it
        // stopped before any playback starts.
        updateStatusFor(audioItem.getURI());
        updateProgressFor(audioItem.getURI());

        // Duration is in seconds but the seek bar works in milliseconds, so 90 seconds sets a
        // maximum of 90000; a zero duration leaves the old maximum and total time.
        if (audioItem.getDurationSeconds() > 0)
        {
          setTotalTimeText(FormatUtils.formatSeconds(audioItem.getDurationSeconds()));
          if (getSeekBar() != null)
          {
            m_SeekBar.setMax(audioItem.getDurationSeconds() * 1000);
          }
        }
        
        updateGotoTrackItem();

        updateDownloadItems();

        // Applies the same per-state handling as the receiver's STATE_CHANGED branch, using the
        // player's current state instead of a broadcast.
        if (m_AudioService != null)
        {
          setPlayPauseVisible(m_AudioService.isPlaying());

          PlayerState playerState = m_AudioService.getState();
          if (playerState == PlayerState.Playing)
          {
            updateSeekBar();
            stopProgressTimer();
            setStatusState(getCacheStatusOr(getCurrentFile(), CacheStatus.PLAYING));
          }
          else
            if (playerState == PlayerState.Paused)
            {
              startProgressTimer();
              setStatusState(CacheStatus.PAUSED);
            }
            else
              if (playerState == PlayerState.Stopped)
              {
                resetProgress();
                stopProgressTimer();
                setStatusState(getCacheStatusOr(getCurrentFile(), CacheStatus.STOPPED));
              }
              else
                if (playerState == PlayerState.Preparing)
                {
                  stopProgressTimer();
                  if (m_Playlist != null)
                  {
                    AudioItem item = m_Playlist.getAt(m_intTrackIndex);
                    if ((item != null) && (item.isBufferable()))
                    {
                      if ((m_AudioCache == null) || (!m_AudioCache.isCached(item.getURI())))
                      {
                        setStatusMessage(getString(R.string.buffering));
                      }
                    }
                  }
                }
        }

        // Analytics
        StringBuilder sb = new StringBuilder();
        // Builds the analytics category, the word Podcast followed by this screen's title in
        // parentheses.
        sb.append("Podcast");
        sb.append(" (");
        sb.append(NavigationHelper.getActivityTitle(this, m_intActivityIndex));
        sb.append(")");
        Analytics.trackEvent(sb.toString(), "Show Track", strTitle);
      }
    }
  }
  /**
   * Starts the player service so it keeps running on its own, then binds once; when it is already
   * bound no new connection will arrive, so the seek bar is refreshed here instead.
   */
  void startAudioService(Intent intent)
  {
    startService(intent);
    if (!m_boolAudioBound)
    {
      m_boolAudioBindPending = true;
      bindService(intent, m_AudioConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }

  /**
   * Adds the item only if the menu does not already hold that id.
   */
  private static void addMenuItem(ContextMenu menu, int itemId, int intTitle)
  {
    if (menu.findItem(itemId) == null)
    {
      menu.add(ContextMenu.NONE, itemId, ContextMenu.NONE, intTitle);
    }
  }

  /** Used to set the status box on the screen.
   * @param state The state to show in the status box. */
  void setStatusState(CacheStatus state)
  {
    if (m_Status == null)
    {
      m_Status = (TextView)findViewById(R.id.status_text);
    }
    if (m_Status != null)
    {
      // Stopped and ready are shown as an empty status box; every other state shows its own text.
      if ((state == CacheStatus.STOPPED) || (state == CacheStatus.READY))
      {
        m_Status.setText("");
      }
      else
      {
        m_Status.setText(state.getText(this));
      }
    }
  }

  /** The method will check the status for the item and if it can be played it
   * will do so.  Otherwise if playing is possible then it will start playing
   * the item when it has been downloaded.
   *
   * @param mode The mode to play in. */
  void playEpisode(PlayMode mode)
  {
    // Nothing happens without a playlist, a valid index and an item at it.
    if (m_Playlist != null)
    {
      if (m_Playlist.isValidIndex(m_intTrackIndex))
      {
        if (m_AudioService != null)
        {
          // The bound player is handed this playlist, reset and made active before the play intent
          // is sent.
          m_AudioService.setPlaylist(m_Playlist);
          m_AudioService.reset();
          m_AudioService.setActive(true);
        }
        AudioItem item = m_Playlist.getAt(m_intTrackIndex);
        if (item != null)
        {
          Intent intent = null;

          // Prebuffered and temporary files are played at once, with no cache check.
          if (item.isPrebuffered() || item.isTempFile())
          {
            intent = new Intent("com.mivorio.dev86290.app246333.audio.action.PLAY").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev86290.app246333.extra.TRACK_INDEX", m_intTrackIndex);
            intent.putExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 2);
            // Playback starts from the seek bar's millisecond position, or 0 without a seek bar,
            // and that position is also stored in the cache so showTrack can restore it later.
            int intSeekTo = getSeekPosition();
            intent.putExtra("com.mivorio.dev86290.app246333.extra.SEEK_TO", intSeekTo);
            if (m_AudioCache != null)
            {
              m_AudioCache.setPosition(item.getURI(), intSeekTo);
            }
            setStatusState(CacheStatus.PLAYING);
            startAudioService(intent);
          }
          else if (!item.isLocalFile() && item.isBufferable())
          {
            if (m_AudioCache != null)
            {
              if (m_AudioCache.isCached(item.getURI()))
              {
                intent = new Intent("com.mivorio.dev86290.app246333.audio.action.PLAY").setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev86290.app246333.extra.TRACK_INDEX", m_intTrackIndex);
                intent.putExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 2);
                int intSeekTo = getSeekPosition();
                intent.putExtra("com.mivorio.dev86290.app246333.extra.SEEK_TO", intSeekTo);
                m_AudioCache.setPosition(item.getURI(), intSeekTo);
                // Shows STREAMING when the player is already streaming this same file, otherwise
                // PLAYING.
                if ((m_AudioService != null) && isCurrentFile(m_AudioService.getCurrentItem().getURI()) && m_AudioService.isStreaming())
                {
                  setStatusState(CacheStatus.STREAMING);
                }
                else
                {
                  setStatusState(CacheStatus.PLAYING);
                }
                startAudioService(intent);
              }
              else
              {
                if (mode == PlayMode.STREAM)
                {
                  intent = new Intent("com.mivorio.dev86290.app246333.audio.action.PLAY").setPackage(getPackageName());
                  intent.putExtra("com.mivorio.dev86290.app246333.extra.TRACK_INDEX", m_intTrackIndex);
                  intent.putExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 2);
                  int intSeekTo = getSeekPosition();
                  intent.putExtra("com.mivorio.dev86290.app246333.extra.SEEK_TO", intSeekTo);
                  m_AudioCache.setPosition(item.getURI(), intSeekTo);
                  // Dont show streaming if local equivalent is playing.
                  if ((m_AudioService != null) && isCurrentFile(m_AudioService.getCurrentItem().getURI()) && m_AudioService.isPlayingLocalFile())
                  {
                    setStatusState(CacheStatus.PLAYING);
                  }
                  else
                  {
                    setStatusState(CacheStatus.STREAMING);
                  }
                  startAudioService(intent);
                }
                else
                {
                  // canDownload refuses files already queued, downloading, downloaded or playing,
                  // so a repeat request does not queue a second download.
                  if (canDownload(item.getURI()))
                  {
                    String currentFile = item.getURI();
                    if ((currentFile != null) && (currentFile.length() > 0))
                    {
                      if (FileUtils.isExternalStorageMounted())
                      {
                        int intSeekTo = getSeekPosition();
                        m_AudioCache.setPosition(item.getURI(), intSeekTo);
                        if (!m_AudioCache.download(currentFile, false, true))
                        {
                          // download returning false means the request was not accepted and the
                          // user gets a long toast.
                          Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                        }
                      }
                      else
                      {
                        Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                      }
                    }
                  }
                }
              }
            }
            else
            {
              Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }
  /**
   * Shows exactly one of the play and pause buttons and points the shared button area's click at
   * the matching action: pause while playing, play otherwise.
   */
  void setPlayPauseVisible(boolean boolPlaying)
  {
    if (m_PlayButton == null)
    {
      m_PlayButton = (ImageButton)findViewById(R.id.play);
    }
    if (m_PauseButton == null)
    {
      m_PauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (m_topButtonsView == null)
    {
      m_topButtonsView = findViewById(R.id.buttons);
    }
    if (m_topButtonsView != null)
    {
      m_topButtonsView.setOnClickListener(boolPlaying ? m_Pause_OnClickListener : m_Play_OnClickListener);
    }
    if (m_PlayButton != null)
    {
      m_PlayButton.setVisibility(boolPlaying ? View.GONE : View.VISIBLE);
    }
    if (m_PauseButton != null)
    {
      m_PauseButton.setVisibility(boolPlaying ? View.VISIBLE : View.GONE);
    }
  }

  /** Works out whether a URI can be downloaded to cache or not based on the status.
   *
   * @param strURI The URI for the file.
   * @return True if it can be downloaded, else false. */
  private boolean canDownload(String strURI)
  {
    boolean boolDownloadable = false;
    if (m_AudioCache != null)
    {
      CacheStatus enumStatus = m_AudioCache.getStatus(strURI);
      // Every other status, including NONE, allows a download; with no bound cache the answer is
      // false.
      if ((enumStatus != CacheStatus.QUEUED) && (enumStatus != CacheStatus.DOWNLOADING) && (enumStatus != CacheStatus.DOWNLOADED) && (enumStatus != CacheStatus.PLAYING))
      {
        boolDownloadable = true;
      }
    }
    return boolDownloadable;
  }

  /** Returns true if the playlist is what is being played by the audio service.
   *
   * @return True if this is the same playlist being managed by the audio
   *         service, else false. */
  private boolean isServicePlayingPlaylist()
  {
    // True when the player holds this playlist, whatever track it is on.
    return (m_AudioService != null) && (m_Playlist != null) && (m_Playlist.isSamePlaylist(m_AudioService.getPlaylist()));
  }

  /** Works out whether a URI is queued for download or being downloaded,
   * based on its status.
   *
   * @param strURI The URI for the file.
   * @return True if it is queued or downloading, else false. */
  private boolean isQueuedOrDownloading(String strURI)
  {
    boolean boolQueued = false;
    if (m_AudioCache != null)
    {
      CacheStatus enumStatus = m_AudioCache.getStatus(strURI);
      if ((enumStatus == CacheStatus.QUEUED) || (enumStatus == CacheStatus.DOWNLOADING))
      {
        boolQueued = true;
      }
    }
    return boolQueued;
  }

  /** Checks to see if the playlist and track index for this page are the
   * current track for the audio service so that progress and status can be
   * shown for the correct content.
   *
   * @return True if this files are the current file in the audio service, else
   *         false. */
  private boolean isCurrentTrackActive()
  {
    // Like isServicePlayingPlaylist, but the player's current track must also be the one on
    // screen.
    return (m_AudioService != null) && (m_Playlist != null) && (m_Playlist.isSamePlaylist(m_AudioService.getPlaylist())) && (m_AudioService.getCurrentTrackIndex() == m_intTrackIndex);
  }

  /** Checks to see if the URI provided is the current URI in the audio player
   * based on the index in the playlist being shown.
   *
   * @param strURI The URI to see if it is the current item being shown.
   * @return True if currently being shown or audio service may be playing it,
   *         else false. */
  final boolean isCurrentFile(String strURI)
  {
    // Null and empty URIs never match, so with no track shown (getCurrentFile returns "") no
    // broadcast file is treated as current.
    return (strURI != null) && (strURI.length() > 0) && (strURI.equals(getCurrentFile()));
  }

  /** This method will pause the playback if the item being viewed is the same
   * track as the track being played in the audio service. */
  final void pausePlayback()
  {
    if ((m_AudioService != null) && (m_Playlist != null) && (isCurrentTrackActive()))
    {
      if (m_AudioCache != null)
      {
        // The cache status is set to PAUSED before the pause request is sent to the player.
        m_AudioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
      }
      Intent intent = new Intent("com.mivorio.dev86290.app246333.audio.action.PAUSE").setPackage(getPackageName());
      startService(intent);
    }
  }

  /** Used to set the status box on the screen.
   * @param strMessage The text to put in the status box. */
  final void setStatusMessage(String strMessage)
  {
    if (m_Status == null)
    {
      m_Status = (TextView)findViewById(R.id.status_text);
    }
    if (m_Status != null)
    {
      m_Status.setText(strMessage);
    }
  }

  /** Gets the position to use as the starting play point.  If there is
   * no seekbar existing then a zero value will be returned.
   *
   * @return The position to seek to, or zero. */
  private int getSeekPosition()
  {
    // Value is in milliseconds, as the seek bar's maximum is set from durations in milliseconds.
    int intSeekTo = 0;
    if (getSeekBar() != null)
    {
      intSeekTo = m_SeekBar.getProgress();
    }
    return intSeekTo;
  }

  final void updateStatusFor(String strURI)
  {
    // With no bound cache the status box is left unchanged.
    if (m_AudioCache != null)
    {
      CacheStatus enumStatus = m_AudioCache.getStatus(strURI);
      setStatusState(enumStatus);
    }
  }

  /**
   * URI of the track on screen, or an empty string when there is no playlist or no track at its
   * index.
   */
  final String getCurrentFile()
  {
    // Empty string rather than null, so callers can call equals and length on the result.
    String strResult = "";
    if (m_Playlist != null)
    {
      AudioItem item = m_Playlist.getAt(m_intTrackIndex);
      if (item != null)
      {
        strResult = item.getURI();
      }
    }
    return strResult;
  }

  final void updateProgressFor(String strURI)
  {
    if (m_AudioCache != null)
    {
      int position = m_AudioCache.getPosition(strURI);
      // A stored position of 0 is not applied, so the seek bar keeps whatever it showed.
      if ((position > 0) && (getSeekBar() != null))
      {
        m_SeekBar.setProgress(position);
        setCurrentTimeText(FormatUtils.formatMilliseconds(position));
      }
    }
  }

  final void updateGotoTrackItem()
  {
    if (m_GotoTrackItem != null)
    {
      boolean boolOldVisibility = m_GotoTrackItem.isVisible();
      // Visible when the player holds this playlist and its current track differs from the one on
      // screen; with the player on index 4 and index 2 shown, it is visible.
      boolean boolCheckVisibility = (m_AudioService != null) && (m_intTrackIndex != -1) && (isServicePlayingPlaylist()) && ((m_Playlist == null) || (m_Playlist.getCurrentIndex() != m_intTrackIndex));
      // The menu is invalidated only when visibility actually changes, to avoid rebuilding it on
      // every update.
      if (boolOldVisibility != boolCheckVisibility)
      {
        m_GotoTrackItem.setVisible(boolCheckVisibility);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTimeText(String strTime)
  {
    if (m_TotalTime == null)
    {
      m_TotalTime = (TextView)findViewById(R.id.time_total);
    }
    if (m_TotalTime != null)
    {
      m_TotalTime.setText(strTime);
    }
  }

  /** Updates the download items to see if they are visible or not. */
  final void updateDownloadItems()
  {
    boolean boolChanged = false;
    if ((m_AudioCache != null) && (m_Playlist != null))
    {
      String currentFile = getCurrentFile();
      boolean boolShowDownloadItems = false;
      AudioItem item = m_Playlist.getAt(m_intTrackIndex);
      // Download-related items are considered only for a bufferable track that is not yet cached.
      if ((item != null) && (item.isBufferable()))
      {
        if (!m_AudioCache.isCached(currentFile))
        {
          boolShowDownloadItems = true;
        }
      }
      if (m_DownloadItem != null)
      {
        boolean boolOldVisibility = m_DownloadItem.isVisible();
        boolean boolCheckVisibility = (boolShowDownloadItems) && (canDownload(currentFile));
        if (boolOldVisibility != boolCheckVisibility)
        {
          m_DownloadItem.setVisible(boolCheckVisibility);
          boolChanged = true;
        }
      }
      if (m_CancelDownloadItem != null)
      {
        boolean boolOldVisibility = m_CancelDownloadItem.isVisible();
        // Here cancel is shown only while the status is DOWNLOADING.
        boolean boolCheckVisibility = (boolShowDownloadItems) && (m_AudioCache != null) && (m_AudioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING);
        if (boolOldVisibility != boolCheckVisibility)
        {
          m_CancelDownloadItem.setVisible(boolCheckVisibility);
          boolChanged = true;
        }
      }
      if (m_DeleteItem != null)
      {
        boolean boolOldVisibility = m_DeleteItem.isVisible();
        // Delete depends only on the track being bufferable and cached, not on
        // boolShowDownloadItems.
        boolean boolCheckVisibility = (item != null) && (item.isBufferable()) && (m_AudioCache.isCached(getCurrentFile()));
        if (boolOldVisibility != boolCheckVisibility)
        {
          m_DeleteItem.setVisible(boolCheckVisibility);
          boolChanged = true;
        }
      }
    }
    else
    {
      if ((m_DownloadItem != null) && (m_DownloadItem.isVisible()))
      {
        m_DownloadItem.setVisible(false);
        boolChanged = true;
      }
      if ((m_CancelDownloadItem != null) && (m_CancelDownloadItem.isVisible()))
      {
        m_CancelDownloadItem.setVisible(false);
        boolChanged = true;
      }
      if ((m_DeleteItem != null) && (m_DeleteItem.isVisible()))
      {
        m_DeleteItem.setVisible(false);
        boolChanged = true;
      }
    }
    // All three item changes are collected so the menu is invalidated at most once.
    if (boolChanged)
    {
      invalidateOptionsMenu();
    }
  }

  final void setCurrentTimeText(String strTime)
  {
    if (m_CurrentTime == null)
    {
      m_CurrentTime = (TextView)findViewById(R.id.time_current);
    }
    if (m_CurrentTime != null)
    {
      m_CurrentTime.setText(strTime);
    }
  }

  final void resetProgress()
  {
    if (m_SeekBar == null)
    {
      m_SeekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (m_SeekBar != null)
    {
      m_SeekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  final void updateSeekBar()
  {
    // Always looks the seek bar up again, replacing any stored reference.
    m_SeekBar = (SeekBar)findViewById(R.id.seekbar);
    if ((m_SeekBar != null) && (m_AudioService != null))
    {
      // Live player values are used only when the player holds this playlist at the shown index;
      // otherwise the cached position for the shown track is used.
      boolean boolPlayerForAudioIsCurrent = (m_Playlist != null) && (m_Playlist.isSamePlaylist(m_AudioService.getPlaylist())) && (m_AudioService.getCurrentTrackIndex() == m_intTrackIndex);
      if ((m_AudioService.isPrepared()) && (boolPlayerForAudioIsCurrent))
      {
        // The player's duration replaces the seconds-based maximum set by showTrack.
        m_SeekBar.setMax(m_AudioService.getDuration());

        int intPosition = m_AudioService.getCurrentPosition();
        if (intPosition > 0)
        {
          m_SeekBar.setProgress(intPosition);
          setCurrentTimeText(FormatUtils.formatMilliseconds(intPosition));
        }
        else
        {
          m_SeekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }

        int intDuration = m_AudioService.getDuration();
        if (intDuration > 0)
        {
          setTotalTimeText(FormatUtils.formatMilliseconds(intDuration));
        }
        else
        {
          setTotalTimeText("0:00");
        }
        if (m_AudioService.isPlaying())
        {
          // While playing, m_Progress is posted to run once after 1000 ms.
          m_SeekBar.postDelayed(m_Progress, 1000);
        }
      }
      else
      {
        AudioItem item = null;
        if (m_Playlist != null)
        {
          item = m_Playlist.getAt(m_intTrackIndex);
        }
        if ((m_AudioCache != null) && (item != null))
        {
          int intPosition = m_AudioCache.getPosition(item.getURI());
          if (intPosition > 0)
          {
            m_SeekBar.setProgress(intPosition);
            setCurrentTimeText(FormatUtils.formatMilliseconds(intPosition));
          }
          else
          {
            m_SeekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        else
        {
          // With no cache or no item only the bar is zeroed; the time text is left as it was.
          m_SeekBar.setProgress(0);
        }
      }
      // A new change listener is attached on every call.
      m_SeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
      // The pause button shows only when the player is playing and is on this screen's track.
      setPlayPauseVisible((m_AudioService.isPlaying() && (boolPlayerForAudioIsCurrent)));
    }
  }

  final void startProgressTimer()
  {
    if (m_ProgressTimer != null)
    {
      PeriodicTask timer = m_ProgressTimer;
      // Posting only when not running keeps repeated calls from queueing several ticks.
      if (!timer.running)
      {
        timer.handler.postDelayed(timer.tick, timer.interval);
        timer.running = true;
      }
    }
  }

  final void stopProgressTimer()
  {
    if ((m_ProgressTimer != null) && (m_CurrentTime != null))
    {
      PeriodicTask timer = m_ProgressTimer;
      timer.handler.removeCallbacks(timer.tick);
      timer.running = false;
      // The current time text is made visible again whenever the timer stops.
      m_CurrentTime.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed()
  {
    // ActivityHooks runs first, then the screen is finished.
    ActivityHooks.onBackPressed(this);

    finish();
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = true;
    Intent intent;
    switch (item.getItemId())
    {
    // Each cache action calls the bound service directly, or sends an intent carrying the shown
    // file's URI (and an autoplay flag for downloads) when it is not bound.
    case ITEM_ID_DOWNLOAD_AND_PLAY:
      if (m_AudioCache != null)
      {
        m_AudioCache.download(getCurrentFile(), false, true);
      }
      else
      {
        intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.AUTOPLAY", true);
        startService(intent);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4000");
      break;
    case ITEM_ID_DLOAD_ONLY:
      if (m_AudioCache != null)
      {
        m_AudioCache.download(getCurrentFile(), false, false);
      }
      else
      {
        intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case ITEM_ID_CANCEL_QUEUED_DOWNLOAD:
      if (m_AudioCache != null)
      {
        m_AudioCache.cancelDownload(getCurrentFile());
      }
      break;
    case ITEM_ID_STREAM:
      playEpisode(PlayMode.STREAM);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4000");
      break;
    case ITEM_ID_PLAY:
      playEpisode(m_Mode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4000");
      break;
    case ITEM_ID_PAUSE:
      if (isCurrentTrackActive())
      {
        pausePlayback();
      }
      break;
    case ITEM_ID_STOP_AUDIO:
      if (isServicePlayingPlaylist())
      {
        Intent serviceIntent = new Intent("com.mivorio.dev86290.app246333.audio.action.STOP").setPackage(getPackageName());
        startService(serviceIntent);
      }
      break;
    // Rewinds the player to 0 and stores 0 for the playlist's current item; the seek bar is reset
    // only if that track is the one on screen.
    case ITEM_ID_REWIND:
      if (isServicePlayingPlaylist())
      {
        m_AudioService.seekTo(0);
        if ((m_AudioCache != null) && (m_Playlist != null))
        {
          AudioItem audioItem = m_Playlist.getCurrentItem();
          if (audioItem != null)
          {
            m_AudioCache.setPosition(audioItem.getURI(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackActive()))
        {
          m_SeekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case ITEM_ID_DELETE:
      if (m_AudioCache != null)
      {
        m_AudioCache.delete(getCurrentFile());
      }
      else
      {
        intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.DELETE").setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", getCurrentFile());
        startService(intent);
      }
      break;
    default:
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.podcast_episode_podcast4000);
    Analytics.startSession(this);

    m_PlayButton = (ImageButton)findViewById(R.id.play);
    if (m_PlayButton != null)
    {
      m_PlayButton.setOnClickListener(m_Play_OnClickListener);
      registerForContextMenu(m_PlayButton);
    }

    m_PauseButton = (ImageButton)findViewById(R.id.pause);
    if (m_PauseButton != null)
    {
      m_PauseButton.setOnClickListener(m_Pause_OnClickListener);
      registerForContextMenu(m_PauseButton);
    }
    
    m_topButtonsView = findViewById(R.id.buttons);
    if (m_topButtonsView != null)
    {
      registerForContextMenu(m_topButtonsView);
    }

    // Finds this screen's position by comparing its full class name with the package name plus
    // each entry, so an entry of Podcast4000 matches only when the package is
    // com.mivorio.dev86290.app246333.
    final String[] strActivityClasses = getResources().getStringArray(R.array.activity_classes);
    final String strClassPackage = getPackageName() + ".";
    String strClassName = "com.mivorio.dev86290.app246333.Podcast4000";
    if (m_intActivityIndex == -1)
    {
      for (int intIndex = 0, intCount = strActivityClasses.length; intIndex < intCount; intIndex++)
      {
        if (strClassName.equals(strClassPackage + strActivityClasses[intIndex]))
        {
          m_intActivityIndex = intIndex;
          break;
        }
      }
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      NavigationHelper.setupHomeButton(actionBar, true);
      if (m_intActivityIndex >= 0)
      {
        NavigationHelper.setActionBarTitle(actionBar, NavigationHelper.getActivityTitle(this, m_intActivityIndex));
      }
      else
      {
        NavigationHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
      }
    }

    View viewFrosting = findViewById(R.id.background_frosting);
    if (viewFrosting != null)
    {
      // ARGB colour with alpha 0x7f, so the grey is roughly half transparent.
      int intColour = 0x7f333333;
      viewFrosting.setBackgroundColor(intColour);
    }

    if (savedInstanceState != null)
    {
      // The track index saved in onSaveInstanceState is restored first.
      m_intTrackIndex = savedInstanceState.getInt(EXTRA_CURRENT_TRACK);
      if ((m_Playlist != null) && (m_intTrackIndex != -1))
      {
        showTrack(m_intTrackIndex);
      }
    }

    if ((m_Playlist != null) && (m_intTrackIndex == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int intTrackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        m_Playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        showTrack(intTrackIndex);
      }
    }

    ActivityHooks.onCreate(this);
    // Volume keys on this screen adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      // Without both a bound cache and a playlist the menu has only its header.
      if ((m_AudioCache != null) && (m_Playlist != null))
      {
        AudioItem item = m_Playlist.getAt(m_intTrackIndex);
        // An uncached bufferable track gets download, cancel and stream items; otherwise play,
        // pause and stop items apply.
        if ((item != null) && (item.isBufferable()) && ((m_AudioCache == null) || (!m_AudioCache.isCached(getCurrentFile()))))
        {
          if (canDownload(getCurrentFile()))
          {
            addMenuItem(menu, ITEM_ID_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
            addMenuItem(menu, ITEM_ID_DLOAD_ONLY, R.string.podcast_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentFile()))
          {
            addMenuItem(menu, ITEM_ID_CANCEL_QUEUED_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
          }
          String file = getCurrentFile();
          boolean boolCanStream = false;
          if (m_AudioCache != null)
          {
            CacheStatus enumStatus = m_AudioCache.getStatus(file);
            // Streaming is offered unless the file is already streaming, downloading, downloaded,
            // playing or paused.
            boolCanStream = (enumStatus != CacheStatus.STREAMING) && (enumStatus != CacheStatus.DOWNLOADING) && (enumStatus != CacheStatus.DOWNLOADED) && (enumStatus != CacheStatus.PLAYING) && (enumStatus != CacheStatus.PAUSED);
          }
          if (boolCanStream)
          {
            addMenuItem(menu, ITEM_ID_STREAM, R.string.podcast_context_menu_stream);
          }
          if ((isCurrentTrackActive()) && (m_AudioService.isPlaying()))
          {
            addMenuItem(menu, ITEM_ID_PAUSE, R.string.podcast_context_menu_pause);
          }
          if ((isCurrentTrackActive()) && ((m_AudioService.isPlaying()) || (m_AudioService.isPaused())))
          {
            addMenuItem(menu, ITEM_ID_STOP_AUDIO, R.string.podcast_context_menu_stop);
          }
        }
        else if (m_AudioService != null)
        {
          if ((!isCurrentTrackActive()) || (!m_AudioService.isPlaying()))
          {
            addMenuItem(menu, ITEM_ID_PLAY, R.string.podcast_context_menu_play);
          }
          if ((isCurrentTrackActive()) && (m_AudioService.isPlaying()))
          {
            addMenuItem(menu, ITEM_ID_PAUSE, R.string.podcast_context_menu_pause);
          }
          if ((isCurrentTrackActive()) && ((m_AudioService.isPlaying()) || (m_AudioService.isPaused())))
          {
            addMenuItem(menu, ITEM_ID_STOP_AUDIO, R.string.podcast_context_menu_stop);
          }
        }
        else
        {
          if ((!isCurrentTrackActive()) || (m_AudioService.isPlaying() == false))
          {
            addMenuItem(menu, ITEM_ID_PLAY, R.string.podcast_context_menu_play);
          }
        }
        // Rewind is offered only when the seek bar shows progress above 0.
        if ((m_SeekBar != null) && (m_SeekBar.getProgress() > 0))
        {
          addMenuItem(menu, ITEM_ID_REWIND, R.string.podcast_context_menu_rewind);
        }
        // Delete is offered for any cached file, whichever branch ran above.
        if (m_AudioCache.isCached(getCurrentFile()))
        {
          addMenuItem(menu, ITEM_ID_DELETE, R.string.podcast_context_menu_delete);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case DIALOG_PROGRESS_BUFFER:
      dialog = BufferingDialog.create(this);
      break;
    case DIALOG_ABOUT:
      dialog = AboutDialogHelper.createAboutDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * Keeps references to four menu items so updateGotoTrackItem, updateDownloadItems and
   * onPrepareOptionsMenu can change their visibility later.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

    m_GotoTrackItem = menu.findItem(R.id.goto_current_track);
    m_DownloadItem = menu.findItem(R.id.download);
    m_CancelDownloadItem = menu.findItem(R.id.cancel_download);
    m_DeleteItem = menu.findItem(R.id.delete);

    if (m_boolShareEnabled)
    {
      MenuItem sharedItem = menu.findItem(R.id.share);
      if (sharedItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)sharedItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");

        // Builds the share text; a track titled T with artist A and no album or date gives the
        // listening_to text, a space, T (A), a space and the URI.
        String strMessage = "";

        String strListeningTo = getString(R.string.listening_to);
        String strCurrentPage = getTitle().toString();
        if (m_Playlist != null)
        {
          AudioItem item = m_Playlist.getAt(m_intTrackIndex);
          if (item != null)
          {
            strMessage = strListeningTo + " " + item.getTitle();
            String artist = item.getArtist();
            String album = item.getAlbum();
            String date = item.getItemDate();
            boolean boolHasArtist = (artist != null) && (artist.length() > 0);
            boolean boolHasAlbum = (album != null) && (album.length() > 0);
            boolean boolHasDate = (date != null) && (date.length() > 0);
            if (boolHasArtist || boolHasAlbum || boolHasDate)
            {
              strMessage += " (";
              if (boolHasArtist)
              {
                strMessage += artist;
                if (boolHasAlbum)
                {
                  strMessage += ", " + album;
                }
                if (boolHasDate)
                {
                  Date dateParsed = DateParser.parse(date);
                  if (dateParsed != null)
                  {
                    strMessage += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                  }
                }
              }
              else if (boolHasAlbum)
              {
                strMessage += album;
                if (boolHasDate)
                {
                  Date dateParsed = DateParser.parse(date);
                  if (dateParsed != null)
                  {
                    strMessage += ", " + DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                  }
                }
              }
              else if (boolHasDate)
              {
                Date dateParsed = DateParser.parse(date);
                if (dateParsed != null)
                {
                  strMessage += DateUtils.formatDateTime(this, dateParsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                }
              }
              strMessage += ")";
            }
            strMessage += " ";
            strMessage += item.getURI();
          }
        }
        else
        {
          // With no playlist the share text names the page title instead of a track.
          strMessage = strListeningTo + " " + strCurrentPage;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
        shareActionProvider.setShareIntent(shareIntent);
      }
    }
    else
    {
      // The share item is dropped when sharing is off.
      menu.removeItem(R.id.share);
    }

    NavigationHelper.inflateOptionsMenus(inflater, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    if (m_FrostingImage != null)
    {
      // Clears the image and background drawables and the reference, if the frosting image was
      // ever set.
      m_FrostingImage.setImageDrawable(null);
      m_FrostingImage.setBackgroundDrawable(null);
      m_FrostingImage = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      // Stores the new intent so later getIntent calls in onStart see it.
      setIntent(intent);
      Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
      // The playlist is replaced only when the intent carries one, and the track is shown only
      // when an index is given.
      if (playlist != null)
      {
        m_Playlist = playlist;
      }
      int intTrackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
      if (intTrackIndex != -1)
      {
        showTrack(intTrackIndex);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    Intent intent;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (isServicePlayingPlaylist())
      {
        intent = new Intent("com.mivorio.dev86290.app246333.audio.action.STOP").setPackage(getPackageName());
        startService(intent);
      }
      break;
    case R.id.preferences:
      intent = new Intent(this, PodcastPreferences.class);
      startActivity(intent);
      break;
    case R.id.download:
      if (m_AudioCache != null)
      {
        m_AudioCache.download(getCurrentFile(), false, false);
      }
      else
      {
        intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", getCurrentFile());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case R.id.cancel_download:
      if (m_AudioCache != null)
      {
        m_AudioCache.cancelDownload(getCurrentFile());
      }
      break;
    case R.id.rewind:
      if (isServicePlayingPlaylist())
      {
        m_AudioService.seekTo(0);
        if ((m_AudioCache != null) && (m_Playlist != null))
        {
          AudioItem audioItem = m_Playlist.getCurrentItem();
          if (audioItem != null)
          {
            m_AudioCache.setPosition(audioItem.getURI(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackActive()))
        {
          m_SeekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case R.id.delete:
      if (m_AudioCache != null)
      {
        m_AudioCache.delete(getCurrentFile());
      }
      else
      {
        intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.DELETE").setPackage(getPackageName());
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", getCurrentFile());
        startService(intent);
      }
      break;
    case R.id.goto_current_track:
      if (m_Playlist != null)
      {
        // Jumps to the playlist's current index; -1 means no current track and shows an error
        // toast.
        int intTrackIndex = m_Playlist.getCurrentIndex();
        if (intTrackIndex != -1)
        {
          showTrack(intTrackIndex);
        }
        else
        {
          Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    default:
      // Unhandled items go to NavigationHelper, then to the superclass; handled is false only if
      // both decline.
      if (!NavigationHelper.handleOptionsItemSelected(this, item))
      {
        if (!super.onOptionsItemSelected(item))
        {
          handled = false;
        }
      }
    }
    return handled;
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // Begin and end hooks run back to back with nothing between them.
    ActivityHooks.onPauseBegin();
    ActivityHooks.onPauseEnd();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    switch (id)
    {
    case DIALOG_PROGRESS_BUFFER:
      BufferingDialog.prepare(dialog);
      break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Recomputes every item's visibility each time the menu is prepared, rather than relying on
    // the incremental updates.
    if (m_GotoTrackItem != null)
    {
      if ((m_Playlist != null) && (m_AudioService != null))
      {
        boolean isCurrent = m_Playlist.isSamePlaylist(m_AudioService.getPlaylist());
        int intCurrentTrack = m_Playlist.getCurrentIndex();
        // Visible when the player holds this playlist and its current index is set and differs
        // from the shown one; current 4 with 2 shown gives true.
        m_GotoTrackItem.setVisible((isCurrent) && (intCurrentTrack != -1) && (intCurrentTrack != m_intTrackIndex));
      }
      else
      {
        m_GotoTrackItem.setVisible(false);
      }
    }

    if ((m_AudioCache != null) && (m_Playlist != null))
    {
      String file = getCurrentFile();
      AudioItem item = m_Playlist.getAt(m_intTrackIndex);
      boolean boolShowDownload = false;
      if ((item != null) && (item.isBufferable()) && (!m_AudioCache.isCached(file)))
      {
        boolShowDownload = true;
      }
      if (m_DownloadItem != null)
      {
        m_DownloadItem.setVisible((boolShowDownload) && (canDownload(file)));
      }
      if (m_CancelDownloadItem != null)
      {
        // Unlike updateDownloadItems, cancel also shows while the file is still queued.
        m_CancelDownloadItem.setVisible((boolShowDownload) && (isQueuedOrDownloading(file)));
      }
      if (m_DeleteItem != null)
      {
        m_DeleteItem.setVisible((item != null) && (item.isBufferable()) && (m_AudioCache.isCached(getCurrentFile())));
      }
    }
    else
    {
      if (m_DownloadItem != null)
      {
        m_DownloadItem.setVisible(false);
      }
      if (m_CancelDownloadItem != null)
      {
        m_CancelDownloadItem.setVisible(false);
      }
      if (m_DeleteItem != null)
      {
        m_DeleteItem.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }

  /** Gives the application an opportunity to save its state.  The Bundle will be passed to onCreate. */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    // Saved so onCreate can restore the shown track after the activity is recreated.
    outState.putInt(EXTRA_CURRENT_TRACK, m_intTrackIndex);
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    ActivityHooks.onStart();

    // The playlist is read from the intent only when none is held, so one set by onNewIntent is
    // kept.
    if (m_Playlist == null)
    {
      Intent intent = getIntent();
      m_Playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
    }
    if (m_Playlist != null)
    {
      if (m_intTrackIndex != -1)
      {
        // A track already chosen is redrawn; otherwise the intent's index is used, and -1 shows
        // nothing.
        showTrack(m_intTrackIndex);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int intTrackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
          if (intTrackIndex != -1)
          {
            showTrack(intTrackIndex);
          }
        }
      }
    }

    m_Mode = PodcastPreferences.getPlayMode(this);

    // Binds only when neither bound nor pending, so restarts never bind twice; onStop clears both
    // flags.
    if (!m_boolAudioBound && !m_boolAudioBindPending)
    {
      m_boolAudioBindPending = true;
      Intent intent = new Intent("com.mivorio.dev86290.app246333.audio.action.START").setPackage(getPackageName());
      // Player type 2 is the type AudioServiceReceiver accepts for state changes.
      intent.putExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 2);
      bindService(intent, m_AudioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!m_boolCacheBound && !m_boolCacheBindPending)
    {
      m_boolCacheBindPending = true;
      Intent intent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.START").setPackage(getPackageName());
      bindService(intent, m_AudioCacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when absent; onStop unregisters it and sets it
    // back to null.
    if (m_AudioServiceReceiver == null)
    {
      IntentFilter audioServiceIntentFilter = new IntentFilter("com.mivorio.dev86290.app246333.broadcast.STATE_CHANGED");
      audioServiceIntentFilter.addAction("com.mivorio.dev86290.app246333.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioServiceIntentFilter.addAction("com.mivorio.dev86290.app246333.broadcast.POSITION_CHANGED");
      audioServiceIntentFilter.addAction("com.mivorio.dev86290.app246333.broadcast.TRACK_CHANGED");
      audioServiceIntentFilter.addAction("com.mivorio.dev86290.app246333.broadcast.ERROR");
      audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      m_AudioServiceReceiver = new AudioServiceReceiver(this);
      if (m_AudioServiceReceiver != null)
      {
        registerReceiver(m_AudioServiceReceiver, audioServiceIntentFilter);
      }
    }
    if (m_FileDownloaderReceiver == null)
    {
      IntentFilter fileDownloaderIntentFilter = new IntentFilter("com.mivorio.dev86290.app246333.FileDownloader.broadcast.DOWNLOADED");
      fileDownloaderIntentFilter.addAction("com.mivorio.dev86290.app246333.FileDownloader.broadcast.PROGRESS");
      fileDownloaderIntentFilter.addAction("com.mivorio.dev86290.app246333.FileDownloader.broadcast.CANCELLED");
      fileDownloaderIntentFilter.addAction("com.mivorio.dev86290.app246333.FileDownloader.broadcast.ERROR");
      fileDownloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      m_FileDownloaderReceiver = new FileDownloaderReceiver(this);
      if (m_FileDownloaderReceiver != null)
      {
        registerReceiver(m_FileDownloaderReceiver, fileDownloaderIntentFilter);
      }
    }
    if (m_AudioCacheReceiver == null)
    {
      IntentFilter audioCacheIntentFilter = new IntentFilter("com.mivorio.dev86290.app246333.AudioCache.broadcast.DOWNLOADED");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.STATUS_CHANGE");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.ALREADY_IN_CACHE");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.DELETED");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.CANCELLED");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.ERROR");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.LOADED");
      audioCacheIntentFilter.addAction("com.mivorio.dev86290.app246333.AudioCache.broadcast.DOWNLOADING");
      audioCacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      m_AudioCacheReceiver = new AudioCacheServiceReceiver(this);
      if (m_AudioCacheReceiver != null)
      {
        registerReceiver(m_AudioCacheReceiver, audioCacheIntentFilter);
      }
    }

    // Until the player connects m_AudioService is null here, so this call only looks the seek bar
    // up again.
    updateSeekBar();

    Analytics.trackPageView(this, "Podcast Episode");
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // The cache is saved before unbinding while the bound instance is still usable; otherwise a
    // save request is sent as an intent.
    if (m_AudioCache != null)
    {
      m_AudioCache.saveCache(MAIN_CACHE_FILENAME);
    }
    else
    {
      Intent saveCacheIntent = new Intent("com.mivorio.dev86290.app246333.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
      saveCacheIntent.putExtra("com.mivorio.dev86290.app246333.extra.FILENAME", MAIN_CACHE_FILENAME);
      startService(saveCacheIntent);
    }

    // Unbinding also covers a bind that is still pending, then both flags and the service
    // reference are cleared.
    if (m_boolAudioBound || m_boolAudioBindPending)
    {
      unbindService(m_AudioConnection);
      m_boolAudioBound = false;
      m_boolAudioBindPending = false;
      m_AudioService = null;
    }
    if (m_boolCacheBound || m_boolCacheBindPending)
    {
      unbindService(m_AudioCacheConnection);
      m_boolCacheBound = false;
      m_boolCacheBindPending = false;
      m_AudioCache = null;
    }
    if (m_AudioServiceReceiver != null)
    {
      unregisterReceiver(m_AudioServiceReceiver);
      m_AudioServiceReceiver = null;
    }
    if (m_FileDownloaderReceiver != null)
    {
      unregisterReceiver(m_FileDownloaderReceiver);
      m_FileDownloaderReceiver = null;
    }
    if (m_AudioCacheReceiver != null)
    {
      unregisterReceiver(m_AudioCacheReceiver);
      m_AudioCacheReceiver = null;
    }

    // Cleared so the next lookups search the current layout again.
    m_Status = null;
    m_SeekBar = null;

    ActivityHooks.onStop();
    Analytics.stopSession(this);
  }
}
