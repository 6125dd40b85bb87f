/*
 * Connects to Play billing as soon as the object is built and, once setup reports OK, runs two
 * queries whose answers come back in no fixed order: the remove_ads details go to
 * onItemsAvailable, and an owned remove_ads purchase fires onPurchaseRestored. The caller starts a
 * sale with purchaseItem, passing the ProductDetails it was handed. The outcome returns through
 * onPurchasesUpdated, which acknowledges each new remove_ads purchase and reports it through
 * onPurchaseSucceed. All of this shares the one BillingClient made in the constructor.
 */
package com.cymeza.worldgpslocation;

import android.app.Activity;

import androidx.annotation.NonNull;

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
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

/**
 * Sells the one in-app product that removes ads, through Google Play billing. Once connected it
 * hands the product's details to the listener and reports an earlier purchase of it as restored.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * The details query asks for this id as an INAPP product, and isRemoveAdsPurchase looks for it
     * in a purchase's product list, for new sales and on restore alike.
     */
    static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    /**
     * Every method is called from a billing client callback, never from a call of the caller's, so
     * each can arrive at any time after construction.
     */
    public interface BillingManagerListener {
        void onItemsAvailable(ProductDetails productDetails);

        void onPurchaseSucceed(Purchase purchase);

        void onPurchaseRestored();
    }

    private final Activity activity;
    private final BillingManagerListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The billing library will not build a client without pending purchases enabled; a pending
        // purchase then arrives in PENDING state, and isRemoveAdsPurchase holds it back until it
        // is PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Returns at once and onBillingSetupFinished runs later, so purchaseItem has no details to
        // pass until onItemsAvailable has supplied them.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Without the store (BILLING_UNAVAILABLE and the like) nothing is offered and ads stay.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        // Only the first entry is used; a non-OK result or an empty list means onItemsAvailable is
        // never called.
        billingClient.queryProductDetailsAsync(productParams, (result, productDetailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                listener.onItemsAvailable(productDetailsList.get(0));
            }
        });

        // The loop returns at the first match, so onPurchaseRestored fires at most once per setup,
        // even when several purchases match.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), (result, purchases) -> {
            for (Purchase purchase : purchases) {
                if (isRemoveAdsPurchase(purchase)) {
                    listener.onPurchaseRestored();
                    return;
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next start of the splash screen connects again.
    }

    /**
     * Opens Play's purchase sheet over the stored activity; the result comes back through
     * onPurchasesUpdated, not here.
     */
    public void purchaseItem(ProductDetails productDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()))
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed sale gives a non-OK code and is dropped silently; the list
        // parameter may be null even when the code is OK.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (!isRemoveAdsPurchase(purchase)) {
                continue;
            }
            // Play refunds a purchase that stays unacknowledged for three days.
            if (!purchase.isAcknowledged()) {
                // The acknowledgement's result is not examined, and onPurchaseSucceed below runs
                // without waiting for it.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), result -> {
                });
            }
            listener.onPurchaseSucceed(purchase);
        }
    }

    /**
     * True only for a completed purchase that includes remove_ads; PENDING and UNSPECIFIED_STATE
     * purchases fail the first test.
     */
    private static boolean isRemoveAdsPurchase(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains(REMOVE_ADS_PRODUCT_ID);
    }
}
