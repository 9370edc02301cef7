/*
 * Builds display settings for one of four fixed categories. The constructor takes a CategoryIds
 * constant and uses switch lookups to resolve the title, header image name, summary, gradients and
 * text colors. Sub-categories start empty and are filled later by setSubCategoryModels, which
 * converts each SubCategoryDataModel and passes along this category's gradients and sub-category
 * title color. fromValue turns a server ID string back into a constant. All colors are read from
 * the Context's resources once, at construction.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.rensalor.main.R;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable {
    /*
     * POJO class for displaying categories
     */

    private String id;
    private String title;
    private String imageName;
    private String summary;

    /**
     * Category gradient, top color then bottom; both values are 0 for a constant without a case.
     */
    private int[] gradientColors;
    /**
     * Second gradient handed to every SubCategoryModel along with gradientColors. It is black050
     * for every category except myBody, which uses white70.
     */
    private int[] defaultGradientColors;

    /**
     * These three fields hold color values already resolved by getColor, not resource IDs.
     */
    private int backgroundColor;
    private int titleColor;
    private int subCategoryTitleColor;

    /**
     * Empty until setSubCategoryModels is called.
     */
    private ArrayList<SubCategoryModel> subCategoryModels;

    /// Using this enum class for find model specific details for each Category
    public enum CategoryIds {
        /**
         * Each value is a server category ID compared as a string; for example, "38" resolves to
         * myBody in fromValue.
         */
        myBody("38"),
        meditations("25"),
        mySoul("36"),
        children("30");


        private final String value;


        CategoryIds(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Case-insensitive match over the constants. An unknown ID such as "99" returns null, and
         * so does a null id, because equalsIgnoreCase(null) is false.
         */
        public static CategoryIds fromValue(String id) {
            CategoryIds[] values = CategoryIds.values();

            for (CategoryIds categoryId : values) {
                if (categoryId.getValue().equalsIgnoreCase(id)) {
                    return categoryId;
                }
            }

            return null;
        }
    }

    /**
     * categoryId must be non-null, since the first line dereferences it. This matters when the
     * argument comes from fromValue and no match was found.
     */
    public CategoryModel(Context context, CategoryIds categoryId) {
        this.id = categoryId.getValue();
        this.title = findCategoryTitle(context, categoryId);
        this.imageName = findImageName(categoryId);
        this.summary = findSummaryText(context, categoryId);
        this.gradientColors = findGradientColors(context, categoryId);
        this.defaultGradientColors = findDefaultGradientColors(context, categoryId);
        this.backgroundColor = findBackgroundColor(context, categoryId);
        this.titleColor = findTitleColor(context, categoryId);
        this.subCategoryTitleColor = findSubCategoryTitleColor(context, categoryId);
        this.subCategoryModels = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so calling this twice adds every sub-category twice.
     */
    public void setSubCategoryModels(CategoryDataModel categoryDataModel) {
        for (SubCategoryDataModel subCategoryDataModel : categoryDataModel.getSubCategoryDataModels()) {
            // Each entry receives this category's two gradients and its sub-category title color.
            SubCategoryModel model = new SubCategoryModel(subCategoryDataModel, gradientColors, defaultGradientColors, subCategoryTitleColor);
            this.subCategoryModels.add(model);
        }

    }

    // region :: findXXX methods

    private String findCategoryTitle(Context context, CategoryIds categoryIds) {
        // The empty string is returned only if no case matches.
        String title = "";
        switch (categoryIds) {
            case myBody:
                title = context.getResources().getString(R.string.fragment_title_mybody);
                break;
            case mySoul:
                title = context.getResources().getString(R.string.fragment_title_mysoul);
                break;
            case children:
                title = context.getResources().getString(R.string.fragment_title_children);
                break;
            case meditations:
                title = context.getResources().getString(R.string.fragment_title_meditations);
                break;
        }

        return title;
    }

    private String findImageName(CategoryIds categoryIds) {
        String imageName = "";
        switch (categoryIds) {
            case myBody:
                imageName = "mybody_header";
                break;
            case mySoul:
                imageName = "mysoul_header";
                break;
            case children:
                imageName = "children_header";
                break;
            case meditations:
                imageName = "meditations_header";
                break;
        }

        return imageName;
    }

    private String findSummaryText(Context context, CategoryIds categoryId) {
        String summary = "";

        switch (categoryId) {
            case myBody:
                summary = context.getResources().getString(R.string.summary_text_mybody);
                break;
            case mySoul:
                summary = context.getResources().getString(R.string.summary_text_mysoul);
                break;
            case meditations:
                summary = context.getResources().getString(R.string.summary_text_meditations);
                break;
            case children:
                summary = context.getResources().getString(R.string.summary_text_children);
                break;
        }

        return summary;
    }

    private int[] findDefaultGradientColors(Context context, CategoryIds categoryIds) {
        // These defaults apply to every category except myBody; the switch overrides only that
        // one.
        int topColor = context.getResources().getColor(R.color.black050);
        int bottomColor = context.getResources().getColor(R.color.black050);

        switch (categoryIds) {
            case myBody:
                topColor = context.getResources().getColor(R.color.white70);
                bottomColor = context.getResources().getColor(R.color.white70);
                break;
        }

        return new int[]{topColor, bottomColor};
    }

    private int[] findGradientColors(Context context, CategoryIds categoryIds) {
        // Both colors stay 0 only for a constant with no case here.
        int topColor = 0, bottomColor = 0;

        switch (categoryIds) {
            case myBody:
                topColor = context.getResources().getColor(R.color.salmon);
                bottomColor = context.getResources().getColor(R.color.bubbleGumPink);
                break;
            case children:
                topColor = context.getResources().getColor(R.color.paleOliveGreen);
                bottomColor = context.getResources().getColor(R.color.paleTeal);
                break;
            case meditations:
                topColor = context.getResources().getColor(R.color.powderPink);
                bottomColor = context.getResources().getColor(R.color.lighterPurple);
                break;
            case mySoul:
                topColor = context.getResources().getColor(R.color.babyPurple);
                bottomColor = context.getResources().getColor(R.color.perrywinkle);
                break;
        }

        return new int[]{topColor, bottomColor};
    }

    private int findBackgroundColor(Context context, CategoryIds categoryIds) {
        // A resolved color value; it stays 0 if no case matched.
        int color = 0;

        switch (categoryIds) {
            case myBody:
                color = context.getResources().getColor(R.color.lightPeach);
                break;
            case children:
                color = context.getResources().getColor(R.color.camoGreen);
                break;
            case meditations:
                color = context.getResources().getColor(R.color.blueberry);
                break;
            case mySoul:
                color = context.getResources().getColor(R.color.lavenderTwo);
                break;
        }

        return color;
    }

    private int findTitleColor(Context context, CategoryIds categoryIds) {
        // Dark text for myBody and children, white for meditations and mySoul, and 0 for any other
        // constant.
        int color = 0;

        switch (categoryIds) {
            case myBody:
                color = context.getResources().getColor(R.color.darkTwo);
                break;
            case children:
                color = context.getResources().getColor(R.color.darkTwo);
                break;
            case meditations:
                color = context.getResources().getColor(R.color.white);
                break;
            case mySoul:
                color = context.getResources().getColor(R.color.white);
                break;
        }

        return color;
    }

    private int findSubCategoryTitleColor(Context context, CategoryIds categoryIds) {
        // White for every category except myBody, which gets darkTwo.
        int color = context.getResources().getColor(R.color.white);

        switch (categoryIds) {
            case myBody:
                color = context.getResources().getColor(R.color.darkTwo);
                break;
        }

        return color;
    }

    //endregion

    // region :: Getters

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageName() {
        return imageName;
    }

    public String getSummary() {
        return summary;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Returns the internal list, so callers see entries added later by setSubCategoryModels.
     */
    public ArrayList<SubCategoryModel> getSubCategoryModels() {
        return subCategoryModels;
    }

    // endregion
}
