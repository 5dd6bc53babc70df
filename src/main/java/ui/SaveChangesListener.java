/*
 * The file editor's "save" answer: saves through the activity's saveFile.
 */
package ui;

import android.content.DialogInterface;

import xyz.calvevia.android.FileEditorActivity;

public final class SaveChangesListener implements DialogInterface.OnClickListener {
  private final FileEditorActivity activity;

  public SaveChangesListener(FileEditorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.saveFile();
  }
}
