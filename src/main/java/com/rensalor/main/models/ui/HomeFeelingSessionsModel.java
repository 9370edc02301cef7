/*
 * Converts one APIFeelingSessions response into two lists, feelings as HomeFeelingModel and
 * sessions as SessionModel, each in API order. If a source list is null, the matching list stays
 * empty rather than null. The getters return the internal lists themselves, so changes callers
 * make to them are shared.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIFeelingItem;
import com.rensalor.main.models.data.APIFeelingSessions;
import com.rensalor.main.models.data.APISession;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeFeelingSessionsModel implements Serializable {
    /*
     * model for the update feelings and sessions
     */
    private ArrayList<HomeFeelingModel> feelingModels;
    private ArrayList<SessionModel> sessionModels;

    public HomeFeelingSessionsModel(APIFeelingSessions apiFeelingSessions) {
        feelingModels = new ArrayList<>();
        sessionModels = new ArrayList<>();

        // Feelings and items are checked separately, so a missing feelings list does not prevent
        // the sessions from loading.
        if (apiFeelingSessions.getFeelings() != null)
            for (APIFeelingItem apiFeelingItem : apiFeelingSessions.getFeelings())
                feelingModels.add(new HomeFeelingModel(apiFeelingItem));

        if (apiFeelingSessions.getItems() != null)
            for (APISession apiSession : apiFeelingSessions.getItems())
                sessionModels.add(new SessionModel(apiSession));
    }

    // region :: Getters
    public ArrayList<HomeFeelingModel> getFeelingModels() {
        return feelingModels;
    }

    public ArrayList<SessionModel> getSessionModels() {
        return sessionModels;
    }
    // endregion
}
