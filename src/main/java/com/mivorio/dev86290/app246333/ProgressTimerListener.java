package com.mivorio.dev86290.app246333;

import android.view.View;

/**
 * Repeated by the Episode's progress timer: while the service is paused the elapsed time blinks,
 * otherwise it is kept visible.
 */
final class ProgressTimerListener implements Runnable
{
  final Podcast4000_Episode episode;

  ProgressTimerListener(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void run()
  {
    View time = this.episode.m_CurrentTime;
    if (time != null)
    {
      boolean boolPaused = (this.episode.m_AudioService != null) && (this.episode.m_AudioService.isPaused());
      time.setVisibility(((boolPaused) && (time.getVisibility() == View.VISIBLE)) ? View.INVISIBLE : View.VISIBLE);
    }
  }
}
