package xyz.calvevia.android;

import androidx.preference.Preference;

public final class RemoveAdsBilling$ClickListener implements Preference.e_2
{
  private final RemoveAdsBilling owner;

  public RemoveAdsBilling$ClickListener(RemoveAdsBilling owner)
  {
    this.owner=owner;
  }

  @Override
  public final boolean d(Preference p)
  {
    if (owner != null)
      owner.startPurchase();
    return true;
  }
}
