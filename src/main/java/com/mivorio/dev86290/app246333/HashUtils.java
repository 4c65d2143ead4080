package com.mivorio.dev86290.app246333;

import java.lang.reflect.Array;

public final class HashUtils
{
  /**
   * Arrays are folded element by element, recursively, so equal contents hash equally; null adds
   * 0.
   */
  public static int combineHash( int paramInt, Object paramObject )
  {
    if ( paramObject == null )
      paramInt = paramInt * 37 + 0;
    else if ( !paramObject.getClass().isArray() )
    {
      paramInt = paramInt * 37 + paramObject.hashCode();
    }
    else
    {
      int i = Array.getLength( paramObject );
      for ( int j = 0; j < i; j++ )
        paramInt = combineHash( paramInt, Array.get( paramObject, j ) );
    }
    return paramInt;
  }
}
