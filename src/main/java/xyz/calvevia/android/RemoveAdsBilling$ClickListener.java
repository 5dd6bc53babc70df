/*
 * Starts the Remove Ads purchase on RemoveAdsBilling when the preference is clicked, and returns
 * true to report the click as handled.
 */
package xyz.calvevia.android;

import androidx.preference.Preference;

public final class RemoveAdsBilling$ClickListener implements Preference.OnPreferenceClickListener
{
  private final RemoveAdsBilling owner;

  public RemoveAdsBilling$ClickListener(RemoveAdsBilling owner)
  {
    this.owner=owner;
  }

  @Override
  public final boolean onPreferenceClick(Preference p)
  {
    if (owner != null)
      owner.startPurchase();
    return true;
  }
}
