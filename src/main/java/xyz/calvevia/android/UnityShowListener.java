/*
 * Forwards Unity Ads show outcomes to EmulationAds, tagged with the generation captured when the
 * show began. Completion and failure both release the VM pause and end the cycle with the full
 * delay, unless that cycle has already ended.
 */
package xyz.calvevia.android;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

final class UnityShowListener implements IUnityAdsShowListener
{
	private final EmulationAds controller;
	private final int generation;

	public UnityShowListener(EmulationAds controller, int generation)
	{
		this.controller = controller;
		this.generation = generation;
	}

	@Override
	public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
	{
		controller.onUnityShowComplete(generation, placementId, state);
	}

	@Override
	public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message)
	{
		controller.onUnityShowFailure(generation, placementId, error, message);
	}

	/**
	 * Start and click are not forwarded; only completion and failure reach the controller.
	 */
	@Override
	public void onUnityAdsShowStart(String placementId)
	{
	}

	@Override
	public void onUnityAdsShowClick(String placementId)
	{
	}
}
