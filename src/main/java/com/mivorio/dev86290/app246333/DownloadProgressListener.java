package com.mivorio.dev86290.app246333;

/**
 * Forwards download progress to the downloader until finished is set; onProgress returns that flag
 * to the caller.
 */
final class DownloadProgressListener
  implements ProgressListener
{
  private String fileName;
  private long downloaded;
  boolean finished;
  final FileDownloader downloader;

  DownloadProgressListener( FileDownloader paramFileDownloader, String paramString )
  {
    this.downloader = paramFileDownloader;
    this.fileName = paramString;
  }

  @Override
  public final boolean onProgress( long paramLong )
  {
    // Once finished is true, updates stop and every call reports true.
    if ( !this.finished )
      downloader.updateProgress( fileName, paramLong, downloaded );
    return this.finished;
  }

  @Override
  public final void onBytesRead( long paramLong )
  {
    this.downloaded += paramLong;
  }
}
