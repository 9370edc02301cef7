/*
 * Request body wrapping a single FCM token string.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIFCMBodyRequest {

    @Expose
    @SerializedName("token")
    private String token;

    public APIFCMBodyRequest(String token) {
        this.token = token;
    }
}
