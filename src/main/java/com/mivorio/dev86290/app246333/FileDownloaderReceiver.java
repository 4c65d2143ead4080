/*
 * Receives FileDownloader's PROGRESS, CANCELLED and ERROR broadcasts and reflects them in the
 * episode screen's status text and download progress bar. Each branch acts only when the FROM_URI
 * extra is non-empty and equals the episode's current file, and it ends by calling
 * updateDownloadItems. The progress bar is looked up on first use and kept in the episode's
 * m_DownloadProgress field. Any other action, DOWNLOADED included, passes through with no effect.
 */
package com.mivorio.dev86290.app246333;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows download progress, cancellation and errors for the file on screen; broadcasts for other
 * files are ignored.
 */
public class FileDownloaderReceiver extends BroadcastReceiver
{
  final Podcast4000_Episode episode;

  public FileDownloaderReceiver(Podcast4000_Episode episode)
  {
    this.episode = episode;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev86290.app246333.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
      if ((strFromURI != null) && (strFromURI.length() > 0))
      {
        if (strFromURI.equals(this.episode.getCurrentFile()))
        {
          long lngBytesRead = intent.getLongExtra("com.mivorio.dev86290.app246333.extra.PROGRESS_BYTES", 0L);
          // TOTAL_BYTES is 0 when the length is unknown, since FileDownloader clamps negative
          // totals to 0.
          long lngTotalBytes = intent.getLongExtra("com.mivorio.dev86290.app246333.extra.TOTAL_BYTES", 0L);
          // A known total shows read and total in text and on the bar. When the total is 0,
          // meaning unknown, only the bytes read are shown and the bar is left as it was.
          if (lngTotalBytes > 0L)
          {
            String strFormat = this.episode.getString(R.string.progress_size_format_string);
            // For example, 1572864 read of 3145728 gives 1.5 MB and 3.0 MB, which the resource
            // format then presents.
            String strProgress = FormatUtils.formatProgress(lngBytesRead, lngTotalBytes, strFormat);
            strProgress = "Downloading " + strProgress;
            this.episode.setStatusMessage(strProgress);
            // Both values go through the same toProgressUnits, so the bar's maximum and progress
            // share one int scale.
            int intBytesRead = FormatUtils.toProgressUnits(lngBytesRead);
            // Converts to kilobytes, so 3145728 bytes give a maximum of 3072, and reads under 1024
            // bytes show as 0.
            int intTotalBytes = FormatUtils.toProgressUnits(lngTotalBytes);
            if (this.episode.m_DownloadProgress == null)
            {
              // Stays null if the layout lacks this view, which is why every use below is
              // null-checked.
              this.episode.m_DownloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
            }
            if (this.episode.m_DownloadProgress != null)
            {
              this.episode.m_DownloadProgress.setMax(intTotalBytes);
              this.episode.m_DownloadProgress.setProgress(intBytesRead);
              // The bar hides itself once the bytes read reach the total.
              this.episode.m_DownloadProgress.setVisibility(intBytesRead < intTotalBytes ? View.VISIBLE : View.GONE);
            }
          }
          else
          {
            // Shows the amount and unit only, e.g. "2.0 KB" for 2048 bytes.
            this.episode.setStatusMessage("Downloading " + FormatUtils.formatSize(lngBytesRead, "%.1f %s"));
          }
          this.episode.updateDownloadItems();
        }
      }
    }
    else
      if ("com.mivorio.dev86290.app246333.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
        if ((strFromURI != null) && (strFromURI.length() > 0))
        {
          if (strFromURI.equals(this.episode.getCurrentFile()))
          {
            // Shows the cancelled status text and hides the bar, leaving its values as they were.
            this.episode.setStatusState(CacheStatus.CANCELLED);
            if (this.episode.m_DownloadProgress == null)
            {
              this.episode.m_DownloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
            }
            if (this.episode.m_DownloadProgress != null)
            {
              this.episode.m_DownloadProgress.setVisibility(View.GONE);
            }
            this.episode.updateDownloadItems();
          }
        }
      }
      else
        if ("com.mivorio.dev86290.app246333.FileDownloader.broadcast.ERROR".equals(action))
        {
          String strFromURI = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.FROM_URI");
          if ((strFromURI != null) && (strFromURI.length() > 0))
          {
            if (strFromURI.equals(this.episode.getCurrentFile()))
            {
              String strMessage = intent.getStringExtra("com.mivorio.dev86290.app246333.extra.ERROR_MESSAGE");
              // A missing or empty message falls back to the generic ERROR status text.
              if ((strMessage != null) && (strMessage.length() > 0))
              {
                this.episode.setStatusMessage("Error: " + strMessage);
              }
              else
              {
                this.episode.setStatusState(CacheStatus.ERROR);
              }
              if (this.episode.m_DownloadProgress == null)
              {
                this.episode.m_DownloadProgress = ((ProgressBar)this.episode.findViewById(R.id.download_progress));
              }
              if (this.episode.m_DownloadProgress != null)
              {
                this.episode.m_DownloadProgress.setVisibility(View.GONE);
              }
              this.episode.updateDownloadItems();
            }
          }
        }
  }
}
