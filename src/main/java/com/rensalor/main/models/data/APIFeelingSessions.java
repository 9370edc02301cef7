/*
 * Gson model carrying two arrays: "feelings" becomes APIFeelingItem objects and "items" becomes
 * APISession objects. Either getter returns null when its key is missing.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIFeelingSessions
{
    @SerializedName("feelings")
    @Expose
    private ArrayList<APIFeelingItem> feelings;

    @SerializedName("items")
    @Expose
    private ArrayList<APISession> items;

    public ArrayList<APIFeelingItem> getFeelings()
    {
        return feelings;
    }

    public ArrayList<APISession> getItems()
    {
        return items;
    }
}
