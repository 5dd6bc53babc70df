/*
 * Forwards a Play Billing acknowledgement result to RemoveAdsBilling.handleAcknowledgeResult with
 * the query generation captured at creation, so the owner can ignore results from superseded
 * requests.
 */
package xyz.calvevia.android;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class RemoveAdsBilling$AckListener implements AcknowledgePurchaseResponseListener
{
  private final RemoveAdsBilling owner;
  private final int generation;

  public RemoveAdsBilling$AckListener(RemoveAdsBilling owner, int generation)
  {
    this.owner=owner;
    this.generation=generation;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult billingResult)
  {
    owner.handleAcknowledgeResult(generation, billingResult);
  }
}
