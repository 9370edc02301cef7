/*
 * Gson model mapping string keys to rated flags, built from a map the caller supplies.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class SessionRateStatus {

    @Expose
    @SerializedName("ratedSessions")
    private Map<String, Boolean> ratedSessions = new HashMap<>();

    /**
     * Stores the caller's map reference directly, replacing the empty default, so later changes to
     * either side are shared.
     */
    public SessionRateStatus(Map<String, Boolean> ratedSessions) {
        this.ratedSessions = ratedSessions;
    }

    public Map<String, Boolean> getRatedSessions() {
        return ratedSessions;
    }
}
