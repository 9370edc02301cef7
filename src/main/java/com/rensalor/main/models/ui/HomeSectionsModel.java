/*
 * Converts an API home-sections response into a list of UI section models, one HomeSectionModel
 * per API section, kept in the API's order.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APIHomeSection;
import com.rensalor.main.models.data.APIHomeSections;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSectionsModel implements Serializable {
    private ArrayList<HomeSectionModel> sectionsModels;


    public HomeSectionsModel(APIHomeSections apiHomeSections) {

        // Created before the null check so that the getter returns an empty list rather than null
        // when the response has no sections.
        sectionsModels = new ArrayList<>();

        if (apiHomeSections.getSections() != null) {
            for (APIHomeSection apiHomeSection : apiHomeSections.getSections()) {
                HomeSectionModel homeSectionModel = new HomeSectionModel(apiHomeSection);
                sectionsModels.add(homeSectionModel);
            }
        }

    }

    public ArrayList<HomeSectionModel> getSectionsModels() {
        return sectionsModels;
    }
}
