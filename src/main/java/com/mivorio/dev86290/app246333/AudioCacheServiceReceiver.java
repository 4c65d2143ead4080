/*
 * Updates the episode screen from the cache service's broadcasts. LOADED refreshes when it names
 * the cache file this screen saves; every other action acts only when its URI equals the episode's
 * current file. It then refreshes the download items, sets the status shown and, for a finished
 * download with autoplay, gives the playlist to the audio service and starts the current track.
 * The receiver reads and writes the episode's fields directly.
 */
package com.mivorio.dev86290.app246333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Handles cache broadcasts; only those naming the file currently on screen have any effect.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * The screen whose fields and views this receiver reads and changes.
   */
  final Podcast4000_Episode episode;

  public AudioCacheServiceReceiver(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Action and extra names are written out in full and must equal AudioCacheService's prefixes
    // plus its suffixes; if either side changes, the match here fails without any error.
    if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.LOADED".equals(action))
    {
      String strCacheFile = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FILENAME");
      // Only a LOADED broadcast for the cache file this screen saves triggers a refresh.
      if ((strCacheFile != null) && (strCacheFile.equals("Podcast4000_cache.dat")))
      {
        this.episode.updateDownloadItems();
      }
    }
    else
      if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
        String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
        if ((strFromURI != null) && (strFromURI.length() > 0))
        {
          // A download that started for another episode is ignored, and for this one only the
          // download items are redrawn.
          if (strFromURI.equals(this.episode.getCurrentFile()))
          {
            this.episode.updateDownloadItems();
          }
        }
      }
      else
        if (("com.mivorio.dev86290.app246333.AudioCache.broadcast.DOWNLOADED".equals(action)) || ("com.mivorio.dev86290.app246333.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)))
        {
          // A finished download and a file that was already cached are handled the same way, so
          // autoplay also starts playback when nothing had to be downloaded.
          String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
          if ((strFromURI != null) && (strFromURI.length() > 0))
          {
            if (strFromURI.equals(this.episode.getCurrentFile()))
            {
              // The progress bar is looked up on first use and kept. If the layout has none, the
              // field stays null and hiding it is skipped.
              if (this.episode.m_DownloadProgress == null)
              {
                this.episode.m_DownloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
              }
              if (this.episode.m_DownloadProgress != null)
              {
                this.episode.m_DownloadProgress.setVisibility(View.GONE);
              }
              this.episode.updateDownloadItems();
              // With autoplay, the entry is marked PLAYING and the service is given this playlist
              // and started on this track; without it, the entry is marked DOWNLOADED. In both cases the service's
              // current position is stored when a service is bound.
              boolean boolAutoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app246333.extra.AUTOPLAY", false);
              if (boolAutoPlay)
              {
                // setPackage limits the play intent to this app's own components.
                Intent playIntent = new Intent("com.mivorio.dev86290.app246333.audio.action.PLAY").setPackage(context.getPackageName());
                this.episode.setStatusState(CacheStatus.PLAYING);
                // The cache status is written only when a cache service is bound and a playlist
                // exists. Otherwise only the screen's status changes, and playback is still
                // started.
                if ((strFromURI != null) && (this.episode.m_AudioCache != null) && (this.episode.m_Playlist != null))
                {
                  // -1 stands for no bound service. In that case only the status changes and the
                  // stored position is kept.
                  int intSeekTo = -1;
                  if (this.episode.m_AudioService != null)
                  {
                    // The audio service's position is read before that service is given the
                    // playlist.
                    intSeekTo = this.episode.m_AudioService.getCurrentPosition();
                    this.episode.m_AudioService.setPlaylist(this.episode.m_Playlist);
                  }
                  if (intSeekTo != -1)
                  {
                    this.episode.m_AudioCache.setPositionAndStatus(strFromURI, intSeekTo, CacheStatus.PLAYING);
                  }
                  else
                  {
                    this.episode.m_AudioCache.setStatus(strFromURI, CacheStatus.PLAYING);
                  }
                }
                // The track index points the audio service at the current episode within the
                // playlist.
                playIntent.putExtra("com.mivorio.dev86290.app246333.extra.TRACK_INDEX", this.episode.m_intTrackIndex);
                playIntent.putExtra("com.mivorio.dev86290.app246333.extra.PLAYER_TYPE", 2);
                this.episode.startAudioService(playIntent);
              }
              else
              {
                // Without autoplay, the audio service's playlist is left as it is, and DOWNLOADED
                // is recorded the same way PLAYING is above.
                this.episode.setStatusState(CacheStatus.DOWNLOADED);
                if ((strFromURI != null) && (this.episode.m_AudioCache != null) && (this.episode.m_Playlist != null))
                {
                  int intSeekTo = -1;
                  if (this.episode.m_AudioService != null)
                  {
                    intSeekTo = this.episode.m_AudioService.getCurrentPosition();
                  }
                  if (intSeekTo != -1)
                  {
                    this.episode.m_AudioCache.setPositionAndStatus(strFromURI, intSeekTo, CacheStatus.DOWNLOADED);
                  }
                  else
                  {
                    this.episode.m_AudioCache.setStatus(strFromURI, CacheStatus.DOWNLOADED);
                  }
                }
              }
            }
          }
        }
        else
          if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.DELETED".equals(action))
          {
            String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
            if ((strFromURI != null) && (strFromURI.length() > 0))
            {
              if (strFromURI.equals(this.episode.getCurrentFile()))
              {
                // The deleted message is shown in the status area and also as a long toast.
                // Without a handler, the message is never cleared.
                this.episode.setStatusMessage(context.getString(R.string.status_deleted));
                if (this.episode.m_Handler != null)
                {
                  // StatusClearRunnable clears the deleted message after 4.5 seconds.
                  this.episode.m_Handler.postDelayed(new StatusClearRunnable(this), 4500L);
                }
                Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
              }
            }
          }
          else
            if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.CANCELLED".equals(action))
            {
              String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
              if ((strFromURI != null) && (strFromURI.length() > 0))
              {
                if (strFromURI.equals(this.episode.getCurrentFile()))
                {
                  // A cancelled download shows CANCELLED and redraws the download items so they
                  // match.
                  this.episode.setStatusState(CacheStatus.CANCELLED);
                  this.episode.updateDownloadItems();
                }
              }
            }
            else
              if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.ERROR".equals(action))
              {
                String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
                if ((strFromURI != null) && (strFromURI.length() > 0))
                {
                  if (strFromURI.equals(this.episode.getCurrentFile()))
                  {
                    String strMessage = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.ERROR_MESSAGE");
                    // A non-empty message is shown with an Error: prefix, for example Error:
                    // timeout. Without a message, the ERROR status is shown instead.
                    if ((strMessage != null) && (strMessage.length() > 0))
                    {
                      this.episode.setStatusMessage("Error: " + strMessage);
                    }
                    else
                    {
                      this.episode.setStatusState(CacheStatus.ERROR);
                    }
                    this.episode.updateDownloadItems();
                  }
                }
              }
              else
                if ("com.mivorio.dev86290.app246333.AudioCache.broadcast.STATUS_CHANGE".equals(action))
                {
                  // This action names the file in the FILE extra, not FROM_URI, and carries the
                  // status as a CacheStatus constant name.
                  String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FILE");
                  if ((strFromURI != null) && (strFromURI.length() > 0))
                  {
                    if (strFromURI.equals(this.episode.getCurrentFile()))
                    {
                      String strStatus = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.STATUS");
                      if (strStatus != null)
                      {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheStatus constant.
                        CacheStatus status = CacheStatus.valueOf(strStatus);
                        // The status is set first, and then the download items are redrawn to
                        // match it.
                        this.episode.setStatusState(status);
                        this.episode.updateDownloadItems();
                      }
                    }
                  }
                }
  }
}
