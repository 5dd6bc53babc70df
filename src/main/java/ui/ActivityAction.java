/*
 * Closes the activity it was made for.
 */
package ui;

import android.app.Activity;

public final class ActivityAction implements Runnable {
  private final Activity activity;
  private final int id;

  public ActivityAction(Activity activity, int id) {
    this.activity = activity;
    this.id = id;
  }

  @Override
  public void run() {
    activity.finish();
  }
}
