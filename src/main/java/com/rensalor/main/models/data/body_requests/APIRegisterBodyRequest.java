/*
 * Sign-up request body: Gson writes the three fields as a JSON object with keys name, email and
 * password.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIRegisterBodyRequest {

    @Expose @SerializedName("name")
    private String name;

    @Expose @SerializedName("email")
    private String email;

    @Expose @SerializedName("password")
    private String password;

    /**
     * There are no getters; the object exists only to be serialized.
     */
    public APIRegisterBodyRequest(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }
}
