package com.mivorio.dev86290.app246333;

/**
 * Receives focus changes translated by AudioFocusHelper.
 */
public interface AudioFocusCallback
{
    /** Called when audio focus is gained/re-gained */
    public void onFocusGained();
    
    /**
     * Called when audio focus is lost
     * @param canDuck <code>true</code> if playback may continue at a lowered volume
     */
    public void onFocusLost(boolean canDuck);
}
