/*
 * Gson model of one operator offered inside a country entry. It holds display fields, codes,
 * several label and link strings, the subscription types it offers and an optional contract
 * object. Every getter returns the parsed value unchanged, or null for any key the response leaves
 * out.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APITPayOperatorItem
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Boxed, so a missing "is_default" reads as null rather than false.
     */
    @SerializedName("is_default")
    @Expose
    private Boolean is_default;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("operator_code")
    @Expose
    private String operator_code;

    @SerializedName("short_code")
    @Expose
    private String short_code;

    @SerializedName("terms_url")
    @Expose
    private String terms_url;

    @SerializedName("landing_page_label")
    @Expose
    private String landing_page_label;

    @SerializedName("subscribe_label")
    @Expose
    private String subscribe_label;

    @SerializedName("full_image")
    @Expose
    private String full_image;

    /**
     * Kept as a raw string; no code here interprets its value.
     */
    @SerializedName("cancellation_flow")
    @Expose
    private String cancellation_flow;

    @SerializedName("unsubscribe_keyword")
    @Expose
    private String unsubscribe_keyword;

    /**
     * Uses the camel-case key "subscriptionTypes" while the other keys here are snake case, so the
     * annotation has to match the response's key exactly.
     */
    @SerializedName("subscriptionTypes")
    @Expose
    private ArrayList<APITPaySubscriptionItem> subscriptionTypes;

    /**
     * A nested object parsed into APITPayContractInfo; it is null when the response has no
     * contract.
     */
    @SerializedName("contract")
    @Expose
    private APITPayContractInfo contract;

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

    public String getOperator_code() {
        return operator_code;
    }

    public String getShort_code() {
        return short_code;
    }

    public String getTerms_url() {
        return terms_url;
    }

    public ArrayList<APITPaySubscriptionItem> getSubscriptionTypes() {
        return subscriptionTypes;
    }

    public String getFull_image() {
        return full_image;
    }

    public String getUnsubscribe_keyword() {
        return unsubscribe_keyword;
    }

    public String getLanding_page_label() {
        return landing_page_label;
    }

    public String getSubscribe_label() {
        return subscribe_label;
    }

    public String getCancellation_flow() {
        return cancellation_flow;
    }

    public APITPayContractInfo getContract()
    {
        return contract;
    }
}
