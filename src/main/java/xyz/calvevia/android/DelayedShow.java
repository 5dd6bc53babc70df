/*
 * Runnable posted for the loading delay; it passes itself along with provider and generation so
 * EmulationAds can confirm it is still the current loader before showing.
 */
package xyz.calvevia.android;

final class DelayedShow implements Runnable
{
	private final EmulationAds controller;
	private final int provider;
	private final int generation;

	public DelayedShow(EmulationAds controller, int provider, int generation)
	{
		this.controller = controller;
		this.provider = provider;
		this.generation = generation;
	}

	@Override
	public void run()
	{
		controller.onLoadingDelayFinished(provider, generation, this);
	}
}
