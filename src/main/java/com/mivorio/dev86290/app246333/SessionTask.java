package com.mivorio.dev86290.app246333;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the session of a stream from the status page of its own server (SHOUTcast's /7.html:
 * "listeners,status,peak,max,unique,bitrate,song title") and hands the song title on as the
 * artist text. A page that cannot be read, or a source that is not connected (status 0), gives
 * SessionItem.empty().
 */
final class SessionTask extends AsyncTask
{
    private static final int TIMEOUT = 10000;

    private SessionListener listener;
    private final String url;

    SessionTask(SessionListener listener, String url)
    {
        this.listener = listener;
        this.url = url;
    }

    final String getUrl()
    {
        return this.url;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(new URL(this.url), "/7.html").openConnection(); //$NON-NLS-1$
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The server sends the stream instead of the page to agents that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0"); //$NON-NLS-1$ //$NON-NLS-2$
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return SessionItem.empty();
            }
            StringBuilder page = new StringBuilder();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8"); //$NON-NLS-1$
            char[] buffer = new char[1024];
            int count;
            while (((count = reader.read(buffer)) != -1) && (page.length() < 8192))
            {
                page.append(buffer, 0, count);
            }
            reader.close();
            String[] fields = Html.fromHtml(page.toString()).toString().trim().split(",", 7); //$NON-NLS-1$
            if ((fields.length == 7) && "1".equals(fields[1].trim())) //$NON-NLS-1$
            {
                return new SessionItem(fields[6].trim(), this.url);
            }
        }
        catch (IOException e)
        {
            // Falls through to the empty item.
        }
        catch (ClassCastException e)
        {
            // Not an http(s) URL.
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return SessionItem.empty();
    }

    @Override
    protected final void onCancelled()
    {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        if (!isCancelled() && (this.listener != null))
        {
            this.listener.onSessionLoaded((SessionItem) result);
        }
    }
}
