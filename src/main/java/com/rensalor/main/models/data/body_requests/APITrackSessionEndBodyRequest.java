/*
 * Request body reporting a session id together with its duration.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITrackSessionEndBodyRequest {

    @Expose @SerializedName("sessionId")
    private String sessionId;

    /**
     * Boxed Double, so a null duration is stored as null and never defaults to zero.
     */
    @Expose @SerializedName("duration")
    private Double duration;

    public APITrackSessionEndBodyRequest(String sessionId, Double duration) {
        this.sessionId = sessionId;
        this.duration = duration;
    }
}
