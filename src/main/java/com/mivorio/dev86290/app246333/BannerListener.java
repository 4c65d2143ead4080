package com.mivorio.dev86290.app246333;

/**
 * Listener a banner can hold; AnimatedBanner keeps one but calls nothing on it.
 */
public interface BannerListener
{
}
