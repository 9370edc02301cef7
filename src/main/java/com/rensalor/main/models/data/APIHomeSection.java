/*
 * Describes one section of the home screen as Gson reads it: its title and subtitle, an icon, the
 * category it points to, its sessions and a style string; the getters return the parsed values
 * unchanged.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a home section. The style is the name of a HomeSectionStyle constant.
 */
public class APIHomeSection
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

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    /**
     * No default list is set, so this is null when the JSON has no "sessions" key.
     */
    @SerializedName("sessions")
    @Expose
    private ArrayList<APISession> sessions;

    /**
     * Kept as a plain string: Gson does not check that it names an existing HomeSectionStyle
     * constant, so turning it into one is up to the caller.
     */
    @SerializedName("style")
    @Expose
    private String style;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public ArrayList<APISession> getSessions() {
        return sessions;
    }

    public String getStyle() {
        return style;
    }
}
