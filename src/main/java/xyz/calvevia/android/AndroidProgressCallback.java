/*
 * Reports the progress of long operations through one horizontal progress dialog, and asks the
 * user blocking questions through alert dialogs. The constructor sets the dialog to 0 of 100 and
 * records the start time. The setters post their change to the UI thread, and all but setTitle
 * first call showDialogAfterDelay, so the dialog appears only on an update at least 200 ms after
 * construction and never for quicker work. The modal methods post an alert dialog to the UI thread
 * and park the caller on a monitor that the dialog's button handlers notify.
 */
package xyz.calvevia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.pcsx3.app.R;

public class AndroidProgressCallback {
  public Activity activity;
  public ProgressDialog progressDialog;
  /**
   * Construction time in milliseconds; the 200 ms delay in showDialogAfterDelay counts from here,
   * not from the first update.
   */
  public long startTime;

  public AndroidProgressCallback(Activity activity) {
    this.activity = activity;

    progressDialog = new ProgressDialog(activity);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(activity.getString(R.string.android_progress_callback_please_wait));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setIndeterminate(false);
    progressDialog.setMax(100);
    progressDialog.setProgress(0);

    startTime = System.currentTimeMillis();
  }

  /**
   * Runs on the UI thread, as the setters arrange. Example: an update 150 ms after construction
   * leaves the dialog hidden even though its values still change; one at 250 ms shows it, and
   * later calls return at the isShowing check.
   */
  public final void showDialogAfterDelay() {
    if (progressDialog.isShowing())
      return;

    long timeOpen = System.currentTimeMillis() - startTime;
    if (timeOpen < 200)
      return;

    progressDialog.show();
  }

  /**
   * Serves as both the monitor and the answer: OK sets confirmed before notifying, while Cancel
   * only notifies, leaving it false.
   */
  public final class ConfirmationResult {
    public boolean confirmed = false;
  }

  // The modal methods block the calling thread until the dialog is closed on the UI thread.
  public boolean modalConfirmation(String message) {
    // Call this off the UI thread: on it, the dialog would be shown at once, but the wait below
    // would block the very thread that must deliver the button click.
    final ConfirmationResult result = new ConfirmationResult();
    activity.runOnUiThread(() -> {
      // The dialog is not cancelable, so it can only close through a button whose handler notifies
      // the waiting thread; a back-press dismissal would leave the caller waiting.
      new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
        .setPositiveButton(android.R.string.ok, (__, ___) -> {
          synchronized (result) {
            result.confirmed = true;
            result.notify();
          }
        })
        .setNegativeButton(android.R.string.cancel, (__, ___) -> {
          synchronized (result) {
            result.notify();
          }
        })
        .setCancelable(false)
        .show();
    });
    synchronized (result) {
      try {
        result.wait();
      } catch (InterruptedException ex) {
      }
    }
    // If the wait is interrupted, this returns whatever confirmed holds, which is false unless OK
    // was already pressed.
    return result.confirmed;
  }

  public void modalError(String message) {
    final Object sync = new Object();
    activity.runOnUiThread(() -> {
      new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
        .setPositiveButton(android.R.string.ok, (__, ___) -> {
          synchronized (sync) {
            sync.notify();
          }
        })
        .setCancelable(false)
        .show();
    });

    synchronized (sync) {
      try {
        sync.wait();
      } catch (InterruptedException ex) {
      }
    }
  }

  public void modalInformation(String message) {
    final Object sync = new Object();
    activity.runOnUiThread(() -> {
      new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(message)
        .setPositiveButton(android.R.string.ok, (__, ___) -> {
          synchronized (sync) {
            sync.notify();
          }
        })
        .setCancelable(false)
        .show();
    });

    synchronized (sync) {
      try {
        sync.wait();
      } catch (InterruptedException ex) {
      }
    }
  }

  public void dismiss() {
    progressDialog.dismiss();
  }

  /**
   * Replaces the maximum of 100 set in the constructor; values given to setProgressValue are
   * measured against it.
   */
  public void setProgressRange(int max) {
    activity.runOnUiThread(() -> {
      showDialogAfterDelay();

      progressDialog.setMax(max);
    });
  }

  public void setProgressValue(int value) {
    activity.runOnUiThread(() -> {
      showDialogAfterDelay();

      progressDialog.setProgress(value);
    });
  }

  public void setStatusText(String statusText) {
    activity.runOnUiThread(() -> {
      showDialogAfterDelay();

      progressDialog.setMessage(statusText);
    });
  }

  public void setTitle(String title) {
    activity.runOnUiThread(() -> {
      progressDialog.setTitle(title);
    });
  }
}
