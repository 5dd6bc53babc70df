/*
 * Stand-in for the AdMob SDK (not served here).
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
  public LoadAdError(String message) {
    super(message);
  }
}
