/*
 * Gson model of one subscription option: an id, a title and subtitle, an optional discount and
 * campaign, and a flag read from "isTpay".
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable so it can travel through Java serialization. Serialization succeeds only
 * if a non-null discountCampaign is Serializable as well.
 */
public class APISubscriptionTypeItem implements Serializable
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

    @SerializedName("discount")
    @Expose
    private Float discount;

    @SerializedName("discountCampaign")
    @Expose
    private APISubscriptionTypeCampaign discountCampaign;

    @SerializedName("isTpay")
    @Expose
    private Boolean isTpay;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * A boxed Float, so null means no discount was sent.
     */
    public Float getDiscount() {
        return discount;
    }

    public APISubscriptionTypeCampaign getDiscountCampaign() {
        return discountCampaign;
    }

    public Boolean getTpay() {
        return isTpay;
    }
}
