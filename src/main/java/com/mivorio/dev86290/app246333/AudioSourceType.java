package com.mivorio.dev86290.app246333;

/**
 * Where an AudioItem's path points: URI is a remote http(s) file, the others a file on this device.
 * The podcast's track types array holds these names.
 */
enum AudioSourceType {
    URI,
    LOCAL_FILE,
    PREBUFFERED,
    TEMP_FILE
}
