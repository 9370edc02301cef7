/*
 * Request body that sends only the ids of the goals the user selected.
 */
package com.rensalor.main.models.data.body_requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rensalor.main.models.ui.GoalItemModel;

import java.util.ArrayList;

public class APISelectedGoalsBodyRequest {

    @Expose
    @SerializedName("goals")
    private ArrayList<String> goalsIds = new ArrayList<>();

    public APISelectedGoalsBodyRequest(ArrayList<GoalItemModel> selectedGoals) {
        // Ids are added in the list's order and duplicates are kept; an empty selection sends an
        // empty goals array.
        for (GoalItemModel goalItemModel : selectedGoals){
            this.goalsIds.add(goalItemModel.getId());
        }
    }

    public ArrayList<String> getGoalsIds() {
        return goalsIds;
    }
}
