package com.mivorio.dev86290.app246333;

import android.widget.TextView;

/**
 * Clears the deleted message from the status box, unless another status has replaced it since.
 */
final class StatusClearRunnable implements Runnable
{
  final AudioCacheServiceReceiver receiver;

  StatusClearRunnable(AudioCacheServiceReceiver receiver)
  {
    this.receiver = receiver;
  }

  @Override
  public final void run()
  {
    Podcast4000_Episode episode = this.receiver.episode;
    TextView status = (TextView)episode.findViewById(R.id.status_text);
    if ((status != null) && (episode.getString(R.string.status_deleted).contentEquals(status.getText())))
    {
      episode.setStatusMessage("");
    }
  }
}
