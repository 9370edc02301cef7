/*
 * Builds the home screen: a video header, three top buttons (more, sound effects, background
 * music), and a vertical list whose first item is a welcome block built from feelings data,
 * followed by the fetched home sections. onActivityCreated attaches observers to four view-model
 * streams, then starts the sections and feelings fetches. A feelings result with a selected
 * feeling chains into a feeling-sessions fetch, and the list is rebuilt by reloadData when
 * sections succeed, when feelings or sessions settle, and on premium-status events. Scrolling
 * fades the top buttons and slides the overlay up. EventBus registration happens in onCreateView
 * and is undone in onDestroy.
 */
package com.rensalor.main.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.BackgroundAudioManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.event_bus.PremiumStatusEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.CategoryModel;
import com.rensalor.main.models.ui.HomeFeelingSessionsModel;
import com.rensalor.main.models.ui.HomeFeelingsListModel;
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.HomeSectionWelcome;
import com.rensalor.main.models.ui.HomeSectionsModel;
import com.rensalor.main.models.ui.HomeVideoModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.viewModels.HomeViewModel;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.SectionDetailsActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.main.views.adapters.HomeRecyclerAdapter;
import com.rensalor.main.views.custom_views.home.HomeVideosView;
import com.rensalor.main.views.custom_views.home.SoundsEffectsView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener, SoundsEffectsView.SoundsEffectsViewInterface, HomeRecyclerAdapter.HomeRecyclerAdapterListener {

    /**
     * overlay is shifted up as the list scrolls; the three containers are the top buttons, whose
     * alpha follows the scroll ratio.
     */
    private RelativeLayout overlay, moreContainer, soundContainer, bgMusicContainer;
    private HomeVideosView homeVideosView;
    private SoundsEffectsView soundsEffectsView;
    private RoundedImageView image_bg_music_icon;

    private RecyclerView recycler_view_home;

    protected ProgressBar loadingProgressBar;

    /**
     * homeSectionsList keeps only the fetched sections, while adapterSectionData is the list given
     * to the adapter and refilled in place by reloadData as welcome item plus sections.
     */
    private ArrayList<Object> homeSectionsList;
    private ArrayList<Object> adapterSectionData;

    private HomeRecyclerAdapter homeRecyclerAdapter;

    /**
     * Collects feelings and feeling sessions across separate responses; loadHomeData replaces it
     * with an empty one before any fetch starts, and reloadData copies it into the adapter's first
     * item.
     */
    private HomeSectionWelcome homeSectionWelcome;
    private HomeViewModel homeViewModel;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        overlay = rootView.findViewById(R.id.overlay);

        moreContainer = rootView.findViewById(R.id.btn_more_container);
        soundContainer = rootView.findViewById(R.id.btn_sound_container);
        bgMusicContainer = rootView.findViewById(R.id.btn_bg_music_container);

        homeVideosView = rootView.findViewById(R.id.homeVideosView);
        soundsEffectsView = rootView.findViewById(R.id.soundsEffectsView);
        image_bg_music_icon = rootView.findViewById(R.id.image_bg_music_icon);

        recycler_view_home = rootView.findViewById(R.id.recycler_view_home);
        recycler_view_home.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        errorView = rootView.findViewById(R.id.error_view);

        loadingProgressBar = rootView.findViewById(R.id.progress_loading);

        moreContainer.setOnClickListener(this);
        soundContainer.setOnClickListener(this);
        bgMusicContainer.setOnClickListener(this);

        // Must follow the findViewById calls, because it uses soundsEffectsView and
        // homeVideosView.
        initializeViews();
        // The isRegistered check inside registerEventBus keeps a second onCreateView on the same
        // instance from registering twice; onDestroy unregisters.
        registerEventBus();

        // initial music button style
        updateBackgroundAudioButtonStyle();

        // Both lists exist before the adapter is built with adapterSectionData; later updates
        // clear and refill that same object rather than replacing it.
        adapterSectionData = new ArrayList<>();
        homeSectionsList = new ArrayList<>();

        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        homeRecyclerAdapter = new HomeRecyclerAdapter(context, adapterSectionData, this, userInfoManager);
        recycler_view_home.setAdapter(homeRecyclerAdapter);

        // Each scroll event recomputes alpha and overlay position from the list's total vertical
        // offset, not from dy, so the result depends only on where the list is.
        recycler_view_home.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                updateStyleWhenScroll();
            }
        });

        return rootView;
    }

    private void initializeViews() {
        soundsEffectsView.setViewInterface(this);

        initializeVideosView();
    }

    private void initializeVideosView() {
        // All three models are built, but the Ramadan one is added only when the user info says it
        // is Ramadan.
        HomeVideoModel homeVideoModel = new HomeVideoModel(context, R.raw._home);
        HomeVideoModel homeVideoModel2 = new HomeVideoModel(context, R.raw._home_2);
        HomeVideoModel ramadanVideoModel = new HomeVideoModel(context, R.raw._ramadan_video);

        ArrayList<HomeVideoModel> homeVideoModelsList = new ArrayList<>();

        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        // The Ramadan video goes first, giving a list of three videos, or two without it.
        if (userInfoManager.isRamadan()) {
            homeVideoModelsList.add(ramadanVideoModel);
        }

        homeVideoModelsList.add(homeVideoModel);
        homeVideoModelsList.add(homeVideoModel2);

        homeVideosView.populateVideosData(homeVideoModelsList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observers are attached before loadHomeData starts the fetches; they use the view
        // lifecycle, so they stop when the view is destroyed.
        initializeViewModels();

        loadHomeData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        sendScreenName();
        // The video header is resumed each time the fragment comes back to the foreground.
        homeVideosView.resumeVideo();
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterEventBus();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the three top containers have this fragment as
        // their listener.
        switch (v.getId()) {
            case R.id.btn_more_container:
                showMoreFragment();
                break;
            case R.id.btn_sound_container:
                showSoundsEffectView();
                break;
            case R.id.btn_bg_music_container:
                toggleBackgroundAudio();
                break;
        }
    }

    private void hideProgressBar() {
        // Skipped when the fragment has no activity.
        if (activity != null) {
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the sound-effects panel was visible and has just been hidden;
     * otherwise nothing changes and false is returned.
     */
    public boolean hideSoundsEffectsViewIfVisible() {

        boolean soundsEffectVisible = soundsEffectsView.isSoundsEffectVisible();
        if (soundsEffectVisible) {
            soundsEffectsView.hideSoundsEffectView();
        }

        return soundsEffectVisible;
    }

    private void showSoundsEffectView() {

        // The button stays disabled for 1000 ms, so a second tap within that second cannot call
        // showSoundsEffectView again.
        soundContainer.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundContainer.setEnabled(true);
            }
        }, 1000);

        soundsEffectsView.showSoundsEffectView();
    }

    /**
     * Casts the host to MainActivity, so this and the two animation callbacks below require that
     * host.
     */
    private void showMoreFragment() {
        ((MainActivity) activity).showMoreFragment();
    }

    /**
     * Called by SoundsEffectsView through the interface set in initializeViews, so the tab bar
     * animates together with the panel.
     */
    @Override
    public void startSoundsViewCloseAnimation() {
        ((MainActivity) activity).animateTabBarWhenClose();
    }

    @Override
    public void startSoundsViewLoadAnimation() {
        ((MainActivity) activity).animateTabBarWhenLoad();
    }

    private void initializeViewModels() {

        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        homeViewModel.getHomeSectionDataObservable().observe(getViewLifecycleOwner(), new Observer<Resource<HomeSectionsModel>>() {
            @Override
            public void onChanged(Resource<HomeSectionsModel> resource) {
                processHomeDataChange(resource);
            }
        });

        homeViewModel.getFeelingsListDataObservable().observe(getViewLifecycleOwner(), new Observer<Resource<HomeFeelingsListModel>>() {
            @Override
            public void onChanged(Resource<HomeFeelingsListModel> resource) {
                processFeelingsDataChange(resource);
            }
        });

        homeViewModel.getFeelingSessionsListDataObservable().observe(getViewLifecycleOwner(), new Observer<Resource<HomeFeelingSessionsModel>>() {
            @Override
            public void onChanged(Resource<HomeFeelingSessionsModel> resource) {
                processFeelingSessionDataChange(resource);
            }
        });

        homeViewModel.getUpdateFeelingsObservable().observe(getViewLifecycleOwner(), new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> resource) {
                processUpdateFeelings(resource);
            }
        });
    }

    /**
     * Any settled result, success or error, triggers a new feelings fetch, so the shown selection
     * is reloaded after each change request.
     */
    private void processUpdateFeelings(Resource<ResponseBody> resource) {
        // Kept before the null check so even a null resource clears an earlier feelings-related
        // message.
        hideErrorViewUnlessSectionsFailed();
        if (resource != null) {
            if (resource.status != Resource.Status.LOADING) {

                homeViewModel.fetchFeelingsListData(true);
            }
        }
    }

    /**
     * On a non-loading result data may be null; populateFeelingSessionsData then keeps the
     * previous sessions but still rebuilds the list.
     */
    private void processFeelingSessionDataChange(Resource<HomeFeelingSessionsModel> resource) {
        hideErrorViewUnlessSectionsFailed();
        if (resource != null) {
            if (resource.status == Resource.Status.LOADING) {
                // The progress bar is shared by the sections, feelings and sessions streams; any
                // non-loading result from one of them hides it.
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();
                populateFeelingSessionsData(resource.data);
            }
        }
    }

    private void processFeelingsDataChange(Resource<HomeFeelingsListModel> resource) {

        hideErrorViewUnlessSectionsFailed();
        if (resource != null) {
            if (resource.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();
                populateFeelingsData(resource.data);
            }
        }
    }

    /**
     * The feelings requests clear an earlier message, but not the sections' error, which stays
     * until the sections are fetched again.
     */
    private void hideErrorViewUnlessSectionsFailed() {
        Resource<HomeSectionsModel> sections = homeViewModel.getHomeSectionDataObservable().getValue();
        if (sections == null || sections.status != Resource.Status.ERROR) {
            hideErrorView(true);
        }
    }

    /**
     * Unlike the feelings streams, this clears the error view unconditionally, so a new sections
     * fetch removes the sections error; only ERROR shows a message and only SUCCESS populates.
     */
    private void processHomeDataChange(Resource<HomeSectionsModel> resource) {
        hideErrorView(true);
        if (resource != null) {
            if (resource.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();
                if (resource.status == Resource.Status.SUCCESS) {
                    populateHomeSectionsData(resource.data);
                } else if (resource.status == Resource.Status.ERROR) {
                    showErrorMessage(resource.message, true);
                }
            }
        }
    }

    /**
     * With selected feelings the list waits for the sessions fetch, whose result reloads it; with
     * none, or with no model at all, the list is rebuilt at once.
     */
    private void populateFeelingsData(HomeFeelingsListModel homeFeelingsListModel) {

        if (homeFeelingsListModel != null) {

            homeSectionWelcome.setFeelingModels(homeFeelingsListModel.getFeelingModels());

            if (homeFeelingsListModel.hasSelectedFeelings()) {
                homeViewModel.fetchFeelingSessionsData(true);
            } else {
                reloadData();
            }
        } else {
            reloadData();
        }
    }

    /**
     * A null model leaves the previous sessions in place; the list is rebuilt either way.
     */
    private void populateFeelingSessionsData(HomeFeelingSessionsModel homeFeelingSessionsModel) {

        if (homeFeelingSessionsModel != null) {
            homeSectionWelcome.setFeelingSessionsModel(homeFeelingSessionsModel);
        }

        reloadData();
    }

    /**
     * Called only on SUCCESS, so resource.data is used without a null check; null section models
     * leave the list with just the welcome item.
     */
    private void populateHomeSectionsData(HomeSectionsModel homeSectionsModel) {

        homeSectionsList.clear();

        if (homeSectionsModel.getSectionsModels() != null) {
            homeSectionsList.addAll(homeSectionsModel.getSectionsModels());
        }

        reloadData();
    }

    /**
     * A new welcome object copies the current feelings and sessions each time; the welcome item is
     * always at index 0, so three sections give four adapter items.
     */
    private void reloadData() {
        HomeSectionWelcome newHomeSectionWelcome = new HomeSectionWelcome(
                homeSectionWelcome.getFeelingModels(), homeSectionWelcome.getFeelingSessionsModel());

        adapterSectionData.clear();
        adapterSectionData.add(newHomeSectionWelcome);
        adapterSectionData.addAll(homeSectionsList);

        homeRecyclerAdapter.reloadData();
    }

    private void loadHomeData() {

        // Reset to empty before fetching, so feelings or sessions from a previous load are not
        // shown.
        homeSectionWelcome = new HomeSectionWelcome(null, null);

        homeViewModel.fetchHomeSectionsData();
        homeViewModel.fetchFeelingsListData(true);
    }

    /**
     * Delivered on the main thread; the data is unchanged, the list is only rebuilt so the adapter
     * redraws its items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumStatusEvent(PremiumStatusEvent premiumStatusEvent) {
        reloadData();
    }

    private void updateBackgroundAudioButtonStyle() {
        // The icon mirrors the audio manager's playing state rather than a flag kept here.
        if (BackgroundAudioManager.getInstance(context).isMainBackgroundAudioPlaying()) {
            image_bg_music_icon.setImageResource(R.drawable.music_on);
        } else {
            image_bg_music_icon.setImageResource(R.drawable.music_off);
        }
    }

    private void toggleBackgroundAudio() {

        BackgroundAudioManager backgroundAudioManager = BackgroundAudioManager.getInstance(context);

        // The muted flag is set together with stopping or starting, so the flag matches what the
        // user chose.
        if (backgroundAudioManager.isMainBackgroundAudioPlaying()) {
            backgroundAudioManager.setBackgroundAudioMuted(true);
            backgroundAudioManager.stopMainBackgroundAudio();
        } else {
            backgroundAudioManager.setBackgroundAudioMuted(false);
            backgroundAudioManager.startMainBackgroundAudio();
        }

        // The icon is refreshed from the manager after the change instead of being assumed.
        updateBackgroundAudioButtonStyle();
    }

    @Override
    public void onSessionItemTapped(SessionModel sessionModel) {
        // The session is passed under the "player_session" key; the player slides in from the
        // bottom.
        Intent sessionDetailsIntent = new Intent(context, SessionPlayerActivity.class);
        sessionDetailsIntent.putExtra("player_session", sessionModel);
        startActivity(sessionDetailsIntent);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    @Override
    public void onSectionTapped(HomeSectionModel homeSectionModel) {

        // A category id that CategoryIds recognises switches MainActivity to that tab; an unknown
        // or missing id opens the section details screen, and a null section is ignored.
        if (homeSectionModel != null) {
            String categoryId = homeSectionModel.getCategoryId();

            if (categoryId != null) {

                CategoryModel.CategoryIds categoryIds = CategoryModel.CategoryIds.fromValue(categoryId);

                if (categoryIds != null) {
                    ((MainActivity) activity).showCategoryTab(categoryIds.getValue());
                } else {
                    openSectionDetails(homeSectionModel);
                }
            } else {
                openSectionDetails(homeSectionModel);
            }
        }
    }

    private void openSectionDetails(HomeSectionModel homeSectionModel) {
        Intent intent = new Intent(context, SectionDetailsActivity.class);
        intent.putExtra(SectionDetailsActivity.HOME_SECTION_INTENT_KEY, homeSectionModel);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    @Override
    public void updateSelectedFeelings(String feelingId) {

        // Builds a one-element list, or an empty one when the feeling is deselected with null.
        ArrayList<String> selectionIds = new ArrayList<>();
        if (feelingId != null) {
            selectionIds.add(feelingId);
        }

        // On deselection the sessions are cleared and the list rebuilt at once, before the view
        // model is told.
        if (feelingId == null) {
            homeSectionWelcome.setFeelingSessionsModel(null);
            reloadData();
        }

        // The view model's update result reaches processUpdateFeelings, which refetches the
        // feelings list.
        homeViewModel.changeSelectedFeeling(selectionIds);
    }

    private void updateStyleWhenScroll() {
        updateTopIconsAlphaValue();
        updateOverlay();
    }

    /**
     * ratio = (max − offset) / max, clamped to [0, 1]; with max 400 px and an offset of 100 px it
     * is 0.75, and any offset of max or more gives 0.
     */
    private float getScrollOffsetRatio() {
        float scrollOffset = recycler_view_home.computeVerticalScrollOffset();
        float max = context.getResources().getDimension(R.dimen._244sdp);

        float ratio = (max - scrollOffset) / max;

        Log.d("Dev scrol", scrollOffset + "|" + max);

        if (ratio >= 1) {
            ratio = 1;
        }

        if (ratio <= 0) {
            ratio = 0;
        }

        return ratio;
    }

    private void updateTopIconsAlphaValue() {
        float ratio = getScrollOffsetRatio();

        // Each button's alpha is written only when it differs, avoiding redundant view updates on
        // every scroll event.
        if (bgMusicContainer.getAlpha() != ratio) {
            bgMusicContainer.setAlpha(ratio);
        }

        if (soundContainer.getAlpha() != ratio) {
            soundContainer.setAlpha(ratio);
        }

        if (moreContainer.getAlpha() != ratio) {
            moreContainer.setAlpha(ratio);
        }
    }

    private void updateOverlay() {
        int verticalScrollOffset = recycler_view_home.computeVerticalScrollOffset();

        // Below the _420sdp threshold the overlay's top margin equals minus the offset, so an
        // offset of 100 px gives −100 and it moves with the content; past the threshold the last
        // margin set stays.
        if (verticalScrollOffset < context.getResources().getDimension(R.dimen._420sdp)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
            layoutParams.topMargin = -verticalScrollOffset;

            overlay.setLayoutParams(layoutParams);
        }
    }

    private void sendScreenName() {
    }

}
