package com.mivorio.dev86290.app246333;

/**
 * Told of each block read by a download; onProgress returns true when the download is to stop.
 */
interface ProgressListener
{
    public abstract boolean onProgress(long totalBytes);

    public abstract void onBytesRead(long bytes);
}
