package com.mivorio.dev86290.app246333;

/**
 * Player states; Preparing covers the time before media can play.
 */
enum PlayerState {
    Stopped,    // Nothing is playing
    Preparing,  // Media is being prepared
    Playing,    // Currently playing
    Paused      // Playback is paused
}
