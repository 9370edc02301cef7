/*
 * Draws one sub-category tab: a title over a rounded gradient background that switches between a
 * default drawable and a selected one. init gives the tab a flat default background, setTabData
 * replaces both backgrounds and the title, and updateStyle picks which drawable the container
 * shows.
 */
package com.rensalor.main.views.custom_views.categories;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

public class SubCategoryTabCustomView extends LinearLayout {

    private Context mContext;
    private LinearLayout tabContainer;
    private AppCompatTextView tabTitleTextView;
    private GradientDrawable selectedBackGroundGD = null;
    private GradientDrawable defaultBackgroundGD = null;
    float radius = 0;

    public SubCategoryTabCustomView(Context context) {
        super(context);
        init(context);
    }

    public SubCategoryTabCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubCategoryTabCustomView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_sub_category_custom_tab, this);
        mContext = context;
        tabTitleTextView = findViewById(R.id.tab_title);
        tabContainer = findViewById(R.id.tabContainer);
        tabTitleTextView.setAllCaps(false);
        // Corner radius in pixels, shared by every background built here and in setTabData.
        radius = mContext.getResources().getDimension(R.dimen._12sdp);

        // Two equal color stops make the default gradient a flat fill until setTabData supplies
        // real colors.
        int[] defaultColors = new int[2];
        defaultColors[1] = mContext.getResources().getColor(R.color.black050);
        defaultColors[0] = mContext.getResources().getColor(R.color.black050);
        GradientDrawable defaultBackgroundGD = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,defaultColors);
        defaultBackgroundGD.setCornerRadius(radius);
        this.defaultBackgroundGD = defaultBackgroundGD;
    }

    public void setTabData(int titleColor, int[] defaultGradientColors, int[] gradientColors, String titleStr){
        tabTitleTextView.setTextColor(titleColor);
        // Both color arrays go straight to GradientDrawable with a top-to-bottom orientation, so
        // the first color is at the top.
        GradientDrawable defaultBackgroundGD = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,defaultGradientColors);
        defaultBackgroundGD.setCornerRadius(radius);
        this.defaultBackgroundGD = defaultBackgroundGD;

        GradientDrawable selectedBackGroundGD = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,gradientColors);
        selectedBackGroundGD.setCornerRadius(radius);
        this.selectedBackGroundGD = selectedBackGroundGD;

        tabTitleTextView.setText(titleStr);
    }

    public void updateStyle(boolean isSelected) {
        // The default background is set first so that a deselected tab always reverts to it.
        // Before setTabData there is no selected drawable, so even a selected tab keeps the
        // default.
        tabContainer.setBackground(defaultBackgroundGD);

        if (isSelected && selectedBackGroundGD != null) {
            tabContainer.setBackground(selectedBackGroundGD);
        }
    }



}
