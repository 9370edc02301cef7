package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for a discount campaign. A non-null id marks it as active. Serializable, because its
 * subscription item is passed as an Intent extra.
 */
public class APISubscriptionTypeCampaign implements Serializable
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("isRamadan")
    @Expose
    private boolean isRamadan;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage() {
        return image;
    }

    public boolean getIsRamadan() {
        return isRamadan;
    }
}
