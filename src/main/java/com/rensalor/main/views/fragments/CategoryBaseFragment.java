/*
 * Abstract category screen whose subclasses supply the layout, the CategoryModel and the
 * screen-name hook. onCreateView binds the views, sends the tap tracking event, attaches the
 * adapter to sessionModels and installs a scroll listener that both pages data and collapses the
 * header. onActivityCreated creates the view models and requests the category data, which fills
 * the sub-category tabs. Selecting a tab replaces the list with that tab's own sessions, and
 * scrolling near the end requests further pages starting at page 2, appended only when the
 * response belongs to the selected tab. Download, deletion and premium changes reload the adapter,
 * and EventBus registration lasts from onCreateView to onDestroy.
 */
package com.rensalor.main.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.event_bus.PremiumStatusEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.resources.SubCategoryDataResource;
import com.rensalor.main.models.ui.CategoryDataModel;
import com.rensalor.main.models.ui.CategoryModel;
import com.rensalor.main.models.ui.FavoriteStatusModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.models.ui.SubCategoryDataModel;
import com.rensalor.main.models.ui.SubCategoryModel;
import com.rensalor.main.utils.ResourcesUtil;
import com.rensalor.main.viewModels.CategoriesViewModel;
import com.rensalor.main.viewModels.OfflineSessionsViewModel;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.main.views.adapters.CategorySessionsRecyclerAdapter;
import com.rensalor.main.views.custom_views.LoadMoreIndicatorView;
import com.rensalor.main.views.custom_views.categories.SubCategoriesTabsView;
import com.rensalor.main.views.custom_views.home.SoundsEffectsView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class CategoryBaseFragment extends BaseFragment implements CategorySessionsRecyclerAdapter.CategorySessionsRecyclerAdapterListener, SubCategoriesTabsView.SubCategoriesTabsViewInterface, View.OnClickListener, SoundsEffectsView.SoundsEffectsViewInterface {

    //UI Members
    protected RelativeLayout headerContainer;
    protected RelativeLayout topOverlay;
    protected RelativeLayout contentView;
    protected RecyclerView categorySessionRV;
    protected LoadMoreIndicatorView loadMoreView;
    protected AppCompatTextView text_header_title;
    protected ImageView headerImageView;
    protected RelativeLayout headerSeparatorOverlay;
    protected RelativeLayout btn_sound_container;
    protected SoundsEffectsView soundsEffectsView;
    protected ProgressBar loadingProgressBar;
    protected SubCategoriesTabsView subCategoriesTabsContainer;

    //Data Members
    protected ArrayList<SessionModel> sessionModels;
    protected CategorySessionsRecyclerAdapter categorySessionsRecyclerAdapter;
    protected CategoryModel categoryModel;
    private CategoriesViewModel categoriesViewModel;
    private OfflineSessionsViewModel offlineSessionsViewModel;
    /**
     * Next page to request; it starts at 2 because the tab's first sessions come from its own data
     * model, and it rises by one on each successful append.
     */
    private int pageNumber = 2;
    /**
     * Set when a page request is sent and cleared when a finished response for the selected tab
     * arrives or the tab changes, so repeated scroll callbacks send a single request.
     */
    private boolean isFetching = false;
    /**
     * Becomes false once a page returns null or fewer than pageSize sessions, which stops further
     * requests; 20 sessions means another page may exist, 13 means the end.
     */
    private boolean hasNext = true;
    private int pageSize = 20;

    //Fragment Lifecycle Functions Starts

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The subclass layout must contain every id looked up below, since these views are used
        // later without null checks.
        View rootView = inflateRootView(inflater, container, savedInstanceState);

        //Find all the Views and the Layouts inside the fragment
        this.contentView = rootView.findViewById(R.id.contentView);
        this.headerContainer = rootView.findViewById(R.id.headerContainer);
        this.topOverlay = rootView.findViewById(R.id.topOverlay);

        this.headerSeparatorOverlay = rootView.findViewById(R.id.headerSeparatorOverlay);
        this.btn_sound_container = rootView.findViewById(R.id.btn_sound_container);
        this.subCategoriesTabsContainer = rootView.findViewById(R.id.subCategoriesTabsContainer);
        this.text_header_title = rootView.findViewById(R.id.text_header_title);
        this.headerImageView = rootView.findViewById(R.id.headerImageView);
        this.soundsEffectsView = rootView.findViewById(R.id.soundsEffectsView);
        this.loadingProgressBar = rootView.findViewById(R.id.progress_loading);
        // Assigning the inherited errorView is what lets the BaseFragment error helpers act on
        // this screen.
        this.errorView = rootView.findViewById(R.id.error_view);

        this.loadMoreView = rootView.findViewById(R.id.loadMoreView);
        categorySessionRV = rootView.findViewById(R.id.recycler_view_category_session_list);
        // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay
        // this type.
        categorySessionRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        //Send tracking event that the user opened this category.
        this.categoryModel = getCategoryModel();
        // categoryModel has to be set here, before tracking and initializeViews, both of which
        // read it.
        TrackingManager.getSharedInstance(context).sendTapCategoryEvent(this.categoryModel.getId(), this.categoryModel.getTitle());

        this.sessionModels = new ArrayList<>();
        this.categorySessionsRecyclerAdapter = new CategorySessionsRecyclerAdapter(context, this.sessionModels, this);
        categorySessionRV.setAdapter(this.categorySessionsRecyclerAdapter);

        this.categorySessionRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Check if we reached the end of the list.

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: with 20 items and item 18 as the last visible one, 18 + 2 = 20 >= 20,
                // so the next page is requested two rows before the end.
                int totalItemCount = layoutManager.getItemCount();

                int nextEnd = 2;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                boolean loadMore = lastVisible + nextEnd >= totalItemCount;

                // With an empty list findLastVisibleItemPosition returns -1, and -1 + 2 >= 0 would
                // be true, so the item count check stops a fetch for an empty list.
                if (totalItemCount > 0 && loadMore) {

                    //Fetch more data for the sub category.
                    fetchNextPageForSubCategory();
                }

                //Update scroll view event for updating the header position and alpha.
                updateStyleWhenScroll();
            }
        });

        //Reset pagination values
        this.pageNumber = 2;
        this.isFetching = false;
        this.hasNext = true;

        //Initialize the sub views inside the fragment.
        initializeViews();

        //Register Event Bus Observers
        registerEventBus();

        btn_sound_container.setOnClickListener(this);
        soundsEffectsView.setViewInterface(this);

        return rootView;
    }

    /**
     * Must return the inflated root without attaching it to the container.
     */
    abstract protected View inflateRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called once per onCreateView; the returned model supplies the id, title, colors and image
     * for the whole screen.
     */
    abstract protected CategoryModel getCategoryModel();

    //Header Content Animation (Position & Alpha)

    private float getScrollOffsetRatio() {

        // The ratio runs from 1 at the top to 0 after scrolling the _37sdp distance; for a 100px
        // distance and a 25px offset, (100 - 25) / 100 = 0.75, while a 300px offset gives -2,
        // which is clamped to 0.
        float currentScroll = this.categorySessionRV.computeVerticalScrollOffset();
        float totalScrollDp = context.getResources().getDimension(R.dimen._37sdp);

        float ratio = (totalScrollDp - currentScroll) / totalScrollDp;
        if (ratio >= 1.0) {
            ratio = 1.0f;
        }

        if (ratio <= 0.0) {
            ratio = 0.0f;
        }

        return ratio;
    }

    /**
     * Runs on every scroll callback, so the header follows the list continuously.
     */
    private void updateStyleWhenScroll() {

        //We use ratio instead of the exact position of the scroll because the loaded data can increase the size of the
        //recycler view scrollable height and this can result in making position values like 2000 to look like little changes in the view.

        float ratio = getScrollOffsetRatio();

        //Change alpha value of the top view and the header content.
        updateTopOverlayViewAlphaValue(ratio);

        //Change the text size and the header height.
        updateHeaderLayout(ratio);
    }

    /**
     * Opacity is the inverse of the scroll ratio, recomputed from the current offset: clear at the
     * top and opaque once collapsed, so a ratio of 0.75 gives alpha 0.25, and setAlpha is skipped
     * when the value is unchanged.
     */
    private void updateTopOverlayViewAlphaValue(float ratio) {

        float alphaValue = getScrollOffsetRatio();

        float newAlpha = (1.0f - alphaValue);

        if (topOverlay.getAlpha() != newAlpha) {
            topOverlay.setAlpha(newAlpha);
        }
    }

    private void updateHeaderLayout(float ratio) {

        //Change title font size
        float minFontSize = 21.0f;

        // The title shrinks from 33 dip at the top to 21 dip when collapsed; a ratio of 0.5 gives
        // 21 + 6 = 27 dip.
        float fontSize = minFontSize + (12.0f * ratio);
        text_header_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        //Change Header Size
        float minHeaderSize = context.getResources().getDimension(R.dimen._123sdp);
        float maxHeaderSize = context.getResources().getDimension(R.dimen._154sdp);

        // Height interpolates linearly between the two dimensions: at ratio 0.5 it lies halfway
        // between _123sdp and _154sdp, then is truncated to whole pixels.
        float itemSize = minHeaderSize + ((maxHeaderSize - minHeaderSize) * ratio);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        layoutParams.height = (int) itemSize;
        // Reassigning the params makes the header re-measure with the new height.
        headerContainer.setLayoutParams(layoutParams);
    }


    /**
     * Reads categoryModel, so it must run after getCategoryModel has been stored.
     */
    private void initializeViews() {

        //Populate the title of the header.
        text_header_title.setText(categoryModel.getTitle());

        //Set the text color of main header title.
        int titleColor = categoryModel.getTitleColor();
        // A color of 0 is taken as unset and leaves the layout's own color in place.
        if (titleColor != 0) {
            text_header_title.setTextColor(titleColor);
        }

        //Set the background color for the content view and the header view.
        int backgroundColor = categoryModel.getBackgroundColor();
        if (backgroundColor != 0) {
            contentView.setBackgroundColor(backgroundColor);

            int r = Color.red(backgroundColor);
            int g = Color.green(backgroundColor);
            int b = Color.blue(backgroundColor);

            // The fade uses the same RGB at zero alpha, so the gradient keeps the background's hue
            // instead of fading through another color.
            int transparentColor = Color.argb(0, r, g, b);
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{transparentColor,backgroundColor});
            gradientDrawable.setCornerRadius(0f);

            // The separator fades from clear at its top to the solid background at its bottom,
            // blending the header image into the content.
            headerSeparatorOverlay.setBackground(gradientDrawable);

            int transparentColor1 = Color.argb(0, r, g, b);
            GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{backgroundColor ,transparentColor1});
            gradientDrawable1.setCornerRadius(0f);

            // The top overlay uses the reverse gradient, solid at the top and clear below; its
            // strength is later set by the scroll-driven alpha.
            topOverlay.setBackground(gradientDrawable1);
        }

        //Set the image in header view.
        int headerImageResId = ResourcesUtil.getResourcesIdentifier(categoryModel.getImageName());
        // A result of 0 is treated as no image, and the layout's default image stays.
        if (headerImageResId != 0) {
            headerImageView.setImageResource(headerImageResId);
        }

        //Set the sub categories tabs
        subCategoriesTabsContainer.setViewInterface(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // View-model observers are bound to the view lifecycle, which exists only after
        // onCreateView, and they are registered before the fetch so its LOADING state is seen.
        initializeViewModels();

        //Fetch the category data
        fetchCategoryData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        sendScreenName();
    }

    abstract protected void sendScreenName();
    //UI Helper functions Starts

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Registration survives view recreation and ends only here, when the fragment itself is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();

        //Unregister the event bus.
        unregisterEventBus();
    }

    //UI Helper functions Ends

    //Sound Effects View Open/Close Handling

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // The sound button is the only view routed to this handler.
            case R.id.btn_sound_container:

                showSoundsEffectView();
                break;
        }
    }

    //Shows the full view of the sounds and effects menus.
    private void showSoundsEffectView() {
        //Prevent user for pressing again.
        btn_sound_container.setEnabled(false);
        // The button stays disabled for 1000 ms so a double tap cannot open the menu twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_sound_container.setEnabled(true);
            }
        }, 1000);

        soundsEffectsView.showSoundsEffectView();
    }

    //Hides the sounds and effects menus if they are visible.

    public boolean hideSoundsEffectsViewIfVisible() {
        // Returns true only when it closed the menu, so a caller can treat the action as handled.
        boolean isSoundsEffectsVisible = soundsEffectsView.isSoundsEffectVisible();

        if(isSoundsEffectsVisible) {
            soundsEffectsView.hideSoundsEffectView();
        }

        return  isSoundsEffectsVisible;
    }

    //CategorySessionsRecyclerAdapter.CategorySessionsRecyclerAdapterListener
    @Override
    public void onCategorySessionItemTapped(@NonNull SessionModel sessionModel) {
        //Open the Session Player View
        Intent intent = new Intent(context, SessionPlayerActivity.class);
        // The session travels under the key player_session; putExtra accepting it means
        // SessionModel is Serializable or Parcelable.
        intent.putExtra("player_session", sessionModel);
        startActivity(intent);
        // Called right after startActivity so the player slides in from the bottom while this
        // screen holds still.
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    private void clearViewsState() {
        // Posting defers the scroll until after the list has processed the new data.
        categorySessionRV.post(new Runnable() {
            public void run() {
                categorySessionRV.scrollToPosition(0);
            }
        });
    }

    //SubCategoriesTabsView.SubCategoriesTabsViewInterface
    @Override
    public void onSubCategoryTabSelected(@NonNull SubCategoryModel subCategoryModel) {
        //Reset the current pagination data.
        resetPaginationData();

        // Pagination is reset and the old tab's footer is hidden; a late response for the previous
        // tab is later dropped because its id no longer matches the selected tab.
        hideMoreIndicator();

        SubCategoryDataModel subCategoryDataModel = subCategoryModel.getSubCategoryDataModel();
        ArrayList<SessionModel> categorySessions = subCategoryDataModel.getCategorySessionModels();

        // The same page-size rule as for fetched pages: a tab arriving with 20 sessions allows
        // paging, one with fewer does not.
        this.hasNext = (categorySessions != null && categorySessions.size() >= this.pageSize);
        this.sessionModels.clear();
        if (categorySessions != null) {
            this.sessionModels.addAll(categorySessions);
        }

        // This also reloads the adapter, which is how the replaced list reaches the screen.
        processDownloadStatusChanges();

        //Scroll the list back to the top.
        clearViewsState();

        TrackingManager.getSharedInstance(context).sendTapSubCategoryEvent(subCategoryModel.getSubCategoryDataModel().getId(), subCategoryModel.getSubCategoryDataModel().getTitle());
    }

    @Override
    public void startSoundsViewCloseAnimation() {
        // The cast assumes the host activity is MainActivity.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.animateTabBarWhenClose();
    }

    @Override
    public void startSoundsViewLoadAnimation() {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.animateTabBarWhenLoad();
    }

    //Data Fetching Functions and ViewModel initialization

    private void initializeViewModels() {
        // Scoped to this fragment, so the view model and its data outlive view recreation.
        categoriesViewModel = ViewModelProviders.of(this).get(CategoriesViewModel.class);

        //Listen to the category data changes.
        categoriesViewModel.getCategoryDataObservable().observe(getViewLifecycleOwner(), new Observer<Resource<CategoryDataModel>>() {
            @Override
            public void onChanged(@Nullable Resource<CategoryDataModel> categoryDataModelResource) {
                processCategoryDataChange(categoryDataModelResource);
            }
        });

        //Listen to the subcategory data changes.
        categoriesViewModel.getSubCategoryDataObservable().observe(getViewLifecycleOwner(), new Observer<SubCategoryDataResource<SubCategoryDataModel>>() {
            @Override
            public void onChanged(@Nullable SubCategoryDataResource<SubCategoryDataModel> subCategoryDataResource) {
                processSubCategoryDataChange(subCategoryDataResource);
            }
        });

        offlineSessionsViewModel = ViewModelProviders.of(this).get(OfflineSessionsViewModel.class);
        //Listen to any change in sessions download status.
        offlineSessionsViewModel.getSessionDownloadObservable().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> sessionsInProgress) {
                // The in-progress id list is not used; every shown session is refreshed instead.
                processDownloadStatusChanges();
            }
        });
        //Listen for sessions deleted.
        offlineSessionsViewModel.getDeletedSessionsMutableLiveData().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                processDownloadStatusChanges();
            }
        });
    }

    private void processDownloadStatusChanges() {

        // Each session's download data is refreshed first, then the whole adapter reloads with the
        // current premium flag.
        for(SessionModel sessionModel : sessionModels) {
            offlineSessionsViewModel.updateDownloadDataForSession(sessionModel);
        }

        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);

        categorySessionsRecyclerAdapter.reloadData(userInfoManager.getIsUserPremium());
    }

    private void hideMoreIndicator() {
        loadMoreView.setVisibility(View.GONE);
    }

    private void showMoreIndicator() {
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        if (activity != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    private void fetchCategoryData() {
        // Results arrive through the category observer, not as a return value.
        categoriesViewModel.fetchCategoryData(categoryModel.getId());
    }

    private void processCategoryDataChange(Resource<CategoryDataModel> categoryDataModelResource) {
        // Any error view is hidden on each state change, so a retry that is loading or succeeds
        // clears the old error.
        hideErrorView(true);

        if (categoryDataModelResource != null) {

            if (categoryDataModelResource.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();

                //Populate the data on success, otherwise show the error view.
                if (categoryDataModelResource.status == Resource.Status.SUCCESS) {
                    // Success assumes data is non-null, matching the NonNull parameter of
                    // populateCategoryData.
                    populateCategoryData(categoryDataModelResource.data);
                } else if (categoryDataModelResource.status == Resource.Status.ERROR) {
                    showErrorMessage(categoryDataModelResource.message, true);
                }
            }

        }
    }

    private void populateCategoryData(@NonNull CategoryDataModel categoryDataModel) {
        // The sub-category models are stored on categoryModel before the tabs are built from them.
        categoryModel.setSubCategoryModels(categoryDataModel);
        subCategoriesTabsContainer.populateMainsTabs(categoryModel.getSubCategoryModels());
    }

    public void fetchNextPageForSubCategory() {
        if (!this.isFetching && this.hasNext) {
            this.isFetching = true;

            // The request always targets the tab selected at the moment of scrolling.
            SubCategoryModel subCategoryModel = subCategoriesTabsContainer.getSelectedSubCategoryTab();
            categoriesViewModel.fetchDataForSubCategory(subCategoryModel.getSubCategoryDataModel().getId(), pageNumber, pageSize);
        }
    }

    private void resetPaginationData() {
        this.pageNumber = 2;
        this.isFetching = false;
        this.hasNext = true;
    }

    private void processSubCategoryDataChange(SubCategoryDataResource<SubCategoryDataModel> subCategoryDataResource) {
        hideErrorView(true);
        if (subCategoryDataResource != null) {

            if (subCategoryDataResource.status == Resource.Status.LOADING) {
                // The footer is shown for a LOADING state whichever tab asked.
                showMoreIndicator();

            } else {
                // Finished responses for a tab other than the selected one are ignored entirely,
                // leaving the list and paging state untouched.
                if (subCategoriesTabsContainer.getSelectedSubCategoryTab().getSubCategoryDataModel().getId().equals(subCategoryDataResource.subCategoryID)) {

                    this.isFetching = false;
                    hideMoreIndicator();

                    if (subCategoryDataResource.status == Resource.Status.SUCCESS) {

                        SubCategoryDataModel subCategoryDataModel = subCategoryDataResource.data;
                        ArrayList<SessionModel> categorySessions = subCategoryDataModel.getCategorySessionModels();
                        // Example: after the tab's initial sessions, page 2 returns 20 sessions,
                        // so hasNext stays true and pageNumber becomes 3; an error leaves
                        // pageNumber unchanged, so the next scroll asks for the same page again.
                        this.hasNext = (categorySessions != null && categorySessions.size() >= this.pageSize);
                        pageNumber++;
                        if (categorySessions != null) {
                            sessionModels.addAll(categorySessions);
                        }
                        // The new sessions get download data and reach the screen through the
                        // reload this call performs.
                        processDownloadStatusChanges();

                    } else if (subCategoryDataResource.status == Resource.Status.ERROR) {
                        showErrorMessage(subCategoryDataResource.message, true);
                    }
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteStatusModel(FavoriteStatusModel favoriteStatusModel) {

        // Every session whose id matches is updated, including duplicates; the event is delivered
        // on the main thread.
        for (SessionModel sessionModel : sessionModels) {
            if (favoriteStatusModel.getSessionId().equals(sessionModel.getId())) {
                sessionModel.setFavorite(favoriteStatusModel.isFavorite());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumStatusEvent(PremiumStatusEvent premiumStatusEvent) {
        // Premium changes only reload the adapter with the new flag; the sessions themselves are
        // not refetched.
        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        categorySessionsRecyclerAdapter.reloadData(userInfoManager.getIsUserPremium());
    }
}
