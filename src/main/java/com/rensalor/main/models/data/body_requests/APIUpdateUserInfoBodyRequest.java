/*
 * Request body sending an updated display name for the user.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIUpdateUserInfoBodyRequest {

    @Expose @SerializedName("name")
    private String name;

    public APIUpdateUserInfoBodyRequest(String name) {
        this.name = name;
    }
}
