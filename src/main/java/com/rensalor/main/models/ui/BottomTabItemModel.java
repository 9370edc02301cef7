/*
 * Builds one bottom-navigation tab from a BottomTabItemType. The constructor resolves the tab's
 * icon name, its localized title, and a two-color top-to-bottom gradient. The gradient field is
 * transient, so an instance restored by Java deserialization returns null from
 * getGradientDrawable; only the constructor builds it.
 */
package com.rensalor.main.models.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.rensalor.main.R;

import java.io.Serializable;

public class BottomTabItemModel implements Serializable {
    /*
     * model for each tab in Bottom Navigation Bar
     */
    private String tabTitle;
    private String tabIconName;
    private BottomTabItemType type;

    /**
     * Skipped by serialization. It also stays null when either gradient color resolved to 0.
     */
    private transient GradientDrawable gradientDrawable;

    /**
     * Each item's value is its tab index.
     * Note that first item of the enum is at the "Last" of the list and the last item is at the "First".
     */
    public enum BottomTabItemType {
        home(4),
        myBody(3),
        meditations(2),
        mySoul(1),
        children(0);

        private final int value;

        BottomTabItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants. Any index with no match, such as 5 or -1, falls back to
         * home rather than null.
         */
        public static BottomTabItemType fromValue(int value) {
            BottomTabItemType[] values = BottomTabItemType.values();

            for (BottomTabItemType itemType : values) {
                if (itemType.getValue() == value) {
                    return itemType;
                }
            }

            return BottomTabItemType.home;
        }
    }

    public BottomTabItemModel(Context context, BottomTabItemType type) {
        this.type = type;

        // Each of these setters switches on type, so type must be assigned before the calls.
        setIconName();
        setTabTitle(context);
        setGradientColor(context);
    }

    private void setGradientColor(Context context) {
        // 0 doubles as "no color found". A color resource whose resolved value is 0 (fully
        // transparent) would therefore also suppress the gradient.
        int topColor = 0, bottomColor = 0;

        switch (type) {
            case children:
                topColor = context.getResources().getColor(R.color.paleOliveGreen);
                bottomColor = context.getResources().getColor(R.color.paleTeal);
                break;
            case mySoul:
                topColor = context.getResources().getColor(R.color.babyPurple);
                bottomColor = context.getResources().getColor(R.color.perrywinkle);
                break;
            case meditations:
                topColor = context.getResources().getColor(R.color.powderPink);
                bottomColor = context.getResources().getColor(R.color.lighterPurple);
                break;
            case myBody:
                topColor = context.getResources().getColor(R.color.salmon);
                bottomColor = context.getResources().getColor(R.color.bubbleGumPink);
                break;
            case home:
                topColor = context.getResources().getColor(R.color.bubblegum);
                bottomColor = context.getResources().getColor(R.color.lightPurple);
                break;
        }


        // Both ends must be non-zero; otherwise gradientDrawable keeps its prior value, which is
        // null for a new instance.
        if (topColor != 0 && bottomColor != 0) {
            int[] tabGradient = new int[]{topColor, bottomColor};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, tabGradient);
            // Radius 0 gives square corners.
            gradientDrawable.setCornerRadius(0);
            this.gradientDrawable = gradientDrawable;
        }
    }

    private void setTabTitle(Context context) {
        String title = "";
        switch (type) {
            case children:
                title = context.getResources().getString(R.string.activity_main_tab_children);
                break;
            case mySoul:
                title = context.getResources().getString(R.string.activity_main_tab_mysoul);
                break;
            case meditations:
                title = context.getResources().getString(R.string.activity_main_tab_meditations);
                break;
            case myBody:
                title = context.getResources().getString(R.string.activity_main_tab_mybody);
                break;
            case home:
                title = context.getResources().getString(R.string.activity_main_tab_home);
                break;
        }

        tabTitle = title;
    }

    private void setIconName() {
        // A plain name rather than a resource ID; for example, myBody gives "mybody_bnb", and the
        // name is empty if no case matches.
        String iconName = "";
        switch (type) {
            case children:
                iconName = "children_bnb";
                break;
            case mySoul:
                iconName = "mysoul_bnb";
                break;
            case meditations:
                iconName = "meditations_bnb";
                break;
            case myBody:
                iconName = "mybody_bnb";
                break;
            case home:
                iconName = "home_bnb";
                break;
        }

        this.tabIconName = iconName;
    }

    // region :: Getters
    public String getTabTitle() {
        return tabTitle;
    }

    public String getTabIconName() {
        return tabIconName;
    }

    public BottomTabItemType getType() {
        return type;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }
    // endregion
}
