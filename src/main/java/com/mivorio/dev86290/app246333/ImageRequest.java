/*
 * One queued image load, holding the URL to fetch and the callback for its result, both filled in
 * by ImageLoader.load.
 */
package com.mivorio.dev86290.app246333;

final class ImageRequest
{
  public String url;
  public DrawableCallback callback;
  final ImageLoader loader;

  ImageRequest( ImageLoader paramImageLoader )
  {
    this.loader = paramImageLoader;
  }
}
