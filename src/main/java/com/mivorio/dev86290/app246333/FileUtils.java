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
   * Non-file paths are prefixed with the directory of paramString2, e.g. "a.png" with
   * "/x/list.xml" gives "/x/a.png". If that directory can't be found, the result is "". File URLs
   * pass through unchanged, and null gives "".
   */
  public static String resolveRelativePath( String paramString1, String paramString2 )
  {
    if ( ( paramString1 != null ) && ( !isFileUrl( paramString1 ) ) )
    {
      String str = "";
      int i;
      // A separator at index 0 counts as no directory.
      if ( ( paramString2 != null ) && ( ( i = paramString2.lastIndexOf( File.separator ) ) > 0 ) )
        str = paramString2.substring( 0, 0 + i );
      if ( ( str != null ) && ( str.length() > 0 ) )
        paramString1 = str + File.separator + paramString1;
      else
        paramString1 = "";
    }
    else if ( paramString1 == null )
    {
      paramString1 = "";
    }
    return paramString1;
  }

  public static boolean isExternalStorageMounted()
  {
    return "mounted".equals( Environment.getExternalStorageState() );
  }

  public static boolean isFileUrl( String paramString )
  {
    // Requires at least five characters so substring(0, 5) cannot throw; the match ignores case,
    // so "FILE:" also counts.
    return paramString != null ? ( paramString.length() > 4 ) && ( "file:".equalsIgnoreCase( paramString.substring( 0, 5 ) ) ) : false;
  }

  /**
   * Reads in 8 KB chunks until end of stream. A positive limit stops reading once at least that
   * many bytes are held, possibly overshooting by one chunk. Zero or less means no limit.
   */
  private static byte[] readStreamLimited( InputStream paramInputStream, int paramInt ) throws IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[8192];
    while ( true )
    {
      int i;
      if ( ( i = paramInputStream.read( arrayOfByte ) ) == -1 )
        break;
      localByteArrayOutputStream.write( arrayOfByte, 0, i );
      if ( ( paramInt > 0 ) && ( localByteArrayOutputStream.size() >= paramInt ) )
        break;
    }
    return localByteArrayOutputStream.toByteArray();
  }

  static ByteArrayInputStream openFileStream( String paramString, int paramInt ) throws IOException
  {
    if ( paramString == null )
      return null;
    FileInputStream localFileInputStream = new FileInputStream( paramString );
    try
    {
      return new ByteArrayInputStream( readStreamLimited( localFileInputStream, paramInt ) );
    }
    finally
    {
      localFileInputStream.close();
    }
  }

  public static boolean fileExists( String paramString )
  {
    return ( paramString != null ) && ( paramString.length() > 0 ) && ( new File( paramString.replaceFirst( "file://", "/" ) ).exists() );
  }

  public static String withTrailingSeparator( String paramString )
  {
    if ( paramString != null )
    {
      int i = paramString.lastIndexOf( File.separatorChar );
      if ( i != paramString.length() - 1 )
        paramString = paramString + File.separator;
    }
    else
    {
      // Null becomes a bare separator rather than null.
      paramString = File.separator;
    }
    return paramString;
  }
}
