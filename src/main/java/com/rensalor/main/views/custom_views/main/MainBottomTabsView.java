/*
 * A bottom tab bar that builds one TabLayout tab per BottomTabItemModel, each tab drawn by a
 * MainBottomTabCustomView. populateMainsTabs copies the models, rebuilds the tabs, selects the
 * first one, styles them and then registers this view as the selection listener. Each later
 * selection restyles every tab and passes the matching model to the MainBottomTabsViewInterface.
 * Tab positions and tabsModels share indices, so tab i always maps to tabsModels.get(i).
 * selectTabItem and enableTabLayout act on the tabs from the last populate call.
 */
package com.rensalor.main.views.custom_views.main;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.tabs.TabLayout;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.BottomTabItemModel;

import java.util.ArrayList;

public class MainBottomTabsView extends RelativeLayout implements TabLayout.OnTabSelectedListener {

    private Context mContext;

    private MainBottomTabsViewInterface viewInterface;

    private TabLayout mainTabLayout;
    /**
     * Holds the models from the last populate call, in the same order as the tabs.
     */
    private ArrayList<BottomTabItemModel> tabsModels;

    public MainBottomTabsView(Context context) {
        super(context);
        init(context);
    }

    public MainBottomTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainBottomTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_main_bottom_tabs_container, this);
        mContext = context;

        this.mainTabLayout = findViewById(R.id.mainTabLayout);
        this.tabsModels = new ArrayList<>();
    }

    public void setViewInterface(final MainBottomTabsViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    public void populateMainsTabs(ArrayList<BottomTabItemModel> models) {
        // Copying into a list this view owns keeps indices in step with the tabs even if the
        // caller later changes its list.
        tabsModels.clear();
        tabsModels.addAll(models);
        mainTabLayout.removeAllTabs();
        for (BottomTabItemModel model : tabsModels) {
            TabLayout.Tab tab = mainTabLayout.newTab();
            MainBottomTabCustomView customTabView = new MainBottomTabCustomView(mContext);
            customTabView.setTabData(model);
            tab.setCustomView(customTabView);
            mainTabLayout.addTab(tab);
        }
        // On the first call the listener is not registered yet, so this initial selection does not
        // reach the view interface.
        if (mainTabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = mainTabLayout.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
        // Styles index 0 as selected; with an empty model list the loop finds no tabs.
        updateTabsStyle(0);
        mainTabLayout.addOnTabSelectedListener(this);
        // The indicator is made transparent, so only the icon background marks the selected tab.
        mainTabLayout.setSelectedTabIndicatorColor(mContext.getResources().getColor(R.color.transparent));
    }

    private void updateTabsStyle(int selectedIndex) {
        // The TabLayout's first child is the strip that holds one view per tab, so its child count
        // serves as the tab count.
        ViewGroup tabStrip = (ViewGroup) mainTabLayout.getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; ++i) {
            // The cast relies on every tab's custom view being a MainBottomTabCustomView, as
            // populateMainsTabs sets.
            MainBottomTabCustomView cView = (MainBottomTabCustomView) mainTabLayout.getTabAt(i).getCustomView();
            cView.updateStyle(i == selectedIndex);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {//Called when a tab enters the selected state.

        // The position is read from the layout rather than the tab argument, and it indexes both
        // the tabs and tabsModels.
        int selectedIndex = mainTabLayout.getSelectedTabPosition();
        Log.d("Life_app", "onTabSelected " + selectedIndex);
        updateTabsStyle(selectedIndex);
        handleTabSelection(selectedIndex);


    }

    private void handleTabSelection(int selectedIndex) {
        BottomTabItemModel selectedItem = null;
        // Guards against -1 or a stale index; for example, index 3 with three models yields no
        // item and no callback.
        if (selectedIndex >= 0 && selectedIndex < tabsModels.size()) {
            selectedItem = tabsModels.get(selectedIndex);
        }
        if (selectedItem == null) {
            return;
        }
        if (viewInterface != null) {
            viewInterface.onMainTabSelected(selectedItem);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { //Called when a tab exits the selected state.

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { //Called when a tab that is already selected is chosen again by the user. Some applications may use this action to return to the top level of a category.

    }

    /**
     * A disabled parent does not disable its children in Android, so each tab view is toggled as
     * well.
     */
    public void enableTabLayout(boolean enable) {
        mainTabLayout.setEnabled(enable);
        ViewGroup tabs = (ViewGroup) mainTabLayout.getChildAt(0);
        int count = tabs.getChildCount();
        for (int ix = 0; ix < count; ++ix) {
            View v = tabs.getChildAt(ix);
            if (v != null) {
                v.setEnabled((enable));
            }
        }

    }

    /**
     * Selects the first tab whose model has the given type, for example index 1 for types [A, B,
     * C] and B. A type with no match leaves the selection unchanged.
     */
    public void selectTabItem(BottomTabItemModel.BottomTabItemType type) {
        int index = -1;

        for (int i = 0; i < tabsModels.size(); ++i) {
            if (tabsModels.get(i).getType() == type) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            TabLayout.Tab tab = mainTabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Receives the model of each tab the user selects after the tabs are populated.
     */
    public interface MainBottomTabsViewInterface {
        void onMainTabSelected(BottomTabItemModel selectedItem);
    }
}
