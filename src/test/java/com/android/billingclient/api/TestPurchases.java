package com.android.billingclient.api;

import org.json.JSONException;

/** Test code only: puts a paid purchase into the billing stand-in's store, or empties the store. */
public final class TestPurchases {
    private TestPurchases() {
    }

    public static void add(String sku) throws JSONException {
        BillingClient.purchases.add(new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\"token-" + sku
                + "\",\"orderId\":\"GPA.0001\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}"));
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
