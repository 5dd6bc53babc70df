/*
 * The emulation screen and the app's launcher. It applies first-run defaults and imports the
 * bundled BIOS, renders to surfaceView, starts the emulation thread once the surface is ready and
 * runs the interstitial cycle of EmulationAds with the remove-ads purchase of RemoveAdsBilling.
 * Back opens and closes the in-game menu, xmbFrag, which pauses the VM while it shows and holds
 * the remove-ads preference.
 */
package xyz.calvevia.android;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.pcsx3.app.R;

public class EmulationActivity extends AppCompatActivity implements SurfaceHolder.Callback {
  public SurfaceView surfaceView;
  /**
   * Non-null only while the in-game menu shows.
   */
  public XmbFragment xmbFrag;
  public EmulationAds ads;
  public RemoveAdsBilling billing;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NativeLibrary.initialize(this);
    BundledBIOS.prepare(this);
    setContentView(R.layout.activity_emulation);
    surfaceView = findViewById(R.id.surface);
    surfaceView.getHolder().addCallback(this);
    ads = new EmulationAds(this);
    billing = new RemoveAdsBilling(this, ads);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ads.onHostResume();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    billing.onPostResume();
  }

  @Override
  protected void onPause() {
    ads.onHostPause();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    billing.destroy();
    ads.destroy();
    NativeLibrary.stopEmulationThread();
    super.onDestroy();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    NativeLibrary.surfaceChanged(holder.getSurface());
    if (!NativeLibrary.hasEmulationThread() && NativeLibrary.isBIOSAvailable())
      NativeLibrary.startEmulationThread();
    ads.onSurfaceReady();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    NativeLibrary.surfaceChanged(null);
  }

  @Override
  public void onBackPressed() {
    if (xmbFrag == null) {
      NativeLibrary.pauseVM(true);
      xmbFrag = new XmbFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.menu, xmbFrag).commitNow();
    } else {
      getSupportFragmentManager().beginTransaction().remove(xmbFrag).commitNow();
      xmbFrag = null;
      NativeLibrary.pauseVM(false);
    }
  }

  /**
   * The in-game menu; its remove-ads preference starts the purchase when clicked.
   */
  public static class XmbFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      RemoveAdsBilling billing = ((EmulationActivity) requireActivity()).billing;
      PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
      Preference removeAds = new Preference(requireContext());
      removeAds.setOnPreferenceClickListener(new RemoveAdsBilling$ClickListener(billing));
      screen.addPreference(removeAds);
      setPreferenceScreen(screen);
      billing.attachPreference(removeAds);
    }
  }
}
