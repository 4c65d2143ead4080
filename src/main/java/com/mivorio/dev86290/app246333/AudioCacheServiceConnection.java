package com.mivorio.dev86290.app246333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The Episode's link to AudioCacheService: once bound, the status, stored position and download
 * items of the track on screen are brought up to date.
 */
final class AudioCacheServiceConnection implements ServiceConnection
{
  final Podcast4000_Episode episode;

  AudioCacheServiceConnection(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder)
  {
    this.episode.m_AudioCache = ((CacheServiceBinder)binder).getService();
    this.episode.m_boolCacheBound = true;
    if ((this.episode.m_Playlist != null) && (this.episode.m_Playlist.getAt(this.episode.m_intTrackIndex) != null))
    {
      String strFile = this.episode.getCurrentFile();
      this.episode.updateStatusFor(strFile);
      this.episode.updateProgressFor(strFile);
    }
    this.episode.updateDownloadItems();
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp)
  {
    this.episode.m_boolCacheBound = false;
    this.episode.m_AudioCache = null;
  }
}
