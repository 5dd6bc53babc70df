/*
 * Stand-in for the emulator's native core (a JNI library that can't be had here). It runs no
 * emulation: it keeps the state that the app observes. The emulation thread runs from
 * startEmulationThread to stopEmulationThread, pauseVM sets the paused flag, the render surface
 * is valid while the screen's surface is, the data directory is the app's files directory, the
 * default settings go to the default shared preferences, and a BIOS is a non-empty file whose
 * first line describes it.
 */
package xyz.calvevia.android;

import android.content.Context;
import android.view.Surface;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class NativeLibrary {
  private static Context context;
  private static Surface surface;
  private static boolean emulationThread;
  private static boolean vmPaused;

  private NativeLibrary() {}

  public static void initialize(Context context) {
    NativeLibrary.context = context.getApplicationContext();
  }

  public static void startEmulationThread() {
    emulationThread = true;
    vmPaused = false;
  }

  public static void stopEmulationThread() {
    emulationThread = false;
  }

  public static boolean hasEmulationThread() {
    return emulationThread;
  }

  public static boolean isVMPaused() {
    return vmPaused;
  }

  public static void pauseVM(boolean paused) {
    vmPaused = paused;
  }

  public static void surfaceChanged(Surface surface) {
    NativeLibrary.surface = surface;
  }

  public static boolean hasValidRenderSurface() {
    return surface != null && surface.isValid();
  }

  public static void setDefaultSettings(boolean keepBios) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("EmuCore/GS/OsdShowSpeed", false).commit();
  }

  public static void setDefaultPadSettings() {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("TouchscreenController/HapticFeedback", false).commit();
  }

  public static String getDataDirectory() {
    return context.getFilesDir().getAbsolutePath();
  }

  public static boolean isBIOSAvailable() {
    File[] files = new File(getDataDirectory(), "bios").listFiles();
    if (files != null)
      for (File file : files)
        if (getBIOSDescription(file.getAbsolutePath()) != null)
          return true;
    return false;
  }

  public static String getBIOSDescription(String path) {
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      String line = reader.readLine();
      return line == null || line.isEmpty() ? null : line;
    } catch (Exception e) {
      return null;
    }
  }
}
