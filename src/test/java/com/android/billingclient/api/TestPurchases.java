package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

/** Test code only: puts a paid purchase into the billing stand-in's store, or empties the store. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void add(String sku) throws JSONException {
        BillingClient.purchases.add(purchase(sku));
    }

    /** Tells the listener that a purchase of sku went through, as the store does when a pending one completes. */
    public static void complete(PurchasesUpdatedListener listener, String sku) throws JSONException {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase(sku)));
    }

    private static Purchase purchase(String sku) throws JSONException {
        return new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-" + sku
                + "\",\"orderId\":\"GPA.0001\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}");
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
