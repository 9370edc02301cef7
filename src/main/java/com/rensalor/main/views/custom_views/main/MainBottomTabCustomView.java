/*
 * A single bottom-tab cell that inflates a title and icon layout and fills it from a
 * BottomTabItemModel. setTabData stores the model's gradient, and updateStyle later uses it to
 * mark the icon as selected or not, so setTabData has to run before updateStyle.
 */
package com.rensalor.main.views.custom_views.main;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.BottomTabItemModel;
import com.rensalor.main.utils.ResourcesUtil;

public class MainBottomTabCustomView extends LinearLayout {

    private Context mContext;

    private AppCompatTextView tabTitleTextView;
    private ImageView tabIconImageView;

    /**
     * Null until setTabData runs. While it is null, a selected tab keeps the plain background like
     * the others.
     */
    private GradientDrawable backGroundGD = null;


    public MainBottomTabCustomView(Context context) {
        super(context);
        init(context);
    }

    public MainBottomTabCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBottomTabCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The layout is attached to this view, so the findViewById calls below look up its
        // inflated children.
        inflate(getContext(), R.layout.partial_main_custom_tab, this);
        mContext = context;


        this.tabTitleTextView = findViewById(R.id.tab_title);
        this.tabIconImageView = findViewById(R.id.tabImageView);

        tabTitleTextView.setAllCaps(false);
    }

    public void setTabData(BottomTabItemModel item) {
        tabTitleTextView.setText(item.getTabTitle());
        backGroundGD = item.getGradientDrawable();

        int drawableResId = ResourcesUtil.getResourcesIdentifier(item.getTabIconName());
        // A result of 0 means no drawable matched the icon name, so the icon is left as the layout
        // set it.
        if (drawableResId != 0) {
            tabIconImageView.setImageResource(drawableResId);
        }
    }

    public void updateStyle(boolean selected) {
        // The plain color is applied on every call, so a tab that loses selection drops its
        // gradient. Only the selected tab then swaps in the gradient.
        tabIconImageView.setBackgroundColor(mContext.getResources().getColor(R.color.black20));
        if (selected && backGroundGD != null) {
            tabIconImageView.setBackground(backGroundGD);
        }
    }
}
