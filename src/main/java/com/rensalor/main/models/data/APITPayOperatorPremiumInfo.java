/*
 * Gson model for one carrier-billing operator offer, filled from JSON by reflection because it has
 * no constructor or setters. Each field maps to a snake_case key except subscriptionType, which
 * uses a camelCase key. Nested contract and subscriptionType objects are deserialized into their
 * own model classes. Getters return the stored values unchanged, so any field missing from the
 * JSON reads back as null.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APITPayOperatorPremiumInfo {

    @Expose
    @SerializedName("cancellation_flow")
    private String cancellation_flow;

    @Expose
    @SerializedName("contract")
    private APITPayContractInfo contract;

    @Expose
    @SerializedName("full_image")
    private String full_image;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("image")
    private String image;

    /**
     * Boxed Boolean, so it stays null when the key is absent; unboxing it straight into a boolean
     * would throw a NullPointerException.
     */
    @Expose
    @SerializedName("is_default")
    private Boolean is_default;

    @Expose
    @SerializedName("landing_page_label")
    private String landing_page_label;

    @Expose
    @SerializedName("operator_code")
    private String operator_code;

    @Expose
    @SerializedName("short_code")
    private String short_code;

    @Expose
    @SerializedName("subscribe_label")
    private String subscribe_label;

    /**
     * This JSON key is camelCase, unlike every other key in this class, so renaming it to match
     * the rest would break the mapping.
     */
    @Expose
    @SerializedName("subscriptionType")
    private APITPaySubscriptionItem subscriptionType;

    @Expose
    @SerializedName("terms_url")
    private String terms_url;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("unsubscribe_keyword")
    private String unsubscribe_keyword;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * May return null, so compare it against Boolean.TRUE rather than unboxing it.
     */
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

    public APITPaySubscriptionItem getSubscriptionType() {
        return subscriptionType;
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

    public APITPayContractInfo getContract() {
        return contract;
    }
}
