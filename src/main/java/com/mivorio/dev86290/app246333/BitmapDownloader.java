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
  static Bitmap download( String paramString )
  {
    HttpURLConnection localConnection = null;
    try
    {
      localConnection = (HttpURLConnection)new URL( paramString ).openConnection();
      localConnection.setConnectTimeout( TIMEOUT );
      localConnection.setReadTimeout( TIMEOUT );
      if ( localConnection.getResponseCode() != HttpURLConnection.HTTP_OK )
        return null;
      InputStream localInputStream = localConnection.getInputStream();
      try
      {
        return BitmapFactory.decodeStream( localInputStream );
      }
      finally
      {
        localInputStream.close();
      }
    }
    catch ( IOException localIOException )
    {
      return null;
    }
    finally
    {
      if ( localConnection != null )
        localConnection.disconnect();
    }
  }
}
