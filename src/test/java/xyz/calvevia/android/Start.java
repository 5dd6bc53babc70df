/*
 * Starts the app's launcher activity under Robolectric and prints what it shows. launch asks the
 * package manager for the launch intent, loads the named class as an Activity, runs it through
 * setup, and prints its title and the latest toast. print then walks the window's decor view depth
 * first.
 */
package xyz.calvevia.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Starts the app in its host, Robolectric: the launcher activity is created and resumed and what it shows is printed.
// Run with: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Prints one line per view, indented two spaces per level, with the view's id entry name if it
   * has an id and its text in quotes if it is a TextView.
   */
  private static void print(View view, String indent) {
    String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text);
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
  }

  @Test
  public void launch() throws Exception {
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
      .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // asSubclass throws if the launcher class is not an Activity.
    Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    // setup creates, starts and resumes the activity with the launch intent.
    Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
    System.out.println("Started " + type.getSimpleName() + ": " + activity.getTitle());
    System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    print(activity.getWindow().getDecorView(), "");
  }
}
