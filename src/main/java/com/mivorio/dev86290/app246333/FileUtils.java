/*
 * Static helpers for local paths: resolving a name against another file's directory, recognizing
 * "file:" URLs, checking storage state and existence, and reading a file fully into memory with an
 * optional size cap.
 */
package com.mivorio.dev86290.app246333;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils
{
  /**
   * Non-file paths are prefixed with the directory of basePath, e.g. "a.png" with
   * "/x/list.xml" gives "/x/a.png". If that directory can't be found, the result is "". File URLs
   * pass through unchanged, and null gives "".
   */
  public static String resolveRelativePath( String path, String basePath )
  {
    if ( ( path != null ) && ( !isFileUrl( path ) ) )
    {
      String baseDir = "";
      int separatorIndex;
      // The index must be above 0, so a base such as "/list.xml", whose only separator is at index
      // 0, yields no directory and the result is "".
      if ( ( basePath != null ) && ( ( separatorIndex = basePath.lastIndexOf( File.separator ) ) > 0 ) )
        baseDir = basePath.substring( 0, separatorIndex );
      if ( ( baseDir != null ) && ( baseDir.length() > 0 ) )
        path = baseDir + File.separator + path;
      else
        path = "";
    }
    else if ( path == null )
    {
      path = "";
    }
    return path;
  }

  public static boolean isExternalStorageMounted()
  {
    return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
  }

  public static boolean isFileUrl( String path )
  {
    // Requiring more than 4 characters keeps substring(0, 5) in range; the match ignores case, so
    // "FILE:/x" counts.
    return path != null && ( path.length() > 4 ) && ( "file:".equalsIgnoreCase( path.substring( 0, 5 ) ) );
  }

  private static byte[] readStreamLimited( InputStream in, int limit ) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    while ( true )
    {
      int count;
      if ( ( count = in.read( buffer ) ) == -1 )
        break;
      out.write( buffer, 0, count );
      // A limit of 0 or less means no cap. The cap is checked after each whole read, so limit 100
      // with a first read of 8192 bytes returns all 8192.
      if ( ( limit > 0 ) && ( out.size() >= limit ) )
        break;
    }
    return out.toByteArray();
  }

  /**
   * The file is read into memory and closed before returning, so the caller gets a byte stream not
   * tied to an open file; a null path gives null.
   */
  static ByteArrayInputStream openFileStream( String path, int limit ) throws IOException
  {
    if ( path == null )
      return null;
    FileInputStream in = new FileInputStream( path );
    try
    {
      return new ByteArrayInputStream( readStreamLimited( in, limit ) );
    }
    finally
    {
      in.close();
    }
  }

  public static boolean fileExists( String path )
  {
    return ( path != null ) && ( path.length() > 0 ) && ( new File( path.replaceFirst( "file://", "/" ) ).exists() );
  }

  public static String withTrailingSeparator( String path )
  {
    if ( path != null )
    {
      int lastSeparator = path.lastIndexOf( File.separatorChar );
      // "/x" becomes "/x/" while "/x/" is kept; a null path gives the bare separator.
      if ( lastSeparator != path.length() - 1 )
        path = path + File.separator;
    }
    else
    {
      path = File.separator;
    }
    return path;
  }
}
