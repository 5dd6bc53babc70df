/*
 * Closes the activity it was made for.
 */
package ui;

import android.app.Activity;

public final class ActivityAction implements Runnable {
  private final Activity activity;

  public ActivityAction(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.finish();
  }
}
