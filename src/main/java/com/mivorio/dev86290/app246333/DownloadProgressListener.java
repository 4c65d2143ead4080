/*
 * Adds up the bytes read for one file and, on each progress call, reports the file name, total and
 * running count to the FileDownloader. The finished flag stops the reports and is what onProgress
 * returns.
 */
package com.mivorio.dev86290.app246333;

final class DownloadProgressListener
  implements ProgressListener
{
  private String fileName;
  private long downloaded;
  boolean finished;
  final FileDownloader downloader;

  DownloadProgressListener( FileDownloader downloader, String fileName )
  {
    this.downloader = downloader;
    this.fileName = fileName;
  }

  @Override
  public final boolean onProgress( long totalBytes )
  {
    if ( !this.finished )
      downloader.updateProgress( fileName, totalBytes, downloaded );
    return this.finished;
  }

  @Override
  public final void onBytesRead( long bytes )
  {
    this.downloaded += bytes;
  }
}
