/*
 * Request body carrying an AppsFlyer id and an idfa value.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIAppsFlyerBodyRequest {

    @Expose @SerializedName("idfa")
    private String idfa;

    @Expose @SerializedName("appsflyer_id")
    private String appsflyer_id;

    /**
     * The parameter order is appsflyer_id then idfa, which is the reverse of the field order.
     */
    public APIAppsFlyerBodyRequest(String appsflyer_id, String idfa) {
        this.appsflyer_id = appsflyer_id;
        this.idfa = idfa;
    }
}
