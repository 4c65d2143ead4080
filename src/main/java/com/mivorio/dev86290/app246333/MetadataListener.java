/*
 * Receives a stream's title and station name, which StreamMetadataTask may pass as empty strings.
 */
package com.mivorio.dev86290.app246333;

public interface MetadataListener
{
  public abstract void onMetadata( String title, String station );
}
