/*
 * Returns true when a BIOS is usable after the call, and otherwise false after a long toast. A
 * first run, marked by the UI/HasRunWizard preference, first applies the native default and pad
 * settings and turns on haptic feedback and the speed overlay. If no BIOS is available, the
 * bundledbios.bin asset is written into the data directory's bios folder. The file is kept only
 * when the native code can describe it.
 */
package xyz.calvevia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;

/**
 * Applies first-run defaults and copies the BIOS bundled in the APK assets into the BIOS directory
 * when no BIOS is available.
 */
public final class BundledBIOS {
  private BundledBIOS() {}

  public static boolean prepare(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    if (!prefs.getBoolean("UI/HasRunWizard", false)) {
      // The flag is committed before the defaults are applied, so this block runs at most once
      // even if a later step fails.
      prefs.edit().putBoolean("UI/HasRunWizard", true).commit();

      NativeLibrary.setDefaultSettings(false);
      NativeLibrary.setDefaultPadSettings();

      prefs.edit()
        .putBoolean("TouchscreenController/HapticFeedback", true)
        .putBoolean("EmuCore/GS/OsdShowSpeed", true)
        .commit();
    }

    if (NativeLibrary.isBIOSAvailable()) {
      return true;
    }

    File biosDir = new File(NativeLibrary.getDataDirectory(), "bios");
    biosDir.mkdirs();
    File dest = new File(biosDir, "bundledbios.bin");

    InputStream in = null;
    boolean copied;
    // Any exception while opening or writing counts as a failed copy, and the stream is closed if
    // it was opened.
    try {
      in = context.getAssets().open("bundledbios.bin");
      copied = FileHelper.writeStreamToFile(dest, in);
      in.close();
    } catch (Exception ignored) {
      if (in != null) {
        try { in.close(); } catch (Exception ignored2) {}
      }
      copied = false;
    }

    if (copied && NativeLibrary.getBIOSDescription(dest.getAbsolutePath()) != null) {
      prefs.edit().putString("Filenames/BIOS", "bundledbios.bin").commit();
      Toast.makeText(context, "BIOS imported", Toast.LENGTH_SHORT).show();
      return true;
    }

    // A rejected or partial file is removed, yet true is still returned when isBIOSAvailable now
    // reports a BIOS.
    dest.delete();
    if (!NativeLibrary.isBIOSAvailable()) {
      Toast.makeText(context, "Failed to import bundled BIOS", Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }
}
