/*
 * Request body carrying the PIN code that confirms a subscription cancellation.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITpayCancelSubscriptionConfirmationRequest {

    @Expose
    @SerializedName("pinCode")
    private String pinCode;

    public APITpayCancelSubscriptionConfirmationRequest(String pinCode) {
        this.pinCode = pinCode;
    }
}
