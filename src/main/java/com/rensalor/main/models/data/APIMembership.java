/*
 * Gson model of a membership response: a token string, the user info under "user_info" and the
 * user's goals. Each of the three getters returns exactly what was parsed, or null for an absent
 * key.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIMembership
{
    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("user_info")
    @Expose
    private APIUserInfo userInfo;

    @SerializedName("goals")
    @Expose
    private ArrayList<APIGoal> goals;

    public String getToken()
    {
        return token;
    }

    public APIUserInfo getUserInfo()
    {
        return userInfo;
    }

    public ArrayList<APIGoal> getGoals()
    {
        return goals;
    }
}
