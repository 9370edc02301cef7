/*
 * Request body sending the notification setting as an integer.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APINotificationSettingsBodyRequest {

    @Expose @SerializedName("status")
    private Integer status;

    public APINotificationSettingsBodyRequest(boolean status) {
        // Maps true to 1 and false to 0, for example true gives status 1.
        this.status = status? 1 : 0;
    }
}
