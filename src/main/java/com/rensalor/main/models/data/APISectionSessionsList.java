/*
 * Gson wrapper that maps the "items" array to APISession objects; the list is null when the key is
 * absent.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APISectionSessionsList
{
    @SerializedName("items")
    @Expose
    private ArrayList<APISession> items;

    public ArrayList<APISession> getItems()
    {
        return items;
    }
}
