package com.mivorio.dev86290.app246333;

/**
 * Keeps the seek bar moving while the service plays; updateSeekBar posts this again.
 */
final class ProgressUpdateRunnable implements Runnable
{
  final Podcast4000_Episode episode;

  ProgressUpdateRunnable(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void run()
  {
    AudioService service = this.episode.m_AudioService;
    if ((service != null) && (service.isPlaying()) && (this.episode.getSeekBar() != null))
    {
      // Each updateSeekBar call posts this runnable; dropping the other pending copies keeps one.
      this.episode.m_SeekBar.removeCallbacks(this);
      if (this.episode.m_boolTempSeekChange)
      {
        // The thumb is being dragged, so the bar is left alone until the next run.
        this.episode.m_SeekBar.postDelayed(this, 1000);
      }
      else
      {
        this.episode.updateSeekBar();
      }
    }
  }
}
