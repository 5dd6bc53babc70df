/*
 * A preference for one integer. Its summary shows the value in valueFormat ("follow default"
 * for an unset value when showDefaultWhenUnset), and a click opens a spin box that steps the
 * value from minValue to maxValue by stepValue and saves it through the data store or the
 * shared preferences.
 */
package xyz.calvevia.android;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.pcsx3.app.R;

public class IntSpinBoxPreference extends Preference {
  public int minValue = 0;
  public int maxValue = 100;
  public int stepValue = 1;
  public String valueFormat = "%d";
  public boolean showDefaultWhenUnset = false;

  public IntSpinBoxPreference(Context context) {
    super(context);
  }

  @Override
  public CharSequence getSummary() {
    int value = getPersistedInt(showDefaultWhenUnset ? Integer.MIN_VALUE : 0);
    if (value == Integer.MIN_VALUE)
      return getContext().getString(R.string.game_setting_follow_default);
    return String.format(valueFormat, value);
  }

  @Override
  protected void onClick() {
    NumberPicker picker = new NumberPicker(getContext());
    String[] values = new String[(maxValue - minValue) / stepValue + 1];
    for (int i = 0; i < values.length; ++i)
      values[i] = String.format(valueFormat, minValue + i * stepValue);
    picker.setMinValue(0);
    picker.setMaxValue(values.length - 1);
    picker.setDisplayedValues(values);
    picker.setValue((getPersistedInt(minValue) - minValue) / stepValue);

    new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(picker)
      .setPositiveButton(android.R.string.ok, (dialog, which) -> {
        persistInt(minValue + picker.getValue() * stepValue);
        notifyChanged();
      })
      .setNegativeButton(android.R.string.cancel, null)
      .show();
  }
}
