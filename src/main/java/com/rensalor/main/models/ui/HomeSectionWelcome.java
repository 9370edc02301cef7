/*
 * Holds the data for the home screen's welcome section: a list of feeling models and one
 * feeling-sessions model, both supplied at construction and replaceable through setters.
 */
package com.rensalor.main.models.ui;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSectionWelcome implements Serializable {

    /**
     * Its getter returns this same list object, so edits a caller makes to it change this model.
     */
    private ArrayList<HomeFeelingModel> feelingModels;
    private HomeFeelingSessionsModel feelingSessionsModel;

    public HomeSectionWelcome(ArrayList<HomeFeelingModel> feelingModels, HomeFeelingSessionsModel feelingSessionsModel) {
        this.feelingModels = feelingModels;
        this.feelingSessionsModel = feelingSessionsModel;
    }

    public void setFeelingModels(ArrayList<HomeFeelingModel> feelingModels) {
        this.feelingModels = feelingModels;
    }

    public void setFeelingSessionsModel(HomeFeelingSessionsModel feelingSessionsModel) {
        this.feelingSessionsModel = feelingSessionsModel;
    }

    public ArrayList<HomeFeelingModel> getFeelingModels() {
        return feelingModels;
    }

    public HomeFeelingSessionsModel getFeelingSessionsModel() {
        return feelingSessionsModel;
    }
}
