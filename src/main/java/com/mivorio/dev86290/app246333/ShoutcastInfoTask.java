package com.mivorio.dev86290.app246333;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests the stream URL (params[0]) and reads only the status: a 2xx answer is online, any other
 * answer offline, no answer (or one that is not HTTP) the empty info.
 */
final class ShoutcastInfoTask extends AsyncTask
{
    private static final int TIMEOUT = 10000;

    private ShoutcastInfoListener listener;

    ShoutcastInfoTask(ShoutcastInfoListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            return new ShoutcastInfo((code >= 200) && (code < 300));
        }
        catch (IOException e)
        {
            return ShoutcastInfo.getEmpty();
        }
        catch (ClassCastException e)
        {
            // Not an http(s) URL.
            return ShoutcastInfo.getEmpty();
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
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
            this.listener.onLoaded((ShoutcastInfo) result);
        }
    }
}
