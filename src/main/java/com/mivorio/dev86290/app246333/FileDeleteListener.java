package com.mivorio.dev86290.app246333;

/**
 * Told whether a cached file could be deleted.
 */
interface FileDeleteListener
{
    public abstract void onDeleted(boolean success);
}
