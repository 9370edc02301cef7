/*
 * Request body for a password change.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIChangePasswordBodyRequest {

    @Expose
    @SerializedName("old_password")
    private String old_password;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("confirm_password")
    private String confirm_password;

    /**
     * The new password fills both password and confirm_password, so the two fields always match
     * and any mismatch check happens before this constructor.
     */
    public APIChangePasswordBodyRequest(String currentPass, String newPass){
        this.old_password = currentPass;
        this.password = newPass;
        this.confirm_password = newPass;
    }
}
