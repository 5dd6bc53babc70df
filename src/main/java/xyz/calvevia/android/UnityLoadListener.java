/*
 * Forwards Unity Ads load results to EmulationAds with the cycle's generation and placement id; a
 * success is shown only if both still match, and a failure from the live cycle ends it.
 */
package xyz.calvevia.android;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

final class UnityLoadListener implements IUnityAdsLoadListener
{
	private final EmulationAds controller;
	private final int generation;

	public UnityLoadListener(EmulationAds controller, int generation)
	{
		this.controller = controller;
		this.generation = generation;
	}

	@Override
	public void onUnityAdsAdLoaded(String placementId)
	{
		controller.onUnityAdLoaded(generation, placementId);
	}

	@Override
	public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message)
	{
		controller.onUnityLoadFailed(generation, placementId, error, message);
	}
}
