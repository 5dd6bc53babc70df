/*
 * Stand-in for the Unity Ads SDK (not served here). Initialization and loads answer on the main
 * looper; show puts a plain full-screen dialog over the activity, and its dismissal completes
 * the show.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public final class UnityAds {
  public enum UnityAdsInitializationError { INTERNAL_ERROR }

  public enum UnityAdsLoadError { INTERNAL_ERROR }

  public enum UnityAdsShowError { INTERNAL_ERROR }

  public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

  private static boolean initialized;

  public static boolean isSupported() {
    return true;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Ignores gameId and testMode and always succeeds, unlike Unity Ads, which can report
   * onInitializationFailed.
   */
  public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> {
      initialized = true;
      listener.onInitializationComplete();
    });
  }

  public static void load(String placementId, IUnityAdsLoadListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsAdLoaded(placementId));
  }

  public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    TextView text = new TextView(activity);
    text.setText("Unity Ads interstitial");
    dialog.setContentView(text);
    // Always reports COMPLETED, unlike Unity Ads, which reports SKIPPED for a skipped ad.
    dialog.setOnDismissListener(d -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
    listener.onUnityAdsShowStart(placementId);
    dialog.show();
  }
}
