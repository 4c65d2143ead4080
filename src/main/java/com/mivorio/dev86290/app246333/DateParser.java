package com.mivorio.dev86290.app246333;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates podcast feeds carry: RFC 822 (with or without the day name) and ISO 8601.
 */
final class DateParser
{
  private static final String[] FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

  /**
   * Null when the text matches none of the formats.
   */
  static Date parse(String strDate)
  {
    String strText = strDate.trim();
    for (String strFormat : FORMATS)
    {
      SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.US);
      format.setLenient(false);
      try
      {
        return format.parse(strText);
      }
      catch (ParseException e)
      {
        // Try the next format.
      }
    }
    return null;
  }
}
