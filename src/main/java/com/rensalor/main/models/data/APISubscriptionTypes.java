/*
 * Top-level subscription-types response: the grouped options under "items" and a boxed "status"
 * flag that is null when absent.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APISubscriptionTypes
{
    @SerializedName("items")
    @Expose
    private APISubscriptionTypesHolder  items;

    @SerializedName("status")
    @Expose
    private Boolean status;

    public APISubscriptionTypesHolder getItems() {
        return items;
    }

    public Boolean getStatus() {
        return status;
    }
}
