package com.mivorio.dev86290.app246333;

/**
 * Audio focus levels, from none without ducking up to full focus.
 */
enum AudioFocus {
    NoFocusNoDuck,    // we don't have audio focus, and can't duck
    NoFocusCanDuck,   // we don't have focus, but can play at a low volume
    // ("ducking")
    Focused           // we have full audio focus
}
