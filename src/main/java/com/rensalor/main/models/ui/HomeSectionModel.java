/*
 * Copies one home section from the API: its text fields, icon and category ID, its sessions
 * converted to SessionModel, and its style parsed into HomeSectionStyle. The title and subtitle
 * getters turn null into an empty string; the other getters return the stored values unchanged.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIHomeSection;
import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.data.HomeSectionStyle;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSectionModel implements Serializable {
    /*
     * model for home's sections and their sessions
     */
    private String title, subtitle, icon, categoryId, id;
    private ArrayList<SessionModel> sessions;
    private HomeSectionStyle style;

    public HomeSectionModel(APIHomeSection apiHomeSection) {
        id = apiHomeSection.getId();
        title = apiHomeSection.getTitle();
        subtitle = apiHomeSection.getSubtitle();
        icon = apiHomeSection.getIcon();
        categoryId = apiHomeSection.getCategoryId();

        sessions = new ArrayList<>();
        if (apiHomeSection.getSessions() != null)
            for (APISession apiSession : apiHomeSection.getSessions()) {
                sessions.add(new SessionModel(apiSession));
            }

        // valueOf needs an exact constant name. An unknown or differently cased style string
        // throws IllegalArgumentException, and a null style throws NullPointerException, so either
        // case makes the whole constructor fail.
        style = HomeSectionStyle.valueOf(apiHomeSection.getStyle());

    }

    // region :: Getters
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getSubtitle() {
        return subtitle != null ? subtitle : "";
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public ArrayList<SessionModel> getSessions() {
        return sessions;
    }

    public HomeSectionStyle getStyle() {
        return style;
    }
    // endregion
}
