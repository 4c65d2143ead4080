/*
 * Runs HTTP downloads on one worker thread and tracks them in a URI-keyed map. Callers and the
 * worker share that map under its own lock. queue adds a Job and hands it to the executor. cancel
 * and shutdown set the finished flag on the job's DownloadProgressListener, and the copy loop sees
 * that flag through onProgress. A running Job takes itself out of the map before it broadcasts its
 * outcome. updateProgress throttles the PROGRESS broadcasts.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches queued URIs over HTTP one at a time on a background thread, each into a ".part" file
 * that is renamed to its target when complete and deleted otherwise. Broadcasts PROGRESS (at most
 * every PROGRESS_INTERVAL ms, and at the start and end), then DOWNLOADED, CANCELLED or ERROR.
 */
final class FileDownloader
{
    static final String BROADCAST_PROGRESS  = "com.mivorio.dev86290.app246333.FileDownloader.broadcast.PROGRESS";
    static final String BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app246333.FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app246333.FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR     = "com.mivorio.dev86290.app246333.FileDownloader.broadcast.ERROR";

    private static final long PROGRESS_INTERVAL = 250L;

    private final Context context;

    /**
     * With a single thread, jobs run in submission order and at most one file downloads at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Queued and running jobs by URI. */
    private final HashMap<String, Job> jobs = new HashMap<String, Job>();

    /**
     * One nanoTime-based millisecond timestamp shared by all URIs; since jobs run one at a time,
     * it throttles whichever download is current.
     */
    private long lastProgressTime;

    FileDownloader(Context context)
    {
        this.context = context;
    }

    /** Returns false when the URI is already queued or downloading. */
    final boolean queue(String uri, File file, boolean autoplay)
    {
        // The check and the insert share one lock, so two callers queuing the same URI cannot both
        // add a job.
        synchronized (this.jobs)
        {
            if (this.jobs.containsKey(uri))
            {
                return false;
            }
            Job job = new Job(uri, file, autoplay);
            this.jobs.put(uri, job);
            this.executor.execute(job);
        }
        return true;
    }

    /** A queued job is dropped at once; a running one stops at its next block. */
    final void cancel(String uri)
    {
        Job job;
        boolean queued;
        synchronized (this.jobs)
        {
            job = this.jobs.get(uri);
            if (job == null)
            {
                return;
            }
            // A running job sees the finished flag through onProgress in its copy loop. A queued
            // job is also taken out of the map, so its run returns without sending anything.
            job.progress.finished = true;
            queued = !job.started;
            if (queued)
            {
                this.jobs.remove(uri);
            }
        }
        // Sent outside the lock. A job that had already started sends its own result when its run
        // ends.
        if (queued)
        {
            this.context.sendBroadcast(newIntent(BROADCAST_CANCELLED, uri));
        }
    }

    /**
     * Flags every tracked job, then stops the executor from accepting new tasks while it still
     * runs those already submitted.
     */
    final void shutdown()
    {
        synchronized (this.jobs)
        {
            for (Job job : this.jobs.values())
            {
                job.progress.finished = true;
            }
        }
        this.executor.shutdown();
    }

    final void updateProgress(String uri, long totalBytes, long downloaded)
    {
        // Monotonic clock, so wall-clock changes do not disturb the throttle.
        long now = System.nanoTime() / 1000000L;
        // Calls with 0 bytes, or with downloaded equal to total, always broadcast. Any other call
        // within 250 ms of the last broadcast is dropped. For example, with the last broadcast at
        // 1000 ms, a call at 1200 is skipped and one at 1260 is sent. With a total of -1,
        // downloaded never equals it, so no final broadcast is forced.
        if ((downloaded > 0L) && (downloaded != totalBytes) && (now - this.lastProgressTime < PROGRESS_INTERVAL))
        {
            return;
        }
        this.lastProgressTime = now;
        Intent intent = newIntent(BROADCAST_PROGRESS, uri);
        intent.putExtra("com.mivorio.dev86290.app246333.extra.PROGRESS_BYTES", downloaded);
        // A negative total, such as -1 for an unknown length, is sent as 0.
        intent.putExtra("com.mivorio.dev86290.app246333.extra.TOTAL_BYTES", Math.max(totalBytes, 0L));
        this.context.sendBroadcast(intent);
    }

    private static Intent newIntent(String action, String uri)
    {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app246333.extra.FROM_URI", uri);
        return intent;
    }

    private final class Job
            implements
            Runnable
    {
        final String uri;
        final File file;
        final boolean autoplay;
        final DownloadProgressListener progress;
        /**
         * Set under the jobs lock when run begins. cancel reads it to choose between dropping the
         * job and letting it stop itself.
         */
        boolean started;

        Job(String uri, File file, boolean autoplay)
        {
            this.uri = uri;
            this.file = file;
            this.autoplay = autoplay;
            this.progress = new DownloadProgressListener(FileDownloader.this, uri);
        }

        @Override
        public final void run()
        {
            synchronized (jobs)
            {
                // Skips a job that was cancelled while queued. The identity check also skips a
                // stale job when its URI was cancelled and then queued again, because the map then
                // holds the newer job.
                if (jobs.get(this.uri) != this)
                {
                    return;
                }
                this.started = true;
            }
            // Bytes go to a side file, so a failed or cancelled download never leaves a partial
            // file under the target name.
            File part = new File(this.file.getPath() + ".part");
            boolean cancelled = false;
            String error = null;
            HttpURLConnection connection = null;
            try
            {
                connection = (HttpURLConnection) new URL(this.uri).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK)
                {
                    error = "HTTP " + code + " " + connection.getResponseMessage();
                }
                else
                {
                    long total = connection.getContentLengthLong();
                    // The mkdirs result is ignored; if the directory is missing, FileOutputStream
                    // throws, and that lands in the IOException branch.
                    this.file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try
                    {
                        byte[] buffer = new byte[8192];
                        int count;
                        // onProgress is called once before any read and again after each 8192-byte
                        // block. A true result ends the loop before the next read.
                        cancelled = this.progress.onProgress(total);
                        while ((!cancelled) && ((count = in.read(buffer)) != -1))
                        {
                            out.write(buffer, 0, count);
                            this.progress.onBytesRead(count);
                            cancelled = this.progress.onProgress(total);
                        }
                    }
                    finally
                    {
                        // The output is closed before the rename below, so the part file is
                        // complete when it is moved.
                        out.close();
                        in.close();
                    }
                    // renameTo reports failure by returning false rather than throwing. The error
                    // set here makes the part file get deleted below.
                    if ((!cancelled) && (!part.renameTo(this.file)))
                    {
                        error = "Unable to write file: '" + this.file + "'";
                    }
                }
            }
            catch (IOException e)
            {
                // Some IOExceptions carry no message, so toString is used to make sure the ERROR
                // broadcast always has text.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            synchronized (jobs)
            {
                // Removed before broadcasting, so a receiver reacting to the result can queue the
                // same URI again.
                jobs.remove(this.uri);
            }
            Intent intent;
            // Checked first, so a job with an error sends ERROR even if it was also flagged
            // cancelled.
            if (error != null)
            {
                part.delete();
                intent = newIntent(BROADCAST_ERROR, this.uri);
                intent.putExtra("com.mivorio.dev86290.app246333.extra.ERROR_MESSAGE", error);
            }
            else if (cancelled)
            {
                part.delete();
                intent = newIntent(BROADCAST_CANCELLED, this.uri);
            }
            else
            {
                intent = newIntent(BROADCAST_DOWNLOADED, this.uri);
                // The autoplay flag given to queue travels with the DOWNLOADED broadcast.
                intent.putExtra("com.mivorio.dev86290.app246333.extra.AUTOPLAY", this.autoplay);
            }
            context.sendBroadcast(intent);
        }
    }
}
