/*
 * Connects to a stream URL asking for in-band ICY metadata, takes the station name from the
 * response headers and the current title from the first metadata block, and reports both to the
 * listener. doInBackground runs fetchMetadata off the main thread and onPostExecute reports on it
 * unless cancelled or cleared. Playlist responses, a missing interval and timeouts mark the task
 * failed and return what was gathered so far.
 */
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

final class StreamMetadataTask extends AsyncTask
{
  private MetadataListener listener;
  private long metadataStart;
  private long startTime;
  private String streamUrl;
  /**
   * Limit on the raw header scan, checked only about every 32 KB, not per byte.
   */
  private long timeoutMillis;
  private boolean failed = false;

  public StreamMetadataTask( MetadataListener listener, long timeoutMillis )
  {
    this.listener = listener;
	this.timeoutMillis = timeoutMillis;
  }

  private StreamMetadata fetchMetadata( String ... urls )
  {
    InputStream input = null;
    StreamMetadata metadata = new StreamMetadata();
    try
    {
      // Only the first URL is used.
      this.streamUrl = urls[0];
      this.startTime = System.currentTimeMillis();
      URL url = new URL( this.streamUrl );
      URLConnection connection = url.openConnection();
      // "Icy-MetaData: 1" asks the server to interleave metadata blocks with the audio; without it
      // no icy-metaint interval is sent.
      connection.setRequestProperty( "Icy-MetaData", "1" );
      connection.setRequestProperty( "Connection", "close" );
      connection.setRequestProperty( "Accept", "*/*" );
      connection.connect();
      Map<String, List<String>> headers = connection.getHeaderFields();
      input = new BufferedInputStream( connection.getInputStream() );
      if ( headers.containsKey( "icy-name" ) )
        metadata.station = headers.get( "icy-name" ).get( 0 );
      int metaInterval = -1;
      if ( !headers.containsKey( "icy-metaint" ) )
      {
        // A playlist MIME type means the response lists streams rather than being one, so no
        // metadata will come and the fetch stops.
        int mimeTypeCount = M3uPlaylist.MIME_TYPES.size() + PlsPlaylist.MIME_TYPES.size() + AsxPlaylist.MIME_TYPES.size() + XspfPlaylist.MIME_TYPES.size();
        ArrayList playlistMimeTypes = new ArrayList( mimeTypeCount );
        playlistMimeTypes.addAll( M3uPlaylist.MIME_TYPES );
        playlistMimeTypes.addAll( PlsPlaylist.MIME_TYPES );
        playlistMimeTypes.addAll( AsxPlaylist.MIME_TYPES );
        playlistMimeTypes.addAll( XspfPlaylist.MIME_TYPES );
        if ( ConnectionUtils.hasContentType( connection, playlistMimeTypes ) )
        {
          this.failed = true;
          return metadata;
        }
        // No metadata interval in the headers: read the raw response header block and look for it there
        CharRingBuffer headerBuffer = new CharRingBuffer( 4096 );
        long scanStart = System.currentTimeMillis();
        int bytesSinceCheck = 0;
        int nextByte;
        while ( ( nextByte = input.read() ) != -1 )
        {
          headerBuffer.addLast( (char)nextByte );
          // A blank line ends the header block; what follows is stream data.
          if ( headerBuffer.endsWith( "\r\n\r\n" ) )
            break;
          if ( isCancelled() )
            return metadata;
          // The clock is read about every 32 KB to keep the loop cheap; negative elapsed time is
          // also treated as a timeout.
          if ( bytesSinceCheck++ > 32768 )
          {
            bytesSinceCheck = 0;
            long elapsed = System.currentTimeMillis() - scanStart;
            if ( ( elapsed < 0L ) || ( elapsed >= this.timeoutMillis ) )
            {
              this.failed = true;
              return metadata;
            }
          }
        }
        // The field must follow a line break and its value stops at the line end, since "." does
        // not match "\r"; "icy-metaint: 8192" gives 8192.
        Matcher matcher = Pattern.compile( "\\r\\n(icy-metaint):\\s*(.*)\\r\\n" ).matcher( headerBuffer.toString() );
        if ( matcher.find() )
          metaInterval = Integer.parseInt( matcher.group( 2 ) );
      }
      else
      {
        metaInterval = Integer.parseInt( headers.get( "icy-metaint" ).get( 0 ) );
      }
      if ( metaInterval != -1 )
      {
        // Layout after the headers: metaInterval audio bytes, one length byte counted in 16-byte
        // units, then the metadata. metadataLength starts at 4080 (255 * 16), the largest possible
        // block.
        this.metadataStart = System.currentTimeMillis();
        StringBuilder metadataText = new StringBuilder( 4080 );
        // 4080 bounds the loop until the real length byte is read.
        int metadataLength = 4080;
        int bytesRead = 0;
        int nextByte;
        // Skip the audio block, then read the length byte (in 16-byte units) and the metadata block
        while ( ( nextByte = input.read() ) != -1 )
        {
          bytesRead++;
          // With metaInterval 8192, bytes 1 to 8192 are audio, byte 8193 is the length byte, say
          // 2, giving 32, and bytes 8194 to 8225 are metadata, with zero padding skipped; the loop
          // stops at 8225. A length byte of 0 stops right at 8193 with no text.
          if ( bytesRead == metaInterval + 1 )
            metadataLength = nextByte * 16;
          if ( ( bytesRead > metaInterval + 1 ) && ( bytesRead <= metaInterval + 1 + metadataLength ) && ( nextByte != 0 ) )
            metadataText.append( (char)nextByte );
          if ( ( bytesRead >= metaInterval + 1 + metadataLength ) || ( isCancelled() ) )
            break;
        }
        Map fields = parseMetadata( metadataText.toString() );
        if ( fields.containsKey( "StreamTitle" ) )
        {
          metadata.title = ((String)fields.get( "StreamTitle" ));
          metadata.title = metadata.title.trim();
        }
      }
      else
      {
        // No interval means the stream sends no in-band metadata.
        this.failed = true;
      }
      return metadata;
    }
    catch ( MalformedURLException e )
    {
      
      return metadata;
    }
    catch ( IOException e )
    {
      
      // An I/O error still returns the partly filled result, so a station read from the headers
      // reaches the listener.
      return metadata;
    }
    finally
    {
      if ( input != null )
      {
        try
        {
          input.close();
        }
        catch ( IOException e )
        {
          e.printStackTrace();
        }
      }
    }
  }

  private static Map parseMetadata( String metadata )
  {
    HashMap fields = new HashMap();
    // Each ";"-separated part must be Key='value': "StreamTitle='A - B';StreamUrl='';" maps
    // StreamTitle to "A - B" and StreamUrl to "". A title containing ";" is split into parts that
    // fail the pattern and is lost.
    String[] parts = metadata.split( ";" );
    Pattern pattern = Pattern.compile( "^([a-zA-Z]+)=\\'(.*)\\'$" );
    for ( int i = 0; i < parts.length; i++ )
    {
      Matcher matcher = pattern.matcher( parts[i] );
      if ( matcher.find() )
        fields.put( matcher.group( 1 ), matcher.group( 2 ) );
    }
    return fields;
  }

  public final void clearListener()
  {
    // Lets the owner drop a result without cancelling the task.
    this.listener = null;
  }

  public final String getStreamUrl()
  {
    // Never null, so callers can compare it directly.
    return this.streamUrl != null ? this.streamUrl : "";
  }

  @Override
  protected final Object doInBackground( Object[] params )
  {
    return fetchMetadata( ( String[] )params );
  }

  @Override
  protected final void onCancelled()
  {
    // Clearing the URL makes getStreamUrl return "" once cancelled.
    this.listener = null;
    this.streamUrl = "";
    this.metadataStart = 0L;
  }

  @Override
  protected final void onPostExecute( Object result )
  {
    StreamMetadata metadata = ( StreamMetadata )result;
    if ( ( !isCancelled() ) && ( this.listener != null ) )
    {
      if ( metadata != null )
      {
        this.listener.onMetadata( metadata.title, metadata.station );
        return;
      }
      this.listener.onMetadata( "", "" );
    }
  }

}
