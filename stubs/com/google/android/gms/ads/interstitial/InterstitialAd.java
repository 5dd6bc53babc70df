/*
 * Stand-in for the AdMob SDK (not served here). A load answers on the main looper: it fails when
 * the system property admob.fail is "true", and otherwise gives an ad. show puts a plain
 * full-screen dialog over the activity; its dismissal reaches the FullScreenContentCallback, and
 * a finishing activity makes the show fail.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
  private FullScreenContentCallback callback;

  public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (Boolean.getBoolean("admob.fail"))
        loadCallback.onAdFailedToLoad(new LoadAdError("No fill"));
      else
        loadCallback.onAdLoaded(new InterstitialAd());
    });
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void setImmersiveMode(boolean immersiveMode) {
  }

  public void show(Activity activity) {
    if (activity.isFinishing()) {
      callback.onAdFailedToShowFullScreenContent(new AdError("Activity is finishing"));
      return;
    }
    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    TextView text = new TextView(activity);
    text.setText("AdMob interstitial");
    dialog.setContentView(text);
    dialog.setOnDismissListener(d -> callback.onAdDismissedFullScreenContent());
    dialog.show();
  }
}
