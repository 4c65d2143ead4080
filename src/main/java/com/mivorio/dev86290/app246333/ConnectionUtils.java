package com.mivorio.dev86290.app246333;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

final class ConnectionUtils
{
    private ConnectionUtils()
    {
    }

    /**
     * True when the response's content type, without parameters such as charset and in lower case,
     * is one of types.
     */
    static boolean hasContentType(URLConnection connection, List types)
    {
        String type = connection.getContentType();
        if (type == null)
        {
            return false;
        }
        int end = type.indexOf(';');
        if (end >= 0)
        {
            type = type.substring(0, end);
        }
        return types.contains(type.trim().toLowerCase(Locale.US));
    }
}
