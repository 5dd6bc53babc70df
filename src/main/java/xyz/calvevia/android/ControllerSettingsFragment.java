/*
 * Shows the controller settings from res/xml/controller_preferences.xml in the default
 * preferences; the game fields are null for the global settings. Each change goes through the
 * handler, and action closes the host screen.
 */
package xyz.calvevia.android;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.pcsx3.app.R;

import handlers.ActivityHandler;
import ui.ActivityAction;

public class ControllerSettingsFragment extends PreferenceFragmentCompat {
  public String gameTitle;
  public String gameSerial;
  public String gameCrc;
  public String gamePath;
  public ActivityHandler handler;
  public ActivityAction action;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.controller_preferences, rootKey);
    PreferenceScreen screen = getPreferenceScreen();
    for (int i = 0; i < screen.getPreferenceCount(); ++i)
      screen.getPreference(i).setOnPreferenceChangeListener(handler);
  }
}
