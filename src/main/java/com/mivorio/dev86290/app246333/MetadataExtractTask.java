/*
 * Reads tags from an asset file descriptor on a background thread and hands the resulting metadata
 * to a listener when done. A null descriptor or any runtime failure while reading yields
 * MediaMetadata.empty(). Cancelling drops the listener, so a cancelled task does not call it.
 */
package com.mivorio.dev86290.app246333;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask
        extends
        AsyncTask
        implements
        Cancelable
{
    private MetadataExtractListener target;

    public MetadataExtractTask(MetadataExtractListener callback)
    {
        this.target = callback;
    }

    private static MediaMetadata extractMetadata(AssetFileDescriptor... params)
    {
        MediaMetadata retval = MediaMetadata.empty();

        // Only the first descriptor is used; a null one skips extraction and returns empty().
        if (params[0] != null)
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                AssetFileDescriptor item = params[0];
                retriever.setDataSource(item.getFileDescriptor(), item.getStartOffset(), item.getLength());
                // Artist falls back to the album artist tag when the artist tag is absent; the
                // other fields are passed on as returned, possibly null.
                retval = new MediaMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs whether extraction succeeded or failed, freeing the retriever's native
                // resources.
                try
                {
                    retriever.release();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return retval;

    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled()
    {
        this.target = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MediaMetadata extracted = (MediaMetadata) result;
        // Either a cancelled task or a cleared target stops delivery here.
        if ((isCancelled()) || (this.target == null))
        {
            return;
        }
        this.target.onMetadataExtracted(extracted);
    }
}
