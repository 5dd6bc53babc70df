/*
 * Decides whether interstitial ads run, based on ownership of the one-time Play product
 * "remove_ads", and drives its purchase. Ads are off from construction until ownership resolves.
 * The class connects a BillingClient and queries purchases, and after any failure it falls back to
 * the ownership value cached in its own SharedPreferences file. Owned purchases are cached,
 * acknowledged if needed, and reflected in the attached Preference. A purchase request fetches
 * product details once connected and launches the flow for the "lifetime" offer. Two generation
 * counters, bumped on each request and in destroy, make callbacks from superseded requests do
 * nothing.
 */
package xyz.calvevia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.Preference;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pcsx3.app.R;

import java.util.Collections;
import java.util.List;

public final class RemoveAdsBilling implements BillingClientStateListener, PurchasesUpdatedListener
{
  private static final String PRODUCT_ID="remove_ads";
  private static final String CACHE_FILE="remove_ads_entitlement";
  private static final String CACHE_KEY="remove_ads_owned";

  private final EmulationActivity activity;
  private final EmulationAds ads;
  private final SharedPreferences preferences;

  /**
   * Becomes null after destroy; every use checks for null first.
   */
  private BillingClient billingClient;
  private Preference preference;
  /**
   * Set while a startConnection is outstanding, so repeated connectOrQuery calls do not start
   * another.
   */
  private boolean connecting;
  private boolean destroyed;
  /**
   * True once ownership has been settled from Play or the cache; until then the preference stays
   * disabled.
   */
  private boolean resolved;
  private boolean entitled;
  /**
   * Set by startPurchase so that a connection finishing later goes on to fetch product details;
   * cleared when details answer or cannot be requested.
   */
  private boolean purchaseRequested;
  // Async results carrying an older generation are stale and ignored.
  private int queryGeneration;
  private int productGeneration;

  public RemoveAdsBilling(EmulationActivity activity, EmulationAds ads)
  {
    this.activity=activity;
    this.ads=ads;
    preferences=activity.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    // Ads stay off while ownership is unknown, so an owner does not see an ad during the check.
    ads.setAdsEnabled(false);

    try {
      billingClient=BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
          .enableOneTimeProducts()
          .build())
        .enableAutoServiceReconnection()
        .build();

      connectOrQuery();
    } catch (Throwable t) {
      // Any failure while building or connecting the client falls back to the cached ownership.
      applyCachedFailure();
    }
  }

  public final void attachPreference(Preference p)
  {
    preference=p;
    // Applies the current state at once, including the unresolved "checking" state.
    updatePreference();
  }

  public final void destroy()
  {
    // A repeated call does nothing. Bumping both generations below makes any callback still in
    // flight fail its generation check.
    if (destroyed)
      return;

    destroyed=true;
    queryGeneration++;
    productGeneration++;
    purchaseRequested=false;
    preference=null;

    if (billingClient != null) {
      try {
        billingClient.endConnection();
      } catch (Throwable t) {

      }
      billingClient=null;
    }
  }

  public final void onPostResume()
  {
    // Each resume re-queries purchases if the client is ready, so a purchase finished while paused
    // is picked up; otherwise it connects.
    connectOrQuery();
  }

  public final void startPurchase()
  {
    if (destroyed || entitled)
      return;

    purchaseRequested=true;
    if (billingClient != null) {
      try {
        // When the client is ready, details are fetched at once. Otherwise purchaseRequested
        // carries the request through onBillingSetupFinished or connectOrQuery.
        if (billingClient.isReady()) {
          queryProductDetails();
          return;
        }
      } catch (Throwable t) {

      }
    }

    showToast("Connecting to Google Play...");
    connectOrQuery();
  }

  @Override
  public final void onBillingSetupFinished(BillingResult billingResult)
  {
    // Cleared before the destroyed check so that the connecting flag never stays stuck.
    connecting=false;
    if (destroyed)
      return;

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      queryPurchases();
      if (purchaseRequested)
        queryProductDetails();
    } else {
      applyCachedFailure();
    }
  }

  @Override
  public final void onBillingServiceDisconnected()
  {
    connecting=false;
    // A lost connection falls back to the cache; the client was built with automatic service
    // reconnection.
    applyCachedFailure();
  }

  @Override
  public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
  {
    if (destroyed)
      return;

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      // Bumping the generation drops any purchases query still in flight, for example generation 3
      // when the update makes it 4, and ties the acknowledgement to this update.
      final int generation=++queryGeneration;
      final Purchase purchase=findOwnedPurchase(purchases);
      if (purchase != null) {
        handleOwnedPurchase(purchase, generation);
        return;
      }

      if (hasPendingPurchase(purchases))
        showToast("Purchase pending. Ads will be removed after Google Play completes payment.");

      // With no owned purchase in the update, a full query settles ownership instead.
      queryPurchases();
    } else {
      applyCachedFailure();
    }
  }

  public final void handleQueryResult(int generation, BillingResult billingResult, List<Purchase> purchases)
  {
    if (destroyed || generation != queryGeneration)
      return;

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      final Purchase purchase=findOwnedPurchase(purchases);
      if (purchase != null) {
        handleOwnedPurchase(purchase, generation);
        return;
      }

      if (hasPendingPurchase(purchases))
        showToast("Purchase pending. Ads will be removed after Google Play completes payment.");

      // A successful query with no owned purchase persists false, which turns ads back on.
      applyOwnership(false, true);
    } else {
      applyCachedFailure();
    }
  }

  public final void handleAcknowledgeResult(int generation, BillingResult billingResult)
  {
    // Acknowledgements share queryGeneration, so a newer purchases query makes this result
    // ignored.
    if (destroyed || generation != queryGeneration)
      return;

    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
      applyOwnership(true, true);
    else
      applyCachedFailure();
  }

  public final void handleProductDetailsResult(int generation, BillingResult billingResult, QueryProductDetailsResult productDetailsResult)
  {
    if (destroyed || generation != productGeneration)
      return;

    // Cleared only for the current request, and before the entitled check, so a later click can
    // ask again.
    purchaseRequested=false;
    if (entitled)
      return;

    // Only the first "remove_ads" product and its first "lifetime" offer are tried. A missing
    // offer list, no lifetime offer, an empty token, a non-OK launch or an exception all end at
    // the toast below. Only a successful launch returns early.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsResult != null) {
      final List<ProductDetails> details=productDetailsResult.getProductDetailsList();
      if (details != null) {
        for (ProductDetails product : details) {
          if (!PRODUCT_ID.equals(product.getProductId()))
            continue;

          final List<ProductDetails.OneTimePurchaseOfferDetails> offers=product.getOneTimePurchaseOfferDetailsList();
          if (offers == null)
            break;

          for (ProductDetails.OneTimePurchaseOfferDetails offer : offers) {
            if (!"lifetime".equals(offer.getPurchaseOptionId()))
              continue;

            try {
              final BillingFlowParams.ProductDetailsParams.Builder productParams
                =BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(product);
              final String offerToken=offer.getOfferToken();
              if (offerToken != null && !offerToken.isEmpty()) {
                final BillingFlowParams params=BillingFlowParams.newBuilder()
                  .setProductDetailsParamsList(Collections.singletonList(productParams.setOfferToken(offerToken).build()))
                  .build();
                if (billingClient.launchBillingFlow(activity, params).getResponseCode() == BillingClient.BillingResponseCode.OK)
                  return;
              }
            } catch (Throwable t) {

            }
            break;
          }
          break;
        }
      }
    }

    showToast("Remove Ads is unavailable. Check the Play Store product and try again.");
  }

  private void connectOrQuery()
  {
    if (destroyed)
      return;

    if (billingClient == null) {
      applyCachedFailure();
      return;
    }

    try {
      if (billingClient.isReady()) {
        queryPurchases();
        if (purchaseRequested)
          queryProductDetails();
        return;
      }

      // A connection is already pending, and its setup callback will query.
      if (connecting)
        return;

      connecting=true;
      billingClient.startConnection(this);
    } catch (Throwable t) {
      connecting=false;
      applyCachedFailure();
    }
  }

  private void queryPurchases()
  {
    if (destroyed)
      return;

    if (billingClient == null) {
      applyCachedFailure();
      return;
    }

    try {
      if (billingClient.isReady()) {
        // Each query gets a new generation, so only the latest response is handled.
        final int generation=++queryGeneration;
        billingClient.queryPurchasesAsync(
          QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
          new RemoveAdsBilling$QueryListener(this, generation));
        return;
      }

      // A client that is not ready cannot be queried, so the cache decides.
      applyCachedFailure();
    } catch (Throwable t) {
      applyCachedFailure();
    }
  }

  private void queryProductDetails()
  {
    if (destroyed)
      return;

    if (billingClient != null) {
      try {
        if (billingClient.isReady()) {
          // A new generation per request, so an older details response cannot launch a second
          // flow.
          final int generation=++productGeneration;
          final List<QueryProductDetailsParams.Product> products=Collections.singletonList(
            QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_ID)
            .setProductType(BillingClient.ProductType.INAPP)
            .build());

          billingClient.queryProductDetailsAsync(
            QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build(),
            new RemoveAdsBilling$ProductListener(this, generation));
          return;
        }
      } catch (Throwable t) {

      }
    }

    // The request is dropped instead of kept pending, so the user must click again.
    purchaseRequested=false;
    showToast("Google Play Billing is unavailable. Please try again.");
  }

  private void handleOwnedPurchase(Purchase purchase, int generation)
  {
    // Ownership is applied and persisted before acknowledging, so ads stop at once even if the
    // acknowledgement later fails.
    applyOwnership(true, true);
    if (purchase.isAcknowledged())
      return;

    try {
      final AcknowledgePurchaseParams params=AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken())
        .build();
      billingClient.acknowledgePurchase(params, new RemoveAdsBilling$AckListener(this, generation));
    } catch (Throwable t) {
      applyCachedFailure();
    }
  }

  /**
   * Returns the first purchase in PURCHASED state that covers "remove_ads", or null for a null
   * list or no match.
   */
  private Purchase findOwnedPurchase(List<Purchase> purchases)
  {
    if (purchases == null)
      return null;

    for (Purchase purchase : purchases) {
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        continue;

      final List<String> products=purchase.getProducts();
      if (products != null && products.contains(PRODUCT_ID))
        return purchase;
    }
    return null;
  }

  /**
   * True only when some PENDING purchase covers "remove_ads"; a null list gives false.
   */
  private boolean hasPendingPurchase(List<Purchase> purchases)
  {
    if (purchases == null)
      return false;

    for (Purchase purchase : purchases) {
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING)
        continue;

      final List<String> products=purchase.getProducts();
      if (products != null && products.contains(PRODUCT_ID))
        return true;
    }
    return false;
  }

  private void applyCachedFailure()
  {
    if (destroyed)
      return;

    // With nothing cached, ownership counts as false and ads are enabled.
    entitled=preferences.getBoolean(CACHE_KEY, false);
    resolved=true;
    ads.setAdsEnabled(!entitled);
    updatePreference();
  }

  private void applyOwnership(boolean owned, boolean persist)
  {
    if (destroyed)
      return;

    if (persist)
      preferences.edit().putBoolean(CACHE_KEY, owned).commit();

    entitled=owned;
    resolved=true;
    ads.setAdsEnabled(!owned);
    updatePreference();
  }

  private void updatePreference()
  {
    // There is no preference before attachPreference or after destroy.
    if (preference == null)
      return;

    if (entitled) {
      preference.setTitle("Ads Removed");
      preference.setSummary("Your purchase is active.");
      preference.setIcon(R.drawable.ic_baseline_lock_open_24);
      preference.setEnabled(false);
      return;
    }

    preference.setTitle("Remove Ads");
    preference.setIcon(R.drawable.ic_baseline_remove_24);
    // Purchase stays disabled until ownership has been resolved at least once.
    if (resolved) {
      preference.setSummary("Buy once to stop interstitial ads.");
      preference.setEnabled(true);
    } else {
      preference.setSummary("Checking Google Play purchase...");
      preference.setEnabled(false);
    }
  }

  private void showToast(String s)
  {
    // Toasts are skipped after destroy or while the activity is finishing.
    if (destroyed || activity.isFinishing())
      return;

    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
  }
}
