/*
 * Holds one operator plan as Gson reads it: id, title, price, currency and disclaimer; being
 * Serializable lets a screen put the whole item into an Intent and get it back on the other side.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for an operator (TPay) plan. Serializable, so it can be passed as an Intent extra.
 */
public class APITPaySubscriptionItem implements Serializable
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * The price arrives as a string, so it is shown as sent and must be parsed before any
     * arithmetic.
     */
    @SerializedName("price")
    @Expose
    private String price;

    /**
     * A nested object; its type must be Serializable too, or writing a non-null currency into an
     * Intent fails.
     */
    @SerializedName("currency")
    @Expose
    private APITPaySubscriptionItemCurrency currency;

    @SerializedName("disclaimer")
    @Expose
    private String disclaimer;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public APITPaySubscriptionItemCurrency getCurrency() {
        return currency;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
