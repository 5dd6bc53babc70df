/*
 * Runs a repeating interstitial ad cycle over the emulation screen, driven by a timer on the main
 * looper. When the timer fires, run tries an AdMob interstitial first and falls back to Unity Ads
 * if AdMob throws, fails to load or fails to show. Each cycle bumps a generation counter and
 * passes it to the SDK callback objects, whose calls back into the public on* methods are dropped
 * once the generation or provider no longer matches. Before an ad is shown the VM is paused behind
 * a short loading toast, and finishCycle later releases that pause and re-arms the timer. Host
 * resume and pause, surface readiness and the host activity's own pause event all update the same
 * flags, and destroy unregisters the lifecycle callback the constructor adds.
 */
package xyz.calvevia.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.unity3d.ads.UnityAds;

public final class EmulationAds implements Runnable, Application.ActivityLifecycleCallbacks
{
	/**
	 * 5 × 60 × 1000 = 300000 ms between the end of one cycle and the next, also used after most
	 * provider errors.
	 */
	private static final long AD_DELAY_MS = 5 * 60 * 1000L;
	/**
	 * How long the loading toast shows, with the VM already paused, before the ad is actually
	 * displayed.
	 */
	private static final long LOADER_DELAY_MS = 800L;
	/**
	 * Short retry used when run finds the activity, surface or emulation thread not ready, or when
	 * a show is abandoned.
	 */
	private static final long RETRY_DELAY_MS = 5000L;

	private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
	private static final String UNITY_PLACEMENT_ID = "Interstitial_Android";
	private static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

	/**
	 * Provider of the live cycle; the is*RequestActive checks compare against it, so once the
	 * cycle has switched to Unity any late AdMob callback is ignored.
	 */
	private static final int PROVIDER_NONE = 0;
	private static final int PROVIDER_ADMOB = 1;
	private static final int PROVIDER_UNITY = 2;

	private final EmulationActivity activity;
	private final Handler handler;

	private boolean adsEnabled;
	private boolean hostResumed;
	private boolean destroyed;
	/**
	 * Set from run until the cycle ends; while it is set, run returns early and schedule does
	 * nothing, so only one cycle is live at a time.
	 */
	private boolean adInFlight;
	private int provider = PROVIDER_NONE;
	// Bumped whenever a cycle starts or ends, so callbacks from older requests are ignored.
	private int generation;

	/**
	 * Marks a pause made by this class, so maybeResumeVm only undoes its own pause and never one
	 * made elsewhere.
	 */
	private boolean vmPausedByAd;
	private boolean resumePending;
	/**
	 * True between startLoadingDelay and cancelLoadingDelay; it blocks a second loader and defers
	 * any VM resume.
	 */
	private boolean loaderPending;
	/**
	 * The current DelayedShow; onLoadingDelayFinished ignores every other runnable.
	 */
	private Runnable loaderRunnable;
	private Toast loadingToast;
	private boolean unityInitializing;
	/**
	 * Set when Unity fallback could not start because the activity was unusable; onHostResume and
	 * onSurfaceReady retry it.
	 */
	private boolean unityFallbackPending;
	private boolean unityLoaded;
	/**
	 * Loaded AdMob ad waiting for the host and surface; it is cleared before show so it is shown
	 * at most once.
	 */
	private InterstitialAd adMobInterstitial;

	/**
	 * Registers first so the host's pause reaches onHostPause via onActivityPaused; the
	 * main-looper handler runs both run and DelayedShow on the UI thread.
	 */
	public EmulationAds(EmulationActivity activity)
	{
		this.activity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(this);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Repeating the current value does nothing. Disabling tears the cycle down like finishCycle
	 * but never reposts; enabling only arms the timer when the host is resumed and no cycle is
	 * live.
	 */
	public final void setAdsEnabled(boolean enabled)
	{
		if (destroyed || adsEnabled == enabled)
			return;

		adsEnabled = enabled;
		if (!enabled)
		{
			cancelLoadingDelay();
			requestResumeVm();
			// Invalidates the abandoned cycle's pending SDK callbacks.
			generation++;
			adInFlight = false;
			provider = PROVIDER_NONE;
			unityInitializing = false;
			unityFallbackPending = false;
			unityLoaded = false;
			adMobInterstitial = null;
			handler.removeCallbacks(this);
			return;
		}

		if (hostResumed && !adInFlight)
			schedule(AD_DELAY_MS);
	}

	/**
	 * Resumes a deferred VM resume, then carries on from the stage where the cycle stalled. Idle
	 * case: schedule drops any old post and waits the full 300000 ms again, so a pause after four
	 * minutes restarts the wait from zero.
	 */
	public final void onHostResume()
	{
		if (destroyed)
			return;

		hostResumed = true;
		maybeResumeVm();
		if (!adsEnabled)
			return;

		if (adMobInterstitial != null)
		{
			showAdMobIfPossible();
		}
		else if (unityLoaded)
		{
			showUnityIfPossible();
		}
		else if (unityFallbackPending)
		{
			startUnityFallback();
		}
		else if (!adInFlight)
		{
			schedule(AD_DELAY_MS);
		}
	}

	/**
	 * hostResumed is cleared before requestResumeVm, so maybeResumeVm defers and the VM stays
	 * paused until onHostResume. A request in flight is kept; a late load is stored and shown
	 * after resume.
	 */
	public final void onHostPause()
	{
		if (destroyed)
			return;

		hostResumed = false;
		cancelLoadingDelay();
		requestResumeVm();
		handler.removeCallbacks(this);
	}

	/**
	 * Same retry ladder as onHostResume, without starting the timer, and only while the host is
	 * resumed.
	 */
	public final void onSurfaceReady()
	{
		if (destroyed)
			return;

		maybeResumeVm();

		if (!adsEnabled || !hostResumed)
			return;

		if (adMobInterstitial != null)
			showAdMobIfPossible();
		else if (unityLoaded)
			showUnityIfPossible();
		else if (unityFallbackPending)
			startUnityFallback();
	}

	/**
	 * Idempotent; after this every public entry point returns at once.
	 */
	public final void destroy()
	{
		if (destroyed)
			return;

		cancelLoadingDelay();
		destroyed = true;
		generation++;
		hostResumed = false;
		adInFlight = false;
		unityInitializing = false;
		unityFallbackPending = false;
		unityLoaded = false;
		provider = PROVIDER_NONE;
		adMobInterstitial = null;
		handler.removeCallbacks(this);
		activity.getApplication().unregisterActivityLifecycleCallbacks(this);
	}

	/**
	 * Timer entry point; an unready environment retries after 5000 ms rather than the full delay.
	 */
	@Override
	public final void run()
	{
		if (!adsEnabled || destroyed || !hostResumed || adInFlight)
			return;

		if (!canUseActivity() || !hasValidSurface() || !NativeLibrary.hasEmulationThread() || NativeLibrary.isVMPaused())
		{
			schedule(RETRY_DELAY_MS);
			return;
		}

		// Bumped before startAdMob so the load callback carries the new cycle's number.
		generation++;
		adInFlight = true;
		provider = PROVIDER_ADMOB;
		unityFallbackPending = false;
		unityLoaded = false;

		startAdMob();
	}

	/**
	 * Only synchronous throws land in the catch; an asynchronous load failure arrives through
	 * onAdMobLoadFailed.
	 */
	private void startAdMob()
	{
		try
		{
			MobileAds.initialize(activity.getApplicationContext());
			InterstitialAd.load(activity,
					ADMOB_INTERSTITIAL_ID,
					new AdRequest.Builder().build(),
					new AdMobLoadCallback(this, generation));
		}
		catch (Throwable ignored)
		{
			startUnityFallback();
		}
	}

	/**
	 * Sets the pending flag before the activity check so a later resume or surface event can
	 * retry. Unsupported SDK or any throw ends the cycle with the full delay; unityInitializing
	 * stops repeat initialize calls across retries.
	 */
	private void startUnityFallback()
	{
		if (!adsEnabled || destroyed || !adInFlight)
			return;

		provider = PROVIDER_UNITY;
		adMobInterstitial = null;
		unityFallbackPending = true;
		// Releases any pause still held from a failed AdMob show.
		maybeResumeVm();
		if (!canUseActivity())
			return;

		try
		{
			if (!UnityAds.isSupported())
			{
				finishCycle(AD_DELAY_MS);
				return;
			}

			if (UnityAds.isInitialized())
			{
				unityFallbackPending = false;
				loadUnity();
				return;
			}

			if (unityInitializing)
				return;

			unityInitializing = true;
			UnityAds.initialize(activity.getApplicationContext(), UNITY_GAME_ID, false, new UnityInitListener(this, generation));
		}
		catch (Throwable ignored)
		{
			finishCycle(AD_DELAY_MS);
		}
	}

	/**
	 * With the activity unusable, the pending flag is kept so onHostResume or onSurfaceReady can
	 * call startUnityFallback again.
	 */
	private void loadUnity()
	{
		if (!isUnityRequestActive())
			return;
		if (!canUseActivity())
		{
			unityFallbackPending = true;
			return;
		}

		unityFallbackPending = false;
		try
		{
			UnityAds.load(UNITY_PLACEMENT_ID, new UnityLoadListener(this, generation));
		}
		catch (Throwable ignored)
		{
			finishCycle(AD_DELAY_MS);
		}
	}

	/**
	 * Any earlier toast is hidden first so only one is tracked; toast errors are swallowed so they
	 * never block the ad.
	 */
	private void showLoadingToast()
	{
		hideLoadingToast();
		try
		{
			loadingToast = Toast.makeText(activity, "Loading ads...", Toast.LENGTH_SHORT);
			loadingToast.show();
		}
		catch (Throwable ignored)
		{
		}
	}

	private void hideLoadingToast()
	{
		if (loadingToast != null)
		{
			loadingToast.cancel();
			loadingToast = null;
		}
	}

	/**
	 * A not-ready activity or surface, or a running loader, just returns and keeps the ad for
	 * later; a missing emulation thread or a VM paused elsewhere drops the ad and retries the
	 * whole cycle in 5000 ms.
	 */
	private void showAdMobIfPossible()
	{
		if (!isAdMobRequestActive() || loaderPending || adMobInterstitial == null || !canUseActivity() || !hasValidSurface())
			return;

		if (!NativeLibrary.hasEmulationThread())
		{
			adMobInterstitial = null;
			finishCycle(RETRY_DELAY_MS);
			return;
		}

		if (NativeLibrary.isVMPaused())
		{
			adMobInterstitial = null;
			finishCycle(RETRY_DELAY_MS);
			return;
		}

		startLoadingDelay(PROVIDER_ADMOB);
	}

	/**
	 * Rechecks everything after the 800 ms delay, since state may have changed meanwhile.
	 */
	private void showAdMobNow()
	{
		if (!isAdMobRequestActive() || adMobInterstitial == null)
			return;

		// vmPausedByAd is cleared before finishCycle, so requestResumeVm leaves the VM paused
		// while that fragment exists.
		if (activity.xmbFrag != null)
		{
			vmPausedByAd = false;
			resumePending = false;
			adMobInterstitial = null;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		if (!canUseActivity() || !hasValidSurface())
			return;
		if (!NativeLibrary.hasEmulationThread())
		{
			adMobInterstitial = null;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		// The loader already paused the VM, so a pause counts against the show only when this
		// class did not make it.
		if (NativeLibrary.isVMPaused() && !vmPausedByAd)
		{
			adMobInterstitial = null;
			finishCycle(RETRY_DELAY_MS);
			return;
		}

		try
		{
			// Local copy because the field is cleared before show; the callback is attached first
			// so dismissal and failure report this generation.
			InterstitialAd interstitial = adMobInterstitial;
			interstitial.setFullScreenContentCallback(new FullScreenCallback(this, generation));
			interstitial.setImmersiveMode(true);

			NativeLibrary.pauseVM(true);
			vmPausedByAd = true;
			resumePending = false;
			adMobInterstitial = null;
			interstitial.show(activity);
		}
		catch (Throwable ignored)
		{
			requestResumeVm();
			startUnityFallback();
		}
	}

	/**
	 * Pauses the VM, shows the toast and posts a DelayedShow tagged with the current generation; a
	 * second call while one is pending is ignored.
	 */
	private void startLoadingDelay(int targetProvider)
	{
		if (loaderPending || !canUseActivity())
			return;

		loaderPending = true;
		NativeLibrary.pauseVM(true);
		vmPausedByAd = true;
		resumePending = false;
		showLoadingToast();
		DelayedShow runnable = new DelayedShow(this, targetProvider, generation);
		loaderRunnable = runnable;
		handler.postDelayed(runnable, LOADER_DELAY_MS);
	}

	/**
	 * Fine to call with nothing pending; clearing loaderPending lets maybeResumeVm proceed
	 * afterwards.
	 */
	private void cancelLoadingDelay()
	{
		if (loaderRunnable != null)
			handler.removeCallbacks(loaderRunnable);
		loaderRunnable = null;
		loaderPending = false;
		hideLoadingToast();
	}

	public final void onLoadingDelayFinished(int targetProvider, int targetGeneration, Runnable runnable)
	{
		// Identity check rejects a runnable that was cancelled or replaced but still ran.
		if (loaderRunnable != runnable)
			return;

		if (targetProvider == PROVIDER_ADMOB)
		{
			if (isAdMobGenerationActive(targetGeneration))
			{
				cancelLoadingDelay();
				showAdMobNow();
			}
		}
		else if (targetProvider == PROVIDER_UNITY && isUnityGenerationActive(targetGeneration))
		{
			cancelLoadingDelay();
			showUnityNow();
		}
	}

	/**
	 * Unlike the AdMob path this first releases any held pause; otherwise the same stall-or-abort
	 * split applies.
	 */
	private void showUnityIfPossible()
	{
		if (!isUnityRequestActive() || loaderPending || !unityLoaded)
			return;

		maybeResumeVm();
		if (!canUseActivity() || !hasValidSurface())
			return;
		if (!NativeLibrary.hasEmulationThread())
		{
			unityLoaded = false;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		if (NativeLibrary.isVMPaused())
		{
			unityLoaded = false;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		startLoadingDelay(PROVIDER_UNITY);
	}

	private void showUnityNow()
	{
		if (!isUnityRequestActive() || !unityLoaded)
			return;

		if (activity.xmbFrag != null)
		{
			vmPausedByAd = false;
			resumePending = false;
			unityLoaded = false;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		if (!canUseActivity() || !hasValidSurface())
			return;
		if (!NativeLibrary.hasEmulationThread())
		{
			unityLoaded = false;
			finishCycle(RETRY_DELAY_MS);
			return;
		}
		if (NativeLibrary.isVMPaused() && !vmPausedByAd)
		{
			unityLoaded = false;
			finishCycle(RETRY_DELAY_MS);
			return;
		}

		// unityLoaded is cleared before show so a repeated resume cannot show the same ad; a throw
		// resumes the VM and ends the cycle without further fallback.
		NativeLibrary.pauseVM(true);
		vmPausedByAd = true;
		resumePending = false;
		unityLoaded = false;
		try
		{
			UnityAds.show(activity, UNITY_PLACEMENT_ID, new UnityShowListener(this, generation));
		}
		catch (Throwable ignored)
		{
			requestResumeVm();
			finishCycle(AD_DELAY_MS);
		}
	}

	/**
	 * Check order matters: the fragment drops ownership and leaves the VM paused, a running loader
	 * defers, destroy leaves it alone, and an unready host, surface or thread defers until a later
	 * resume or surface event.
	 */
	private void maybeResumeVm()
	{
		if (!vmPausedByAd)
			return;
		if (activity.xmbFrag != null)
		{
			vmPausedByAd = false;
			resumePending = false;
			return;
		}
		if (loaderPending)
		{
			resumePending = true;
			return;
		}
		if (destroyed)
			return;
		if (!hostResumed || !hasValidSurface() || !NativeLibrary.hasEmulationThread())
		{
			resumePending = true;
			return;
		}

		NativeLibrary.pauseVM(false);
		vmPausedByAd = false;
		resumePending = false;
	}

	/**
	 * Does nothing unless this class holds the pause.
	 */
	private void requestResumeVm()
	{
		if (vmPausedByAd)
		{
			resumePending = true;
			maybeResumeVm();
		}
	}

	/**
	 * Example: an AdMob dismissal passes 300000 ms, a vanished emulation thread at show time
	 * passes 5000 ms.
	 */
	private void finishCycle(long nextDelayMs)
	{
		cancelLoadingDelay();
		requestResumeVm();
		// Invalidates every outstanding SDK callback for the ended cycle.
		generation++;
		adInFlight = false;
		provider = PROVIDER_NONE;
		unityFallbackPending = false;
		unityInitializing = false;
		unityLoaded = false;
		adMobInterstitial = null;
		handler.removeCallbacks(this);
		// When disabled or not resumed no timer is posted; onHostResume or setAdsEnabled arms it
		// later.
		if (!destroyed && adsEnabled && hostResumed)
			handler.postDelayed(this, nextDelayMs);
	}

	/**
	 * Replaces any pending post so at most one timer exists.
	 */
	private void schedule(long delayMs)
	{
		if (adsEnabled && !destroyed && hostResumed && !adInFlight)
		{
			handler.removeCallbacks(this);
			handler.postDelayed(this, delayMs);
		}
	}

	private boolean canUseActivity()
	{
		return adsEnabled && !destroyed && hostResumed && !activity.isFinishing() && !activity.isDestroyed();
	}

	/**
	 * Both the Android surface and the native render surface must be valid.
	 */
	private boolean hasValidSurface()
	{
		SurfaceView surfaceView = activity.surfaceView;
		if (surfaceView == null)
			return false;

		SurfaceHolder holder = surfaceView.getHolder();
		if (holder == null)
			return false;

		Surface surface = holder.getSurface();
		return surface != null && surface.isValid() && NativeLibrary.hasValidRenderSurface();
	}

	private boolean isAdMobRequestActive()
	{
		return adsEnabled && !destroyed && adInFlight && provider == PROVIDER_ADMOB;
	}

	private boolean isAdMobGenerationActive(int targetGeneration)
	{
		return isAdMobRequestActive() && generation == targetGeneration;
	}

	private boolean isUnityRequestActive()
	{
		return adsEnabled && !destroyed && adInFlight && provider == PROVIDER_UNITY;
	}

	private boolean isUnityGenerationActive(int targetGeneration)
	{
		return isUnityRequestActive() && generation == targetGeneration;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
	}

	/**
	 * Callbacks arrive for every activity in the application, so only the host's pause is acted
	 * on.
	 */
	@Override
	public void onActivityPaused(Activity activity)
	{
		if (activity == this.activity)
			onHostPause();
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	/**
	 * A result from an ended cycle is dropped; a current one is shown now or on a later resume or
	 * surface event.
	 */
	public final void onAdMobLoaded(InterstitialAd interstitialAd, int targetGeneration)
	{
		if (!isAdMobGenerationActive(targetGeneration))
			return;

		adMobInterstitial = interstitialAd;
		showAdMobIfPossible();
	}

	public final void onAdMobLoadFailed(int targetGeneration)
	{
		if (isAdMobGenerationActive(targetGeneration))
			startUnityFallback();
	}

	/**
	 * Releases the pause taken for the show, then tries Unity for the same cycle.
	 */
	public final void onAdMobShowFailed(int targetGeneration)
	{
		if (isAdMobGenerationActive(targetGeneration))
		{
			requestResumeVm();
			startUnityFallback();
		}
	}

	public final void onAdMobDismissed(int targetGeneration)
	{
		if (isAdMobGenerationActive(targetGeneration))
		{
			requestResumeVm();
			finishCycle(AD_DELAY_MS);
		}
	}

	/**
	 * Clears the flag that blocked repeat initialize calls before loading the placement.
	 */
	public final void onUnityInitializationComplete(int targetGeneration)
	{
		if (!isUnityGenerationActive(targetGeneration))
			return;

		unityInitializing = false;
		loadUnity();
	}

	public final void onUnityInitializationFailed(int targetGeneration, UnityAds.UnityAdsInitializationError error, String message)
	{
		if (isUnityGenerationActive(targetGeneration))
		{
			unityInitializing = false;
			finishCycle(AD_DELAY_MS);
		}
	}

	/**
	 * A load for any other placement id is ignored.
	 */
	public final void onUnityAdLoaded(int targetGeneration, String placementId)
	{
		if (!isUnityGenerationActive(targetGeneration) || !UNITY_PLACEMENT_ID.equals(placementId))
			return;

		unityLoaded = true;
		showUnityIfPossible();
	}

	public final void onUnityLoadFailed(int targetGeneration, String placementId, UnityAds.UnityAdsLoadError error, String message)
	{
		if (isUnityGenerationActive(targetGeneration))
			finishCycle(AD_DELAY_MS);
	}

	/**
	 * Any completion state, skipped or finished, ends the cycle with the full delay.
	 */
	public final void onUnityShowComplete(int targetGeneration, String placementId, UnityAds.UnityAdsShowCompletionState state)
	{
		if (isUnityGenerationActive(targetGeneration))
		{
			requestResumeVm();
			finishCycle(AD_DELAY_MS);
		}
	}

	public final void onUnityShowFailure(int targetGeneration, String placementId, UnityAds.UnityAdsShowError error, String message)
	{
		if (isUnityGenerationActive(targetGeneration))
		{
			requestResumeVm();
			finishCycle(AD_DELAY_MS);
		}
	}
}
