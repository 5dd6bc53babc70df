/*
 * The file editor's "save" answer: saves through the activity's saveFile.
 */
package ui;

import android.content.DialogInterface;

import xyz.calvevia.android.FileEditorActivity;

public final class SaveChangesListener implements DialogInterface.OnClickListener {
  private final FileEditorActivity activity;
  private final int id;

  public SaveChangesListener(FileEditorActivity activity, int id) {
    this.activity = activity;
    this.id = id;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.saveFile();
  }
}
