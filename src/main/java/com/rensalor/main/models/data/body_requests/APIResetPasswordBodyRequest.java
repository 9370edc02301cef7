package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResetPasswordBodyRequest {

    @Expose @SerializedName("password")
    private String password;

    /**
     * The verification code the user received by email.
     */
    @Expose @SerializedName("code")
    private String code;

    /**
     * Arguments are the new password, then the code.
     */
    public APIResetPasswordBodyRequest(String password, String code) {
        this.password = password;
        this.code = code;
    }
}
