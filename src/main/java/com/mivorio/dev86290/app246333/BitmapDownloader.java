package com.mivorio.dev86290.app246333;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class BitmapDownloader
{
  private static final int TIMEOUT = 15000;

  /**
   * Fetches and decodes the image at url. Null when the server answers other than 200, the
   * connection fails or the data is no image, so one bad URL never stops the queue.
   */
  static Bitmap download( String url )
  {
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection)new URL( url ).openConnection();
      connection.setConnectTimeout( TIMEOUT );
      connection.setReadTimeout( TIMEOUT );
      if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
        return null;
      InputStream in = connection.getInputStream();
      try
      {
        return BitmapFactory.decodeStream( in );
      }
      finally
      {
        in.close();
      }
    }
    catch ( IOException e )
    {
      return null;
    }
    finally
    {
      if ( connection != null )
        connection.disconnect();
    }
  }
}
