/*
 * Robolectric tests of the smaller screens and helpers: saving a controller setting, the checks
 * and result of the memory card screen, loading, saving and the Back question of the file editor,
 * the four-side RectPreference editor across activity recreation, and the delayed dialog and
 * yes/no questions of AndroidProgressCallback. The shared helpers open an editor on a file URI,
 * answer the editor's Back dialog with a chosen button, wait for an alert to appear, and ask a
 * question from a worker thread while the test thread clicks the answer.
 */
package xyz.calvevia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.pcsx3.app.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  /**
   * Runs the tasks already queued on the main looper without moving its clock forward.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void controllerSettingsShowAndSaveHapticFeedback() {
    ControllerSettingsActivity activity = Robolectric.buildActivity(ControllerSettingsActivity.class).setup().get();
    SwitchPreferenceCompat haptic = activity.settingsFragment.findPreference("TouchscreenController/HapticFeedback");
    // Haptic feedback is on at the start, so one click turns it off.
    assertTrue(haptic.isChecked());
    haptic.performClick();
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("TouchscreenController/HapticFeedback", true));
    // The change marks the screen's result as RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  @Test
  public void createMemoryCardNeedsTypeAndNameAndReturnsThem() {
    CreateMemoryCardActivity activity = Robolectric.buildActivity(CreateMemoryCardActivity.class).setup().get();
    activity.binding.name.setText("card");
    // Setting "card" reads back as "card.ps2", so the screen adds the extension.
    assertEquals("card.ps2", activity.binding.name.getText().toString());
    // Create stays disabled while a name is given but no type is chosen.
    assertFalse(activity.binding.create.isEnabled());
    activity.binding.mcFile8MB.setChecked(true);
    activity.binding.mcFile32MB.setChecked(true);
    // Checking 32 MB unchecks 8 MB, so only one type stays checked.
    assertFalse(activity.binding.mcFile8MB.isChecked());
    assertEquals(2, activity.selectedIndex);
    // lastIndex keeps the 8 MB index, 0, which was the choice before 32 MB at index 2.
    assertEquals(0, activity.lastIndex);
    assertTrue(activity.binding.create.isEnabled());
    activity.binding.create.performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("card.ps2", shadowOf(activity).getResultIntent().getStringExtra("name"));
    assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("type", -1));
  }

  @Test
  public void createMemoryCardBackCancels() {
    CreateMemoryCardActivity activity = Robolectric.buildActivity(CreateMemoryCardActivity.class).setup().get();
    activity.binding.name.setText(".ps2");
    // A name of only ".ps2" reads back as empty.
    assertEquals("", activity.binding.name.getText().toString());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  private static FileEditorActivity openEditor(File file) {
    // The file reaches the editor as the intent's data URI.
    return Robolectric.buildActivity(FileEditorActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
  }

  @Test
  public void fileEditorLoadsAndSavesDocument() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
    Files.writeString(file.toPath(), "hello");
    FileEditorActivity activity = openEditor(file);
    assertEquals("notes.txt", activity.getTitle().toString());
    assertEquals("hello", activity.textEditor.getText().toString());
    activity.textEditor.setText("changed");
    // clickMenuItem returns true when the save item is handled; after it the file holds the new
    // text and the screen finishes with RESULT_OK.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
    assertEquals("changed", Files.readString(file.toPath()));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }

  private static void answerBack(FileEditorActivity activity, int button) {
    activity.onBackPressed();
    ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    // Lets the work posted by the button click run before the test checks the outcome.
    idle();
  }

  @Test
  public void fileEditorBackAsksWhetherToSave() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
    Files.writeString(file.toPath(), "hello");
    FileEditorActivity activity = openEditor(file);
    activity.textEditor.setText("changed");
    // The neutral button closes the dialog and leaves the editor open.
    answerBack(activity, DialogInterface.BUTTON_NEUTRAL);
    assertFalse(activity.isFinishing());
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    // The negative button ends the screen and leaves the file as it was on disk.
    answerBack(activity, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(activity.isFinishing());
    assertEquals("hello", Files.readString(file.toPath()));

    activity = openEditor(file);
    activity.textEditor.setText("saved");
    // The positive button writes the edited text to the file.
    answerBack(activity, DialogInterface.BUTTON_POSITIVE);
    assertEquals("saved", Files.readString(file.toPath()));
  }

  @Test
  public void fileEditorShowsTemplateForUnreadableFileAndReportsFailedSave() {
    // The "missing" folder does not exist, so the file can be neither read nor written.
    File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/notes.txt");
    FileEditorActivity activity = openEditor(missing);
    assertEquals(activity.getString(R.string.file_editor_empty_file_template), activity.textEditor.getText().toString());
    activity.saveFile();
    assertEquals(activity.getString(R.string.file_editor_failed_to_save_file), ShadowToast.getTextOfLatestToast());
    // A failed save shows a toast and keeps the editor open.
    assertFalse(activity.isFinishing());
  }

  /**
   * A minimal host with a single RectPreference keyed "Crop"; it is public and static so the
   * fragment manager can create it again after recreate.
   */
  public static class RectHost extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
      RectPreference rect = new RectPreference(requireContext());
      rect.setKey("Crop");
      rect.setTitle("Crop");
      screen.addPreference(rect);
      setPreferenceScreen(screen);
    }
  }

  @Test
  public void rectPreferenceEditsFourSides() {
    ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
    AppCompatActivity activity = controller.get();
    // A MaterialComponents theme is set before the host fragment is added.
    activity.setTheme(R.style.Theme_MaterialComponents_DayNight_DarkActionBar);
    RectHost host = new RectHost();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
    RectPreference rect = host.findPreference("Crop");
    // Sides show as left/top/right/bottom, so all four unset gives "0/0/0/0".
    assertEquals("0/0/0/0", rect.getSummary().toString());

    rect.performClick();
    idle();
    // The editor is a fragment found by the tag "RectPreferenceEditor", and its side list is a
    // child fragment in R.id.content.
    RectPreference.RectPreferenceEditor editor =
      (RectPreference.RectPreferenceEditor) activity.getSupportFragmentManager().findFragmentByTag("RectPreferenceEditor");
    RectPreference.RectPreferenceSettings settings =
      (RectPreference.RectPreferenceSettings) editor.getChildFragmentManager().findFragmentById(R.id.content);
    String[] titles = {"Left", "Top", "Right", "Bottom"};
    for (int i = 0; i < 4; i++)
      assertEquals(titles[i], settings.getPreferenceScreen().getPreference(i).getTitle().toString());

    // Each side is saved under its own key, the rect key followed by the side name, as "CropTop"
    // here.
    settings.findPreference("CropTop").performClick();
    androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    // The number picker is the first child of the dialog's custom panel.
    NumberPicker picker = (NumberPicker) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    // Index 7 is saved as 7, which is what minValue + index × stepValue gives with minValue 0 and
    // stepValue 1.
    picker.setValue(7);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("CropTop", -1));

    // rotation: the restored editor finds the recreated host's preference
    activity = controller.recreate().get();
    rect = ((RectHost) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("Crop");
    editor = (RectPreference.RectPreferenceEditor) activity.getSupportFragmentManager().findFragmentByTag("RectPreferenceEditor");
    // The restored editor must hold the recreated host's preference and not the one from before
    // the recreate.
    assertSame(rect, editor.preference_);
    editor.dismiss();
    idle();
    // After the editor is dismissed, the summary shows the saved top, "0/7/0/0".
    assertEquals("0/7/0/0", rect.getSummary().toString());
  }

  /**
   * Polls at most 100 times at 20 ms, about 2 seconds, running main-thread tasks between polls,
   * and returns null if no alert ever appears.
   */
  private static AlertDialog waitForAlert() throws InterruptedException {
    for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
      Thread.sleep(20);
      idle();
    }
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static boolean confirm(AndroidProgressCallback callback, int button) throws InterruptedException {
    // Resets the shadow first, so waitForAlert cannot find the dialog of an earlier question.
    ShadowAlertDialog.reset();
    AtomicBoolean answer = new AtomicBoolean();
    // The question runs on a worker thread because modalConfirmation only returns with the answer,
    // while the test thread has to click it.
    Thread worker = new Thread(() -> answer.set(callback.modalConfirmation("Continue?")));
    worker.start();
    waitForAlert().getButton(button).performClick();
    idle();
    // Waits for the worker, so answer is set before it is read.
    worker.join();
    return answer.get();
  }

  @Test
  public void progressCallbackShowsAfterDelayAndAsksQuestions() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AndroidProgressCallback callback = new AndroidProgressCallback(activity);
    callback.setTitle("Work");
    callback.setProgressValue(10);
    // Right after the first calls, the progress dialog is not yet showing.
    assertFalse(callback.progressDialog.isShowing());
    // After 250 ms and further updates, the dialog shows with the latest range and value: 20 of
    // 50.
    Thread.sleep(250);
    callback.setProgressRange(50);
    callback.setProgressValue(20);
    callback.setStatusText("Step");
    assertTrue(callback.progressDialog.isShowing());
    assertEquals(20, callback.progressDialog.getProgress());
    assertEquals(50, callback.progressDialog.getMax());

    // Positive answers true and negative answers false.
    assertTrue(confirm(callback, DialogInterface.BUTTON_POSITIVE));
    assertFalse(confirm(callback, DialogInterface.BUTTON_NEGATIVE));
    callback.dismiss();
    assertFalse(callback.progressDialog.isShowing());
  }
}
