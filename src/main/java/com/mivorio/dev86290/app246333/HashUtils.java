/*
 * Folds a value into a running hash with multiplier 37, recursing into arrays so they hash by
 * their elements; null only multiplies, so combineHash(1, null) is 37.
 */
package com.mivorio.dev86290.app246333;

import java.lang.reflect.Array;

public final class HashUtils
{
  public static int combineHash( int hash, Object value )
  {
    if ( value == null )
      hash = hash * 37;
    else if ( !value.getClass().isArray() )
    {
      hash = hash * 37 + value.hashCode();
    }
    else
    {
      int length = Array.getLength( value );
      for ( int index = 0; index < length; index++ )
        hash = combineHash( hash, Array.get( value, index ) );
    }
    return hash;
  }
}
