/*
 * Forwards the Unity Ads initialization result to EmulationAds with the generation of the cycle
 * that started it; success leads to loading the placement, failure ends the cycle, and stale
 * generations are ignored.
 */
package xyz.calvevia.android;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

final class UnityInitListener implements IUnityAdsInitializationListener
{
	private final EmulationAds controller;
	private final int generation;

	public UnityInitListener(EmulationAds controller, int generation)
	{
		this.controller = controller;
		this.generation = generation;
	}

	@Override
	public void onInitializationComplete()
	{
		controller.onUnityInitializationComplete(generation);
	}

	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)
	{
		controller.onUnityInitializationFailed(generation, error, message);
	}
}
