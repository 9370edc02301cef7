/*
 * Gson model of premium state: expiration date and note, product id, price, operator details and a
 * cancelled flag, all kept as received.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIPremium
{
    @SerializedName("expiration_date")
    @Expose
    private String expiration_date;

    @SerializedName("expiration_note")
    @Expose
    private String expiration_note;

    @SerializedName("product_id")
    @Expose
    private String product_id;

    /**
     * The price stays a string; nothing here parses it or attaches a currency.
     */
    @SerializedName("price")
    @Expose
    private String price;

    @SerializedName("operator")
    @Expose
    private APITPayOperatorPremiumInfo operator;

    @SerializedName("isCancelled")
    @Expose
    private Boolean isCancelled;


    public String getExpiration_date() {
        return expiration_date;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getPrice() {
        return price;
    }

    public APITPayOperatorPremiumInfo getOperator()
    {
        return operator;
    }

    /**
     * Returns the boxed Boolean, which is null when the key is absent. Unboxing that null straight
     * into a boolean throws NullPointerException.
     */
    public Boolean getCancelled() {
        return isCancelled;
    }

    public String getExpiration_note() {
        return expiration_note;
    }
}
