/*
 * Request body carrying a session rating as a boxed integer.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIRateSessionBodyRequest {

    @Expose @SerializedName("rate")
    private Integer rate;

    /**
     * The value is stored as given with no range check.
     */
    public APIRateSessionBodyRequest(int rate) {
        this.rate = rate;
    }
}
