/*
 * Request body asking for a code to be resent for a given subscription contract id.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITpayResendCodeRequest {

    @Expose
    @SerializedName("subscriptionContractId")
    private String subscriptionContractId;

    public APITpayResendCodeRequest(String subscriptionContractId) {
        this.subscriptionContractId = subscriptionContractId;
    }
}
