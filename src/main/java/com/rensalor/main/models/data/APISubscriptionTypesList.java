/*
 * A titled group of subscription options: the "title" string and the "items" array of
 * APISubscriptionTypeItem, each null when absent.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APISubscriptionTypesList
{
    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("items")
    @Expose
    private ArrayList<APISubscriptionTypeItem> items;

    public ArrayList<APISubscriptionTypeItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
