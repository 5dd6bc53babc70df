/*
 * The "don't save" answer: ends the screen without saving.
 */
package ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class DiscardChangesListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  public DiscardChangesListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
