package com.mivorio.dev86290.app246333;

import android.widget.SeekBar;

/**
 * A drag shows the time under the thumb; the release seeks the service when it is playing this
 * track, and stores the position for the track either way.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{
  final Podcast4000_Episode episode;

  SeekBarChangeListener(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (fromUser)
    {
      this.episode.setCurrentTimeText(FormatUtils.formatMilliseconds(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
    this.episode.m_boolTempSeekChange = true;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
    this.episode.m_boolTempSeekChange = false;
    int intPosition = seekBar.getProgress();
    AudioService service = this.episode.m_AudioService;
    Playlist playlist = this.episode.m_Playlist;
    if ((service != null) && (playlist != null) && (playlist.isSamePlaylist(service.getPlaylist())) && (service.getCurrentTrackIndex() == this.episode.m_intTrackIndex))
    {
      service.seekTo(intPosition);
    }
    if ((this.episode.m_AudioCache != null) && (playlist != null))
    {
      this.episode.m_AudioCache.setPosition(this.episode.getCurrentFile(), intPosition);
    }
  }
}
