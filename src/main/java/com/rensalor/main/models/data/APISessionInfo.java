/*
 * Gson wrapper that holds a single APISession under "session"; it is null when the key is missing.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APISessionInfo
{
    @SerializedName("session")
    @Expose
    private APISession session;

    public APISession getSession()
    {
        return session;
    }
}
