/*
 * Request body wrapping a single token for the Facebook login call.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIFBLoginBodyRequest {

    @Expose
    @SerializedName("token")
    private String token;

    public APIFBLoginBodyRequest(String token) {
        this.token = token;
    }
}
