/*
 * Request body for a subscribe call, holding an offer id and a mobile number.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITpaySubscribeRequest {

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("id")
    private String id;


    /**
     * The id comes first and the mobile number second in the parameters, the reverse of the field
     * declaration order.
     */
    public APITpaySubscribeRequest(String id, String mobile) {
        this.id = id;
        this.mobile = mobile;
    }
}
