package com.mivorio.dev86290.app246333;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a stream URL in the background, reads the ICY station name and the first StreamTitle, and
 * hands both to the listener on completion.
 */
final class StreamMetadataTask extends AsyncTask
{
  private MetadataListener listener;
  private long metadataStart;
  private long startTime;
  private String streamUrl;
  private long timeoutMillis;
  private boolean failed = false;

  public StreamMetadataTask( MetadataListener paramMetadataListener, long paramLong )
  {
    this.listener = paramMetadataListener;
	this.timeoutMillis = paramLong;
  }

  private StreamMetadata fetchMetadata( String ... paramVarArgs )
  {
    InputStream localBufferedInputStream = null;
    StreamMetadata localStreamMetadata = new StreamMetadata();
    try
    {
      this.streamUrl = paramVarArgs[0];
      this.startTime = System.currentTimeMillis();
      URL localURL = new URL( this.streamUrl );
      URLConnection localURLConnection = localURL.openConnection();
      // Asks the server to interleave metadata blocks with the audio and report the interval.
      localURLConnection.setRequestProperty( "Icy-MetaData", "1" );
      localURLConnection.setRequestProperty( "Connection", "close" );
      localURLConnection.setRequestProperty( "Accept", "*/*" );
      localURLConnection.connect();
      Map<String, List<String>> localMap = localURLConnection.getHeaderFields();
      localBufferedInputStream = new BufferedInputStream( localURLConnection.getInputStream() );
      if ( localMap.containsKey( "icy-name" ) )
        localStreamMetadata.station = ( (String)localMap.get( "icy-name" ).get( 0 ) );
      int i = -1;
      if ( !localMap.containsKey( "icy-metaint" ) )
      {
        // A playlist content type means this is not a stream; it is marked failed without reading
        // the body.
        int j = M3uPlaylist.MIME_TYPES.size() + PlsPlaylist.MIME_TYPES.size() + AsxPlaylist.MIME_TYPES.size() + XspfPlaylist.MIME_TYPES.size();
        ArrayList localArrayList = new ArrayList( j );
        localArrayList.addAll( M3uPlaylist.MIME_TYPES );
        localArrayList.addAll( PlsPlaylist.MIME_TYPES );
        localArrayList.addAll( AsxPlaylist.MIME_TYPES );
        localArrayList.addAll( XspfPlaylist.MIME_TYPES );
        if ( ConnectionUtils.hasContentType( localURLConnection, localArrayList ) )
        {
          this.failed = true;
          return localStreamMetadata;
        }
        // No metadata interval in the headers: read the raw response header block and look for it there
        CharRingBuffer localFastStringBuilder = new CharRingBuffer( 4096 );
        // Byte-by-byte scan up to the blank line. The timeout is checked only every ~32768 bytes,
        // and a negative elapsed time (clock moved back) also counts as a timeout.
        long l = System.currentTimeMillis();
        int k = 0;
        int m;
        while ( ( m = localBufferedInputStream.read() ) != -1 )
        {
          localFastStringBuilder.addLast( (char)m );
          if ( localFastStringBuilder.endsWith( "\r\n\r\n" ) )
            break;
          if ( isCancelled() )
            return localStreamMetadata;
          if ( k++ > 32768 )
          {
            k = 0;
            long n = System.currentTimeMillis() - l;
            if ( ( n < 0L ) || ( n >= this.timeoutMillis ) )
            {
              this.failed = true;
              return localStreamMetadata;
            }
          }
        }
        // The value is captured up to the end of its header line.
        Matcher localMatcher = Pattern.compile( "\\r\\n(icy-metaint):\\s*(.*)\\r\\n" ).matcher( localFastStringBuilder.toString() );
        if ( localMatcher.find() )
          i = Integer.parseInt( localMatcher.group( 2 ) );
      }
      else
      {
        i = Integer.parseInt( ( String ) localMap.get( "icy-metaint" ).get( 0 ) );
      }
      // -1 means no interval was found anywhere, which is reported as failed.
      if ( i != -1 )
      {
        // Layout after the headers: i audio bytes, one length byte counted in 16-byte units, then
        // the metadata. i1 starts at 4080 (255 * 16), the largest possible block.
        this.metadataStart = System.currentTimeMillis();
        StringBuilder localStringBuilder = new StringBuilder( 4080 );
        int i1 = 4080;
        int i2 = 0;
        int i3;
        // Skip the audio block, then read the length byte (in 16-byte units) and the metadata block
        while ( ( i3 = localBufferedInputStream.read() ) != -1 )
        {
          i2++;
          // The byte after the audio block sets the metadata length, e.g. 3 gives 48 bytes.
          if ( i2 == i + 1 )
            i1 = i3 * 16;
          // Zero bytes are padding and are dropped.
          if ( ( i2 > i + 1 ) && ( i2 <= i + 1 + i1 ) && ( i3 != 0 ) )
            localStringBuilder.append( (char)i3 );
          if ( ( i2 >= i + 1 + i1 ) || ( isCancelled() ) )
            break;
        }
        Map localMap1 = parseMetadata( localStringBuilder.toString() );
        if ( localMap1.containsKey( "StreamTitle" ) )
        {
          localStreamMetadata.title = ((String)localMap1.get( "StreamTitle" ));
          localStreamMetadata.title = localStreamMetadata.title.trim();
        }
      }
      else
      {
        this.failed = true;
      }
      return localStreamMetadata;
    }
    catch ( MalformedURLException localMalformedURLException )
    {
      
      // Errors return whatever was gathered so far without setting failed.
      return localStreamMetadata;
    }
    catch ( IOException localIOException )
    {
      
      return localStreamMetadata;
    }
    finally
    {
      // Runs on every path, including the early returns above.
      if ( localBufferedInputStream != null )
      {
        try
        {
          localBufferedInputStream.close();
        }
        catch ( IOException localIOException2 )
        {
          localIOException2.printStackTrace();
        }
      }
    }
  }

  /**
   * Splits on ';' and keeps only key='value' pieces, e.g. "StreamTitle='A - B';" maps StreamTitle
   * to "A - B". A value containing ';' is cut at that point.
   */
  private static Map parseMetadata( String paramString )
  {
    HashMap localHashMap = new HashMap();
    String[] arrayOfString = paramString.split( ";" );
    Pattern localPattern = Pattern.compile( "^([a-zA-Z]+)=\\'(.*)\\'$" );
    for ( int i = 0; i < arrayOfString.length; i++ )
    {
      Matcher localMatcher = localPattern.matcher( arrayOfString[i] );
      if ( localMatcher.find() )
        localHashMap.put( localMatcher.group( 1 ), localMatcher.group( 2 ) );
    }
    return localHashMap;
  }

  public final void clearListener()
  {
    this.listener = null;
  }

  public final String getStreamUrl()
  {
    // Never null.
    return this.streamUrl != null ? this.streamUrl : "";
  }

  @Override
  protected final Object doInBackground( Object[] paramArrayOfParams )
  {
    return fetchMetadata( ( String[] )paramArrayOfParams );
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener guarantees no callback after cancellation.
    this.listener = null;
    this.streamUrl = "";
    this.metadataStart = 0L;
  }

  @Override
  protected final void onPostExecute( Object paramObject )
  {
    StreamMetadata localStreamMetadata = ( StreamMetadata )paramObject;
    if ( ( !isCancelled() ) && ( this.listener != null ) )
    {
      if ( localStreamMetadata != null )
      {
        this.listener.onMetadata( localStreamMetadata.title, localStreamMetadata.station );
        return;
      }
      // A null result is reported as two empty strings.
      this.listener.onMetadata( "", "" );
    }
  }

}
