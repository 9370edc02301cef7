/*
 * Gson model whose "items" array becomes a list of APIFeelingItem; a missing key leaves the list
 * null.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIFeelingsList
{
    @SerializedName("items")
    @Expose
    private ArrayList<APIFeelingItem> items;

    public ArrayList<APIFeelingItem> getItems()
    {
        return items;
    }
}
