/*
 * Stand-in for Google Play Billing 4.x (not served): one product of the catalogue file
 * stubs/billing-catalogue.json (keys productId, type, title, price, price_amount_micros,
 * price_currency_code, freeTrialPeriod).
 */
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /** An ISO-8601 period such as "P1W", or "" when the product has no trial. */
    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }
}
