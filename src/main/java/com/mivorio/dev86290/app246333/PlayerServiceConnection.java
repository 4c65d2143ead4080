package com.mivorio.dev86290.app246333;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The Episode's link to AudioService: once bound, the seek bar and the track on screen follow the
 * service.
 */
final class PlayerServiceConnection implements ServiceConnection
{
  final Podcast4000_Episode episode;

  PlayerServiceConnection(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName comp, IBinder binder)
  {
    this.episode.m_AudioService = ((AudioService.AudioServiceBinder)binder).getService();
    this.episode.m_boolAudioBound = true;
    this.episode.updateSeekBar();
    this.episode.showTrack(this.episode.m_intTrackIndex);
  }

  @Override
  public final void onServiceDisconnected(ComponentName comp)
  {
    this.episode.m_boolAudioBound = false;
    this.episode.m_AudioService = null;
  }
}
