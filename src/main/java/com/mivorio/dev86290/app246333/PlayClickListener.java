package com.mivorio.dev86290.app246333;

import android.view.View;

/**
 * Plays the track on screen in the chosen play mode.
 */
final class PlayClickListener implements View.OnClickListener
{
  final Podcast4000_Episode episode;

  PlayClickListener(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public final void onClick(View view)
  {
    this.episode.playEpisode(this.episode.m_Mode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast4000");
  }
}
