/*
 * Groups subscription options into a "mostPopular" list and an "all" list, each an
 * APISubscriptionTypesList.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APISubscriptionTypesHolder
{
    /**
     * Explicit no-argument constructor; Gson can build the object through it and then fill in the
     * fields.
     */
    public APISubscriptionTypesHolder()
    {

    }

    @SerializedName("mostPopular")
    @Expose
    private APISubscriptionTypesList    mostPopular;

    /**
     * The JSON key is "all", even though the field is named allItems.
     */
    @SerializedName("all")
    @Expose
    private APISubscriptionTypesList    allItems;

    public APISubscriptionTypesList getAllItems()
    {
        return allItems;
    }

    public APISubscriptionTypesList getMostPopular() {
        return mostPopular;
    }
}
