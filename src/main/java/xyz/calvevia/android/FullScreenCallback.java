/*
 * Forwards AdMob full-screen dismissal and show failure to EmulationAds with the generation
 * captured at show time; dismissal ends the cycle, while a show failure sends the controller on to
 * Unity Ads.
 */
package xyz.calvevia.android;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

final class FullScreenCallback extends FullScreenContentCallback
{
	private final EmulationAds controller;
	private final int generation;

	public FullScreenCallback(EmulationAds controller, int generation)
	{
		this.controller = controller;
		this.generation = generation;
	}

	@Override
	public void onAdDismissedFullScreenContent()
	{
		controller.onAdMobDismissed(generation);
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError)
	{
		controller.onAdMobShowFailed(generation);
	}
}
