/*
 * Request body sending one coupon code to redeem.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIRedeemCouponsBodyRequest {

    @Expose
    @SerializedName("code")
    private String code;

    public APIRedeemCouponsBodyRequest(String code) {
        this.code = code;
    }
}
