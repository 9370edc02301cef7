/*
 * Gson wrapper whose "goals" array becomes a list of APIGoal; the list is null when the key is
 * absent.
 */
package com.rensalor.main.models.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class APIGoalsData
{
    @SerializedName("goals")
    @Expose
    private ArrayList<APIGoal> goals;

    public ArrayList<APIGoal> getGoals() {
        return goals;
    }
}
