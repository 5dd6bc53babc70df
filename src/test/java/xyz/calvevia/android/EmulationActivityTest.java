/*
 * Robolectric tests of the emulation screen: first-run defaults and the bundled BIOS import, the
 * interstitial cycle that pauses and resumes the VM, the fallback taken when the system property
 * "admob.fail" is set, disabled ads, and the remove-ads entry of the in-game menu. Most tests call
 * start, which builds the activity, hands it a usable surface and waits until billing knows the
 * purchase state. runCycle moves the main looper's clock forward and reports the ad dialog left
 * showing. tearDown clears the property and destroys the controller, so no test leaks state into
 * the next.
 */
package xyz.calvevia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class EmulationActivityTest {
  private ActivityController<EmulationActivity> controller;

  /**
   * Returns a resumed activity whose surface is ready and whose purchase state has settled, or
   * whose wait has run out.
   */
  private EmulationActivity start() throws InterruptedException {
    controller = Robolectric.buildActivity(EmulationActivity.class).setup();
    EmulationActivity activity = controller.get();
    // The host makes the surface ready; Robolectric has no compositor to do it.
    // Robolectric's surface holder has no surface, so the test gives the view a valid one.
    Surface surface = new Surface(new SurfaceTexture(0));
    // Only getSurface is overridden, so the fake holder hands out the Surface made from the
    // SurfaceTexture.
    SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
      @Override
      public Surface getSurface() {
        return surface;
      }
    };
    // Replaces the view made in onCreate, so any later getHolder call on the activity's
    // surfaceView returns the fake holder.
    activity.surfaceView = new SurfaceView(activity) {
      @Override
      public SurfaceHolder getHolder() {
        return holder;
      }
    };
    // Called by hand: the activity passes the surface to NativeLibrary, starts the emulation
    // thread when none runs and a BIOS is available, and then tells the ads that the surface is
    // ready.
    activity.surfaceCreated(holder);
    // Google Play Billing answers from its own thread; wait until the purchase state is known.
    Preference probe = new Preference(activity);
    activity.billing.attachPreference(probe);
    // Polls at most 200 times at 50 ms, about 10 seconds, then goes on even if the summary still
    // reads the checking text.
    for (int i = 0; i < 200 && "Checking Google Play purchase...".equals(probe.getSummary().toString()); i++) {
      Thread.sleep(50);
      // Runs the main-thread tasks that billing posted, so the summary can change before the next
      // check.
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  @After
  public void tearDown() {
    // Cleared after each test, so the fallback test does not change the ads of later tests.
    System.clearProperty("admob.fail");
    // The controller stays null when a test never calls start; destroying it stops the emulation
    // thread and releases the ads and billing.
    if (controller != null)
      controller.destroy();
  }

  // Runs one interstitial cycle and returns the ad dialog that showed, or null.
  private Dialog runCycle() {
    // The five minutes and the 800 ms are the time this helper lets pass for one cycle.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Checking isShowing drops the case where the latest dialog is one that was already dismissed.
    return dialog != null && dialog.isShowing() ? dialog : null;
  }


  @Test
  public void firstStartImportsBundledBiosAndAppliesDefaults() throws Exception {
    EmulationActivity activity = start();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    assertTrue(prefs.getBoolean("UI/HasRunWizard", false));
    assertTrue(prefs.getBoolean("TouchscreenController/HapticFeedback", false));
    assertTrue(prefs.getBoolean("EmuCore/GS/OsdShowSpeed", false));
    assertEquals("bundledbios.bin", prefs.getString("Filenames/BIOS", null));
    assertTrue(new File(activity.getFilesDir(), "bios/bundledbios.bin").isFile());
    assertEquals("BIOS imported", ShadowToast.getTextOfLatestToast());
    assertTrue(NativeLibrary.hasEmulationThread());

    // Turns one default off with a synchronous commit, so the second prepare can show whether it
    // overwrites it.
    prefs.edit().putBoolean("EmuCore/GS/OsdShowSpeed", false).commit();
    ShadowToast.reset();
    // A second prepare still returns true, but the default stays off and no toast appears, so
    // defaults and the import message come only on the first run.
    assertTrue(BundledBIOS.prepare(activity));
    assertFalse(prefs.getBoolean("EmuCore/GS/OsdShowSpeed", true));
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void failedCopyIsDeletedAndReported() throws Exception {
    // No activity is built here, so the application context is used, with NativeLibrary
    // initialized before BundledBIOS.prepare as in onCreate.
    Context context = RuntimeEnvironment.getApplication();
    NativeLibrary.initialize(context);
    // A file where the bios folder should be makes the copy fail.
    assertTrue(new File(context.getFilesDir(), "bios").createNewFile());
    assertFalse(BundledBIOS.prepare(context));
    assertEquals("Failed to import bundled BIOS", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void admobInterstitialPausesVmAndResumesOnDismiss() throws Exception {
    EmulationActivity a = start();
    Dialog ad = runCycle();
    assertNotNull(ad);
    assertEquals("Loading ads...", ShadowToast.getTextOfLatestToast());
    assertTrue(NativeLibrary.isVMPaused());
    ad.dismiss();
    // Runs the callbacks queued by the dismissal, which is where the VM is resumed.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(NativeLibrary.isVMPaused());
    Dialog next = runCycle();
    assertNotNull(next);
    // A second cycle must show a new dialog and not the one already dismissed.
    assertNotSame(ad, next);
  }

  @Test
  public void unityAdsShowsWhenAdmobFails() throws Exception {
    System.setProperty("admob.fail", "true");
    start();
    Dialog ad = runCycle();
    assertNotNull(ad);
    assertTrue(NativeLibrary.isVMPaused());
    ad.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(NativeLibrary.isVMPaused());
  }

  @Test
  public void disabledAdsShowNothing() throws Exception {
    EmulationActivity activity = start();
    // With ads off, a full cycle must show no dialog and leave the VM running.
    activity.ads.setAdsEnabled(false);
    assertNull(runCycle());
    assertFalse(NativeLibrary.isVMPaused());
  }

  @Test
  public void menuOffersRemoveAdsAndPlayUnreachableLeavesUserUnpaid() throws Exception {
    EmulationActivity activity = start();
    // The first Back pauses the VM and adds the menu with commitNow, so xmbFrag can be read at
    // once.
    activity.onBackPressed();
    assertNotNull(activity.xmbFrag);
    assertTrue(NativeLibrary.isVMPaused());
    Preference removeAds = activity.xmbFrag.getPreferenceScreen().getPreference(0);
    assertEquals("Remove Ads", removeAds.getTitle().toString());
    // Starts the purchase; the asserts that follow expect the plain offer text and no stored
    // entitlement.
    removeAds.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Buy once to stop interstitial ads.", removeAds.getSummary().toString());
    assertFalse(activity.getSharedPreferences("remove_ads_entitlement", Context.MODE_PRIVATE).getBoolean("remove_ads_owned", false));
    // The second Back removes the menu and resumes the VM, and ads still run afterwards.
    activity.onBackPressed();
    assertNull(activity.xmbFrag);
    assertFalse(NativeLibrary.isVMPaused());
    assertNotNull(runCycle());
  }

  @Test
  public void cachedEntitlementTurnsAdsOff() throws Exception {
    // Committed before start, so the entitlement is already stored when the activity and its
    // billing are created.
    RuntimeEnvironment.getApplication().getSharedPreferences("remove_ads_entitlement", Context.MODE_PRIVATE)
      .edit().putBoolean("remove_ads_owned", true).commit();
    EmulationActivity activity = start();
    assertNull(runCycle());
    activity.onBackPressed();
    Preference removeAds = activity.xmbFrag.getPreferenceScreen().getPreference(0);
    assertEquals("Ads Removed", removeAds.getTitle().toString());
    assertFalse(removeAds.isEnabled());
  }
}
