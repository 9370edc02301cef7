/*
 * Gson model of one country choice: an id, an image, a title, three country code strings, a
 * default flag and the operators available there. Each operator is an APITPayOperatorItem, and
 * every value is returned as parsed.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APITPayCountryItem
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * A boxed Boolean, so it is null when the key is missing; check for null before unboxing it.
     */
    @SerializedName("is_default")
    @Expose
    private Boolean is_default;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * The three code fields are independent strings; nothing here checks that they agree with each
     * other or follow any format.
     */
    @SerializedName("country_code")
    @Expose
    private String country_code;

    @SerializedName("country_iso2_code")
    @Expose
    private String country_iso2_code;

    @SerializedName("country_iso3_code")
    @Expose
    private String country_iso3_code;

    /**
     * Null when the key is absent, while an empty JSON array yields an empty list.
     */
    @SerializedName("operators")
    @Expose
    private ArrayList<APITPayOperatorItem> operators;

    public ArrayList<APITPayOperatorItem> getOperators() {
        return operators;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Boolean getIs_default() {
        return is_default;
    }

    public String getTitle() {
        return title;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_iso2_code() {
        return country_iso2_code;
    }

    public String getCountry_iso3_code() {
        return country_iso3_code;
    }
}
