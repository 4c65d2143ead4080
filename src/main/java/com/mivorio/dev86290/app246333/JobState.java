package com.mivorio.dev86290.app246333;

/**
 * Progress of a PlaylistStore or PlaylistExpander job.
 */
enum JobState {
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
