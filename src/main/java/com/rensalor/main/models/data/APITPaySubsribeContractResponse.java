/*
 * Gson model holding only the subscription contract id returned after a subscribe call.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITPaySubsribeContractResponse {

    @Expose
    @SerializedName("subscriptionContractId")
    private String subscriptionContractId;

    public String getSubscriptionContractId() {
        return subscriptionContractId;
    }
}
