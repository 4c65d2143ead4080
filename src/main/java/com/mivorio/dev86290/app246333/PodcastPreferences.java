package com.mivorio.dev86290.app246333;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's own settings: how an uncached track is played.
 */
public class PodcastPreferences extends SherlockPreferenceActivity
{
  static final String KEY_PLAY_MODE = "play_mode";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.podcast_preferences);
  }

  /**
   * STREAM until the user picks another mode; the list stores PlayMode names.
   */
  static PlayMode getPlayMode(Context context)
  {
    return PlayMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAY_MODE, PlayMode.STREAM.name()));
  }
}
