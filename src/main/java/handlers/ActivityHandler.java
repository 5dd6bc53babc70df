/*
 * Handles a changed setting for the settings screen: the value is saved, and the activity's
 * result becomes RESULT_OK so its caller knows the settings changed.
 */
package handlers;

import android.app.Activity;

import androidx.preference.Preference;

public final class ActivityHandler implements Preference.OnPreferenceChangeListener {
  private final Activity activity;

  public ActivityHandler(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    activity.setResult(Activity.RESULT_OK);
    return true;
  }
}
