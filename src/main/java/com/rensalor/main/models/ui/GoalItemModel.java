/*
 * Copies a goal's id, title and selection flag from an APIGoal. Only the selection flag can change
 * afterwards, through setSelected.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIGoal;

import java.io.Serializable;

public class GoalItemModel implements Serializable {
    private boolean isSelected;
    private String title, id;

    public GoalItemModel(APIGoal apiGoal) {
        isSelected = apiGoal.getIsSelected();
        title = apiGoal.getTitle();
        id = apiGoal.getId();
    }

    // region :: Getters
    public boolean isSelected() {
        return isSelected;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
    // endregion

    // region :: Setters
    public void setSelected(boolean selected) {
        // Changes only this model; the APIGoal it was built from is left untouched.
        isSelected = selected;
    }
    // endregion
}
