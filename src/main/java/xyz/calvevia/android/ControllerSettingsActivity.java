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
    ActivityHandler handler = new ActivityHandler(this, 1);
    ActivityAction action = new ActivityAction(this, 0);
    settingsFragment.gameTitle = null;
    settingsFragment.gameSerial = null;
    settingsFragment.gameCrc = null;
    settingsFragment.gamePath = null;
    settingsFragment.handler = handler;
    settingsFragment.action = action;

    androidx.fragment.app.y fragmentManager = v();
    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
    transaction.e(R.id.settings, settingsFragment);
    transaction.g();

    e.a_2 actionBar = y();
    if (actionBar != null) {
      actionBar.m(true);
      actionBar.o();
    }
  }

}
