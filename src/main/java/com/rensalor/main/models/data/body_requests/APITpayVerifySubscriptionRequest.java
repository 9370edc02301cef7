/*
 * Request body that verifies a subscription by pairing a contract id with the PIN code.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITpayVerifySubscriptionRequest {

    @Expose
    @SerializedName("subscriptionContractId")
    private String subscriptionContractId;

    @Expose
    @SerializedName("pinCode")
    private String pinCode;

    /**
     * The contract id is the value a subscribe response exposes through getSubscriptionContractId.
     */
    public APITpayVerifySubscriptionRequest(String subscriptionContractId, String pinCode) {
        this.subscriptionContractId = subscriptionContractId;
        this.pinCode = pinCode;
    }
}
