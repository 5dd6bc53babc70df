/*
 * The "cancel" answer: just closes the dialog.
 */
package ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
  public static final CancelDialogListener INSTANCE = new CancelDialogListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
