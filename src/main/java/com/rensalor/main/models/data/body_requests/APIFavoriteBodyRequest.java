/*
 * Request body whose favorites array always starts with exactly one id.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIFavoriteBodyRequest {

    @Expose
    @SerializedName("favorites")
    private ArrayList<String> favoriteIds = new ArrayList<>();

    public APIFavoriteBodyRequest(String favoriteID) {
        this.favoriteIds.add(favoriteID);
    }

    /**
     * Returns the live list, so entries added here are serialized too.
     */
    public ArrayList<String> getFavoriteIds() {
        return favoriteIds;
    }
}
