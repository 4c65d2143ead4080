/*
 * Title and station from one metadata fetch, both starting as "" so missing values read as empty.
 */
package com.mivorio.dev86290.app246333;

final class StreamMetadata
{
  String title;
  String station;

  public StreamMetadata()
  {
    this.title = "";
    this.station = "";
  }
}
