/*
 * Adapts the AdMob interstitial load callback to EmulationAds, tagging each result with the
 * generation captured when the request was made so the controller can ignore results from cycles
 * that have since ended.
 */
package xyz.calvevia.android;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class AdMobLoadCallback extends InterstitialAdLoadCallback
{
	private final EmulationAds controller;
	private final int generation;

	public AdMobLoadCallback(EmulationAds controller, int generation)
	{
		this.controller = controller;
		this.generation = generation;
	}

	@Override
	public void onAdLoaded(InterstitialAd interstitialAd)
	{
		controller.onAdMobLoaded(interstitialAd, generation);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError loadAdError)
	{
		controller.onAdMobLoadFailed(generation);
	}
}
