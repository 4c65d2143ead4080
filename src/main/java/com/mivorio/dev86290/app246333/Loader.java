package com.mivorio.dev86290.app246333;

/**
 * Something that loads once and reports whether it has finished.
 */
public interface Loader {
    boolean isLoaded();
    void load();
}
