/*
 * Keeps one memory card type checked: a newly checked button becomes the activity's
 * selectedIndex (lastIndex keeps the one before), and the other buttons are unchecked.
 */
package ui;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import xyz.calvevia.android.CreateMemoryCardActivity;

public final class CardTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private final CreateMemoryCardActivity activity;

  public CardTypeCheckedListener(CreateMemoryCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    if (!isChecked)
      return;

    RadioButton[] buttons = activity.fileTypeButtons;
    for (int i = 0; i < buttons.length; ++i) {
      if (buttons[i] == button) {
        activity.lastIndex = activity.selectedIndex;
        activity.selectedIndex = i;
      } else {
        buttons[i].setChecked(false);
      }
    }
    activity.updateCreateButton();
  }
}
