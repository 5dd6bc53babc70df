/*
 * The Create click of the memory card screen: ends it with RESULT_OK, handing the chosen name
 * and the index of the chosen type (8 MB, 16 MB, 32 MB, 64 MB, folder) back to the caller.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import xyz.calvevia.android.CreateMemoryCardActivity;

public final class ActivityClickListener implements View.OnClickListener {
  private final CreateMemoryCardActivity activity;

  public ActivityClickListener(CreateMemoryCardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent data = new Intent();
    data.putExtra("name", activity.binding.name.getText().toString());
    data.putExtra("type", activity.selectedIndex);
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
  }
}
