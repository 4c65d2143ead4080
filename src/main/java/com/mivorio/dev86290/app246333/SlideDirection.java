package com.mivorio.dev86290.app246333;

/**
 * Which way an added banner slides out.
 */
public enum SlideDirection
{
    UP,
    DOWN
}
