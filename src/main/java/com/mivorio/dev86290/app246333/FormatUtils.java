package com.mivorio.dev86290.app246333;

import java.util.Locale;

/**
 * Times as "m:ss" or "h:mm:ss", and byte counts for the download progress.
 */
final class FormatUtils
{
  private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB" };

  static String formatSeconds(int intSeconds)
  {
    int intHours = intSeconds / 3600;
    int intMinutes = (intSeconds / 60) % 60;
    int intSecs = intSeconds % 60;
    if (intHours > 0)
    {
      return String.format(Locale.US, "%d:%02d:%02d", intHours, intMinutes, intSecs);
    }
    return String.format(Locale.US, "%d:%02d", intMinutes, intSecs);
  }

  static String formatMilliseconds(int intMilliseconds)
  {
    return formatSeconds(intMilliseconds / 1000);
  }

  /**
   * The format takes the amount and its unit, e.g. "%.1f %s" gives "1.5 MB".
   */
  static String formatSize(long lngBytes, String strFormat)
  {
    double dblSize = lngBytes;
    int intUnit = 0;
    while ((dblSize >= 1024) && (intUnit < SIZE_UNITS.length - 1))
    {
      dblSize /= 1024;
      intUnit++;
    }
    return String.format(strFormat, dblSize, SIZE_UNITS[intUnit]);
  }

  static String formatProgress(long lngBytesRead, long lngTotalBytes, String strFormat)
  {
    return formatSize(lngBytesRead, strFormat) + " of " + formatSize(lngTotalBytes, strFormat);
  }

  /**
   * Kilobytes, so sizes past the int range of bytes still fit a ProgressBar.
   */
  static int toProgressUnits(long lngBytes)
  {
    return (int)(lngBytes / 1024);
  }
}
