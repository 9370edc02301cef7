/*
 * Builds display strings for a session card on the home screen from an API session: a title, a
 * description and a duration label, with empty strings when no session is given.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APISession;
import com.rensalor.main.utils.DateUtil;

import java.io.Serializable;

public class HomeSessionModel implements Serializable {

    private SessionModel sessionModel;
    private String title;
    private String description;
    private String durationText;

    public HomeSessionModel(Context context, APISession apiSession) {

        // With a null session, sessionModel stays null, so callers must check it before use even
        // though the text getters return empty strings.
        if(apiSession != null) {
            sessionModel = new SessionModel(apiSession);
            title = sessionModel.getTitle();
            description = sessionModel.getContent();
            String minName = context.getResources().getString(R.string.minutes);
            String duration = DateUtil.secondsToMinutes(sessionModel.getDurationInSeconds());
            // The label is DateUtil's minute value, then a space, then the localized minutes word.
            durationText = duration + " " + minName;
        } else {
            title = "";
            description = "";
            durationText = "";
        }
    }

    public SessionModel getSessionModel() {
        return sessionModel;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDurationText() {
        return durationText;
    }
}
