/*
 * Pairs a subcategory's data with the colours used to draw it: a gradient, a default gradient and
 * a title colour, all held as ints and returned unchanged.
 */
package com.rensalor.main.models.ui;

import java.io.Serializable;

public class SubCategoryModel implements Serializable {

    private SubCategoryDataModel subCategoryDataModel;
    private int[] gradientColors;
    private int[] defaultGradientColors;
    private int titleColor;

    /**
     * The arrays are stored by reference and not copied, so later writes to the caller's arrays
     * show up through the getters.
     */
    public SubCategoryModel(SubCategoryDataModel subCategoryDataModel, int[] gradientColors, int[] defaultGradientColors, int titleColor) {
        this.subCategoryDataModel = subCategoryDataModel;
        this.gradientColors = gradientColors;
        this.defaultGradientColors = defaultGradientColors;
        this.titleColor = titleColor;
    }

    public SubCategoryDataModel getSubCategoryDataModel() {
        return subCategoryDataModel;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public int[] getDefaultGradientColors() {
        return defaultGradientColors;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
