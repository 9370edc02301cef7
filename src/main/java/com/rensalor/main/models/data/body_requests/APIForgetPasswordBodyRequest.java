/*
 * Request body carrying the email address for a password-reset request.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIForgetPasswordBodyRequest {

    @Expose @SerializedName("email")
    private String email;

    public APIForgetPasswordBodyRequest(String email) {
        this.email = email;
    }
}
