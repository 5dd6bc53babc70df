/*
 * Hands a purchases query result to RemoveAdsBilling.handleQueryResult with the query generation
 * it was created with. If that generation no longer matches the owner's current one, the result is
 * ignored.
 */
package xyz.calvevia.android;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class RemoveAdsBilling$QueryListener implements PurchasesResponseListener
{
  private final RemoveAdsBilling owner;
  private final int generation;

  public RemoveAdsBilling$QueryListener(RemoveAdsBilling owner, int generation)
  {
    this.owner=owner;
    this.generation=generation;
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
  {
    owner.handleQueryResult(generation, billingResult, purchases);
  }
}
