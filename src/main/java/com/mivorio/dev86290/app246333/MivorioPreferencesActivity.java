/*
 * Shows the settings screen from its XML resource and keeps the analytics checkbox in step with
 * AnalyticsPreferences, reading the stored value when the screen opens and writing each change
 * back.
 */
package com.mivorio.dev86290.app246333;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings every screen's menu offers: the analytics opt-in, kept by AnalyticsPreferences.
 */
public class MivorioPreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.mivorio_preferences);
    CheckBoxPreference analytics = (CheckBoxPreference)findPreference("analytics");
    // The box shows the stored choice when the screen opens.
    analytics.setChecked(AnalyticsPreferences.isEnabled(this));
    analytics.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // A checkbox preference hands over a Boolean, and returning true lets the box take the new
    // state.
    AnalyticsPreferences.setEnabled(this, ((Boolean)newValue).booleanValue());
    return true;
  }
}
