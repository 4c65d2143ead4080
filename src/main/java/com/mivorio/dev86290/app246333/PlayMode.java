package com.mivorio.dev86290.app246333;

/**
 * How an uncached remote track is played: streamed at once, or downloaded and played when done.
 */
enum PlayMode
{
  STREAM,
  DOWNLOAD
}
