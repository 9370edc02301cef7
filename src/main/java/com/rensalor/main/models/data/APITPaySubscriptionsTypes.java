/*
 * Gson wrapper for a list response: the items array becomes APITPayCountryItem objects, next to a
 * boxed status flag.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APITPaySubscriptionsTypes {

    @Expose
    @SerializedName("items")
    private ArrayList<APITPayCountryItem> items;

    @Expose
    @SerializedName("status")
    private Boolean status;

    /**
     * Returns the list itself, or null when the JSON has no items key.
     */
    public ArrayList<APITPayCountryItem> getItems() {
        return items;
    }

    public Boolean getStatus() {
        return status;
    }
}
