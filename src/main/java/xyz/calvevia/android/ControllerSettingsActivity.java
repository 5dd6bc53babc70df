/*
 * Hosts the controller settings fragment. onCreate builds a fresh fragment with every game field
 * null, gives it a handler and an action bound to this activity, and passes it, with the settings
 * container ID, to a fragment transaction.
 */
package xyz.calvevia.android;

import android.os.Bundle;

import com.pcsx3.app.R;

import handlers.ActivityHandler;
import ui.ActivityAction;
import ui.AppBaseActivity;

public class ControllerSettingsActivity extends AppBaseActivity {
  public ControllerSettingsFragment settingsFragment;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState means each creation starts from no saved state,
    // whatever was saved before.
    super.onCreate(null);
    setContentView(R.layout.settings_activity);

    settingsFragment = new ControllerSettingsFragment();
    settingsFragment.gameTitle = null;
    settingsFragment.gameSerial = null;
    settingsFragment.gameCrc = null;
    settingsFragment.gamePath = null;
    settingsFragment.handler = new ActivityHandler(this);
    settingsFragment.action = new ActivityAction(this);

    getSupportFragmentManager().beginTransaction()
      .replace(R.id.settings, settingsFragment)
      .commit();

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
    }
  }

}
