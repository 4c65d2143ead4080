/*
 * Handles the stream information loaded for AudioService. A null result, the shared empty result,
 * or an offline stream is reported to the service as an error. Otherwise, if the service has not
 * been destroyed, the listener schedules the progress updater after 100 ms, starts playback and
 * notifies the service. A destroyed service gets the generic access error instead.
 */
package com.mivorio.dev86290.app246333;

final class AudioLoadListener implements ShoutcastInfoListener {
    final AudioService service;

    AudioLoadListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onLoaded(ShoutcastInfo shoutcastInfo) {
        if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.getEmpty()) {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        } else if (!shoutcastInfo.isOnline()) {
            this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if (!this.service.destroyed) {
            this.service.handler.postDelayed(this.service.progressUpdater, 100);
            this.service.playbackController.start();
            this.service.onPlaybackStarted();
        } else {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        }
    }
}
