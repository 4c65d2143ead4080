/*
 * Mirrors broadcasts from the audio player service onto the episode screen it was built with, by
 * reading that screen's package-visible fields and calling its helpers. A state change is applied
 * only when it comes from player type 2, the screen has a playlist, and the broadcast item is the
 * playlist's current item at the index the screen shows. Any other state change resets the
 * progress display, shows the play button and stops the progress timer. Position changes move the
 * seek bar and store the position in the cache service. Track changes switch the shown track, and
 * errors set an error status while the player service is bound.
 */
package com.mivorio.dev86290.app246333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Screen whose views and fields every broadcast updates; fixed for the receiver's lifetime.
   */
  final Podcast4000_Episode episode;

  public AudioServiceReceiver(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246333.broadcast.STATE_CHANGED".equals(action))
    {
      String strState = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.STATE");
      int intPlayer = intent.getIntExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 0);
      AudioItem audioItem = intent.getParcelableExtra("com.mivorio.dev86290.app246333.extra.CURRENT_ITEM");
      // Only player type 2 broadcasts are applied, the same type playEpisode and onStart put in
      // their intents; a missing extra reads as 0 and falls to the reset below.
      if ((intPlayer == 2) && (this.episode.m_Playlist != null) && (audioItem != null))
      {
        // Both the index and the item must match, so a broadcast about another track of the same
        // playlist is treated as not ours and resets the display.
        if ((this.episode.m_Playlist.getCurrentIndex() == this.episode.m_intTrackIndex) && (audioItem.isSameItem(this.episode.m_Playlist.getCurrentItem())))
        {
          // valueOf throws if the state text is missing or names no PlayerState constant.
          PlayerState eState = PlayerState.valueOf(strState);
          this.episode.setPlayPauseVisible(eState == PlayerState.Playing);
          if (eState == PlayerState.Playing)
          {
            this.episode.updateSeekBar();
            this.episode.stopProgressTimer();
            // Prefers the cache's own status for the file and falls back to PLAYING only when the
            // cache reports NONE or is not bound.
            this.episode.setStatusState(this.episode.getCacheStatusOr(this.episode.getCurrentFile(), CacheStatus.PLAYING));
          }
          else
            if (eState == PlayerState.Paused)
            {
              // The progress timer runs only while paused; the playing, stopped and preparing
              // branches all stop it.
              this.episode.startProgressTimer();
              this.episode.setStatusState(CacheStatus.PAUSED);
            }
            else
              if (eState == PlayerState.Stopped)
              {
                this.episode.resetProgress();
                this.episode.stopProgressTimer();
                this.episode.setStatusState(this.episode.getCacheStatusOr(this.episode.getCurrentFile(), CacheStatus.STOPPED));
              }
              else
                if (eState == PlayerState.Preparing)
                {
                  this.episode.stopProgressTimer();
                  if (this.episode.m_Playlist != null)
                  {
                    AudioItem item = this.episode.m_Playlist.getAt(this.episode.m_intTrackIndex);
                    if ((item != null) && (item.isBufferable()))
                    {
                      // Buffering text is shown only for a bufferable item with no cached copy,
                      // because a cached copy plays without buffering.
                      if ((this.episode.m_AudioCache == null) || (!this.episode.m_AudioCache.isCached(item.getURI())))
                      {
                        this.episode.setStatusMessage(this.episode.getString(R.string.buffering));
                      }
                    }
                  }
                }
          // Only the playing state can change whether the go-to-track menu item should be shown.
          if (eState == PlayerState.Playing)
          {
            this.episode.updateGotoTrackItem();
          }
          return;
        }
        // Reached when the playlist moved to a different index or item than the one on screen.
        this.episode.resetProgress();
        this.episode.setPlayPauseVisible(false);
        this.episode.stopProgressTimer();
        return;
      }
      this.episode.resetProgress();
      this.episode.setPlayPauseVisible(false);
      this.episode.stopProgressTimer();
    }
    else
      if ("com.mivorio.dev86290.app246333.broadcast.POSITION_CHANGED".equals(action))
      {
        String strFile = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FILE");
        // Positions for any other file are ignored, so they move neither the seek bar nor the
        // cache entry of the shown track.
        if (this.episode.isCurrentFile(strFile))
        {
          int intPosition = intent.getIntExtra("com.mivorio.dev86290.app246333.extra.SEEK_POSITION", 0);
          if (this.episode.getSeekBar() != null)
          {
            // getSeekBar has just looked up and stored m_SeekBar, so the field is non-null here;
            // the position is in milliseconds, matching the seek bar's maximum.
            this.episode.m_SeekBar.setProgress(intPosition);
            this.episode.setCurrentTimeText(FormatUtils.formatMilliseconds(intPosition));
          }
          if (this.episode.m_AudioCache != null)
          {
            this.episode.m_AudioCache.setPosition(strFile, intPosition);
          }
        }
      }
      else
        if ("com.mivorio.dev86290.app246333.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          // Not needed for this activity
        }
        else
          if ("com.mivorio.dev86290.app246333.broadcast.TRACK_CHANGED".equals(action))
          {
            // Reads -1 when the extra is missing; an unchanged index skips the redraw.
            int intIndex = intent.getIntExtra("com.mivorio.dev86290.app246333.extra.TRACK_INDEX", -1);
            if (intIndex != this.episode.m_intTrackIndex)
            {
              this.episode.showTrack(intIndex);
            }
          }
          else
            if ("com.mivorio.dev86290.app246333.broadcast.ERROR".equals(action))
            {
              // An error is shown only while the player service is bound.
              if (this.episode.m_AudioService != null)
              {
                this.episode.setStatusState(CacheStatus.ERROR);
              }
            }
  }
}
