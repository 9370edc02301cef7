package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a sub-category and one page of its sessions.
 */
public class APISubCategory
{
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * Starts as an empty list, so it stays non-null when "sessions" is absent.
     */
    @SerializedName("sessions")
    @Expose
    private ArrayList<APISession> sessions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<APISession> getSessions() {
        return sessions;
    }
}
