/*
 * Request body wrapping one validation entry per Play Billing purchase.
 */
package com.rensalor.main.models.data.body_requests;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class APISubscriptionValidationBodyRequest {

    @Expose
    @SerializedName("purchases")
    private ArrayList<APISKUValidationData> purchases = new ArrayList<>();

    public APISubscriptionValidationBodyRequest(List<Purchase> skuDetails) {
        // One APISKUValidationData is built per Purchase, in input order; an empty list yields an
        // empty purchases array.
        for (Purchase skuDetail : skuDetails){
            purchases.add(new APISKUValidationData(skuDetail));
        }
    }
}
