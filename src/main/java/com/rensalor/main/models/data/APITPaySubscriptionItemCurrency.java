/*
 * Gson model for a currency's abbreviation, symbol and title, exposed read-only through getters.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java serialization, which the other models
 * here do not allow.
 */
public class APITPaySubscriptionItemCurrency implements Serializable {

    @Expose
    @SerializedName("abbreviation")
    private String abbreviation;

    @Expose
    @SerializedName("symbol")
    private String symbol;

    @Expose
    @SerializedName("title")
    private String title;

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
