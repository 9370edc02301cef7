/*
 * Shows a horizontal row of sub-category tabs, each drawn by a SubCategoryTabCustomView, and
 * reports the chosen SubCategoryModel to a registered interface. populateMainsTabs copies the
 * models into tabsModels, rebuilds the tabs and fires the first selection itself. After that,
 * onTabSelected restyles every tab and forwards the model whose index matches the selected tab.
 * Tab index and list index must stay aligned, since handleTabSelection and
 * getSelectedSubCategoryTab both map positions straight into tabsModels.
 */
package com.rensalor.main.views.custom_views.categories;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.tabs.TabLayout;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.models.ui.SubCategoryModel;

import java.util.ArrayList;

public class SubCategoriesTabsView extends RelativeLayout implements TabLayout.OnTabSelectedListener{

    private Context mContext;
    private TabLayout mainTabLayout;

    private ArrayList<SubCategoryModel> tabsModels;

    private SubCategoriesTabsViewInterface viewInterface;

    public SubCategoriesTabsView(Context context) {
        super(context);
        init(context);
    }

    public SubCategoriesTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubCategoriesTabsView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_sub_category_tabs_container, this);
        mContext = context;
        mainTabLayout = findViewById(R.id.subCategoryTabLayout);
        tabsModels = new ArrayList<>();
    }

    public void setViewInterface(SubCategoriesTabsViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    /**
     * The models are copied into tabsModels, so later changes to the caller's list do not affect
     * tab lookups.
     */
    public void populateMainsTabs(ArrayList<SubCategoryModel> models) {
        this.tabsModels.clear();
        this.tabsModels.addAll(models);

        // Detached while the tabs are rebuilt, so only the explicit callback below reports the
        // first tab, and attached once again after it.
        mainTabLayout.removeOnTabSelectedListener(this);
        mainTabLayout.removeAllTabs();

        for (SubCategoryModel tabModel : tabsModels) {
            TabLayout.Tab tab = mainTabLayout.newTab();
            SubCategoryTabCustomView customView = new SubCategoryTabCustomView(mContext);
            customView.setTabData(tabModel.getTitleColor(),
                    tabModel.getDefaultGradientColors(),
                    tabModel.getGradientColors(),
                    tabModel.getSubCategoryDataModel().getTitle());
            tab.setCustomView(customView);

            mainTabLayout.addTab(tab);
        }

        if (mainTabLayout.getTabCount() > 0){
            TabLayout.Tab selectedTab = mainTabLayout.getTabAt(0);
            if (selectedTab != null)
                selectedTab.select();
        }

        // The listener is not attached yet, so select() above does not reach onTabSelected; the
        // initial style and callback are applied here.
        updateTabsStyle(0);
        handleTabSelection(0);
        mainTabLayout.addOnTabSelectedListener(this);

        // The built-in indicator is made transparent because each tab's own background shows the
        // selection.
        mainTabLayout.setSelectedTabIndicatorColor(mContext.getResources().getColor(R.color.transparent));


        if (AppLanguageManager.getInstance().isRTLLayout(mContext)) {
            // This is posted so it runs after layout, when the width is known. Scrolling by the
            // full width moves the strip to its far end, which is where the tabs begin in a
            // right-to-left layout.
            mainTabLayout.post(new Runnable() {
                @Override
                public void run() {
                    mainTabLayout.scrollTo(mainTabLayout.getWidth(), 0);
                }
            });
        }

    }

    private void updateTabsStyle(int tabIndex) {
        // Counts the tab views inside the layout's first child, the tab strip. Every tab must
        // carry a SubCategoryTabCustomView, since each one is cast and restyled, and a tab is
        // shown as selected only when its index equals tabIndex. With no tabs the loop does
        // nothing.
        int tabsCount = ((ViewGroup) mainTabLayout.getChildAt(0)).getChildCount();

        for (int i = 0; i < tabsCount; i++) {
            SubCategoryTabCustomView customView = (SubCategoryTabCustomView) mainTabLayout.getTabAt(i).getCustomView();
            customView.updateStyle(i == tabIndex);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d("Life_app", "onTabSelected " + mainTabLayout.getSelectedTabPosition());
        // The position is read from the layout rather than from the tab argument. If it is -1,
        // every tab gets the default style and handleTabSelection's range check drops the
        // callback.
        int position = mainTabLayout.getSelectedTabPosition();
        updateTabsStyle(position);
        handleTabSelection(position);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    private void handleTabSelection(int position){
        SubCategoryModel selectedTab = null;
        // A position outside the list, such as 0 on an empty list or -1, yields no callback; a
        // missing interface also silences it.
        if (position >= 0 && position < tabsModels.size()) {
            selectedTab = tabsModels.get(position);
        }

        if (selectedTab != null && viewInterface != null)
            viewInterface.onSubCategoryTabSelected(selectedTab);
    }



    /**
     * Returns null when no tab is selected or the list is empty.
     */
    public SubCategoryModel getSelectedSubCategoryTab() {
        SubCategoryModel selectedTab = null;
        int position = mainTabLayout.getSelectedTabPosition();
        if (position >= 0 && position < tabsModels.size()) {
            selectedTab = tabsModels.get(position);
        }
        return selectedTab;
    }

    public interface SubCategoriesTabsViewInterface{
        void onSubCategoryTabSelected(SubCategoryModel tabModel);
    }
}
