/*
 * Carries a product-details response back to RemoveAdsBilling.handleProductDetailsResult with the
 * product generation captured at request time. The owner drops the response if that generation is
 * no longer current or after destroy, so only the newest request can launch a purchase.
 */
package xyz.calvevia.android;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

public final class RemoveAdsBilling$ProductListener implements ProductDetailsResponseListener
{
  private final RemoveAdsBilling owner;
  private final int generation;

  public RemoveAdsBilling$ProductListener(RemoveAdsBilling owner, int generation)
  {
    this.owner=owner;
    this.generation=generation;
  }

  @Override
  public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult)
  {
    owner.handleProductDetailsResult(generation, billingResult, productDetailsResult);
  }
}
