/*
 * The app's base screen: an AppCompatActivity whose up arrow takes the Back path.
 */
package ui;

import androidx.appcompat.app.AppCompatActivity;

public class AppBaseActivity extends AppCompatActivity {
  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }
}
