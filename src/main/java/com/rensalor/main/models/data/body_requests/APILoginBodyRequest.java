/*
 * Request body sending an email and password pair for login.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APILoginBodyRequest {

    @Expose @SerializedName("email")
    private String email;

    @Expose @SerializedName("password")
    private String password;

    public APILoginBodyRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
