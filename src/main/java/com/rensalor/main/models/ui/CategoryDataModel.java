/*
 * Copies an APICategory's id and title, and wraps each of its sub-categories in a
 * SubCategoryDataModel in API order. A null sub-category list produces an empty list rather than
 * null, so callers can iterate getSubCategoryDataModels directly.
 */
package com.rensalor.main.models.ui;

import com.rensalor.main.models.data.APICategory;
import com.rensalor.main.models.data.APISubCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryDataModel implements Serializable {
    /*
     *  a link/wrapper between APICategory model and local CategoryModel
     */

    private String id;
    private String title;

    private ArrayList<SubCategoryDataModel> subCategoryDataModels;

    public CategoryDataModel(APICategory apiCategory) {
        id = apiCategory.getId();
        title = apiCategory.getTitle();

        subCategoryDataModels = new ArrayList<>();
        if (apiCategory.getSubCategories() != null)
            for (APISubCategory apiSubCategory : apiCategory.getSubCategories()) {
                subCategoryDataModels.add(new SubCategoryDataModel(apiSubCategory));
            }
    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it also change this model.
     */
    public ArrayList<SubCategoryDataModel> getSubCategoryDataModels() {
        return subCategoryDataModels;
    }
}
