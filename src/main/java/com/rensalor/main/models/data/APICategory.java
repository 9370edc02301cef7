/*
 * Holds one category as Gson reads it from the server JSON: an id, a title and its list of
 * sub-categories, each field filled from the key named in its annotation; the getters only hand
 * these values back.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a category and its sub-categories.
 */
public class APICategory
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * No default list is set here, unlike the sessions of APISubCategory.
     */
    @SerializedName("sub_categories")
    @Expose
    private ArrayList<APISubCategory> subCategories;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when "sub_categories" is absent.
     */
    public ArrayList<APISubCategory> getSubCategories() {
        return subCategories;
    }
}
