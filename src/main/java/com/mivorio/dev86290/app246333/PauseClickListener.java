package com.mivorio.dev86290.app246333;

import android.view.View;

/**
 * Pauses the service when it is playing the track on screen.
 */
final class PauseClickListener implements View.OnClickListener
{
  final Podcast4000_Episode episode;

  PauseClickListener(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.pausePlayback();
  }
}
