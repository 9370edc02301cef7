/*
 * Turns a server subcategory into its display form by copying its id and title and wrapping each
 * of its sessions in a SessionModel, keeping the server's order.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.data.APISubCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class SubCategoryDataModel implements Serializable {
    private String id;
    private String title;
    private ArrayList<SessionModel> categorySessionModels;

    public SubCategoryDataModel(APISubCategory apiSubCategory) {
        this.id = apiSubCategory.getId();
        this.title = apiSubCategory.getTitle();
        this.categorySessionModels = new ArrayList<>();
        // An empty session list gives an empty model list; a null list from getSessions would
        // throw a NullPointerException here.
        for (APISession apiSession: apiSubCategory.getSessions()) {
            this.categorySessionModels.add(new SessionModel(apiSession));
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this model.
     */
    public ArrayList<SessionModel> getCategorySessionModels() {
        return categorySessionModels;
    }
}
