/*
 * Requests and abandons music-stream audio focus through the system AudioManager and turns focus
 * changes into the two AudioFocusCallback calls. Both request methods return true only when the
 * system answers AUDIOFOCUS_REQUEST_GRANTED. The helper itself is the registered listener, so
 * abandonFocus must be called on the same instance that requested focus.
 */
package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{

    AudioManager    audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context c, AudioFocusCallback cb)
    {
        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        callback = cb;
    }

    public final boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int duration)
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
    }

    @Override
    public final void onAudioFocusChange(int focus)
    {
        if (callback != null)
        {
            switch (focus)
            {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK :
                    callback.onFocusLost(true);
                    break;
                // Transient and permanent loss are both reported as loss without ducking; any
                // other code, including the transient gain variants, is ignored.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                    // fall through
                case AudioManager.AUDIOFOCUS_LOSS :
                    callback.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN :
                    callback.onFocusGained();
                    break;
                default :
                    break;
            }
        }
    }

}
