package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResetPasswordBodyRequest {

    /**
     * The email the code was sent to, which tells the server whose reset request this is.
     */
    @Expose @SerializedName("email")
    private String email;

    @Expose @SerializedName("password")
    private String password;

    /**
     * The verification code the user received by email.
     */
    @Expose @SerializedName("code")
    private String code;

    /**
     * Arguments are the email, the new password, then the code.
     */
    public APIResetPasswordBodyRequest(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }
}
