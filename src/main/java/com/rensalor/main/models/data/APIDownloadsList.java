/*
 * Gson model whose "sessions" array becomes a list of APISession; the getter returns null when the
 * key is absent.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIDownloadsList
{
    @SerializedName("sessions")
    @Expose
    private ArrayList<APISession> sessions;

    public ArrayList<APISession> getSessions()
    {
        return sessions;
    }
}
