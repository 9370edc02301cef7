/*
 * Stand-in for Google Play Billing 4.x (not served; a billing service is not rebuilt). It connects,
 * answers product queries from the catalogue file stubs/billing-catalogue.json (read from the working
 * directory, the project root), finds no purchases and answers every purchase flow unpaid. Callbacks
 * arrive later on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * The purchases the store holds. Nothing outside the tests fills it (it is package-visible so
     * only a test helper in this package can): the app itself can never buy anything here.
     */
    static final List<Purchase> purchases = new ArrayList<>();

    private static final String CATALOGUE = "stubs/billing-catalogue.json";

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        try {
            List<SkuDetails> found = products(params.skuType, params.skus);
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
        } catch (IOException | JSONException e) {
            Log.e("BillingClient", "Cannot read " + CATALOGUE, e);
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), null));
        }
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        try {
            for (Purchase purchase : purchases) {
                if (!products(skuType, purchase.getSkus()).isEmpty()) {
                    found.add(purchase);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e("BillingClient", "Cannot read " + CATALOGUE, e);
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** No payment can be made: the flow ends without a purchase unless a test has put one in the store. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                bought.add(purchase);
            }
        }
        BillingResult result = new BillingResult(bought.isEmpty() ? BillingResponseCode.ERROR : BillingResponseCode.OK);
        mainHandler.post(() -> listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought));
        return result;
    }

    /** Drops the answers not yet delivered: none reaches the listeners after the connection ends. */
    public void endConnection() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Catalogue products of the given type whose ids are among skus. */
    private static List<SkuDetails> products(String skuType, Collection<String> skus) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream input = new FileInputStream(CATALOGUE)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONArray catalogue = new JSONArray(bytes.toString("UTF-8"));
        List<SkuDetails> found = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            SkuDetails details = new SkuDetails(catalogue.getJSONObject(i));
            if (details.json.optString("type").equals(skuType) && skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        return found;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
