package com.rensalor.main.views.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.viewModels.HomeViewModel;
import com.rensalor.main.views.adapters.SectionDetailsRecyclerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SectionDetailsActivity extends BaseActivity implements View.OnClickListener, SectionDetailsRecyclerAdapter.SectionDetailsRecyclerAdapterListener {

    // constants for intent key
    public static String HOME_SECTION_INTENT_KEY = "SECTION_KEY";


    // data extracted from intent
    private HomeSectionModel sectionModel;


    // UI views
    private ProgressBar loadingProgressBar;
    private RelativeLayout overlay;
    private RelativeLayout btn_back_container;
    private AppCompatTextView text_header_title;


    // view models
    private HomeViewModel homeViewModel;


    // recycler view related
    private RecyclerView sessionRV;
    private ArrayList<SessionModel> sessionModels;
    private SectionDetailsRecyclerAdapter recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_details);


        // setup views
        overlay = findViewById(R.id.overlay);
        btn_back_container = findViewById(R.id.btn_back_container);

        sessionRV = findViewById(R.id.recycler_view_data_list);
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.error_view);

        text_header_title = findViewById(R.id.text_header_title);


        // customize recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sessionRV.setLayoutManager(mLayoutManager);
        sessionModels = new ArrayList<SessionModel>();
        recyclerAdapter = new SectionDetailsRecyclerAdapter(this, sessionModels, this);
        sessionRV.setAdapter(recyclerAdapter);


        // register on scroll event for recyclerView
        sessionRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both effects are recomputed from the absolute scroll offset on every event, not
                // from dy, so they stay consistent after flings or jumps.
                updateUiOnScroll();
            }
        });


        // listen for clicks
        btn_back_container.setOnClickListener(this);


        // extracting data from intent
        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra sectionModel stays null: the header stays empty, nothing is
            // fetched and nothing is tracked.
            sectionModel = (HomeSectionModel) intent.getSerializableExtra(HOME_SECTION_INTENT_KEY);
        }


        // clear views state
        clearViewsSate();

        // initialize view models
        initializeViewModels();

        // populating and fetching data based on the section key
        populateAndFetchData();

        // registering event bus
        registerEventBus();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregistering event bus
        unregisterEventBus();

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * UI events implementations
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back_container:
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void clearViewsSate() {
        // Posted so the scroll runs after the RecyclerView has been laid out.
        sessionRV.post(new Runnable() {
            @Override
            public void run() {
                sessionRV.scrollToPosition(0);
            }
        });
    }


    /**
     * This method is responsible about populating and fetching data based on the section key
     */
    private void populateAndFetchData() {

        text_header_title.setText("");

        if (this.sectionModel != null) {

            String sectionId = this.sectionModel.getId();
            // A section without an id shows its title but fetches nothing. The tracking event is
            // still sent even when the id or title is null.
            if (sectionId != null) {
                // fetch data based on the section key
                this.homeViewModel.fetchSectionsSessionListData(sectionId);
            }

            String sectionTitle = this.sectionModel.getTitle();
            if (sectionTitle != null) {
                text_header_title.setText(sectionTitle);
            }

            // sending tracking event for the opening of section
            TrackingManager.getSharedInstance(this).sendOpenSectionSessionListEvent(sectionId, sectionTitle);
        }

    }

    /**
     * initializing view models
     */
    private void initializeViewModels() {
        // Must run before populateAndFetchData, which calls homeViewModel; onCreate keeps that
        // order.
        this.homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        // section sessions list observer
        this.homeViewModel.getHomeSectionSessionsListObservable().observe(this, new Observer<Resource<ArrayList<SessionModel>>>() {
            @Override
            public void onChanged(Resource<ArrayList<SessionModel>> sessionsResponseResource) {
                processSectionResponseStatusChange(sessionsResponseResource);
            }
        });
    }


    /**
     * This method will hide the loading progress indicator
     */
    private void hideProgressBar() {
        loadingProgressBar.setVisibility(View.GONE);
    }


    /**
     * Here we process and handle the sections response
     */
    private void processSectionResponseStatusChange(Resource<ArrayList<SessionModel>> sessionsResponseResource) {
        // hide error view if any
        hideErrorView(true);

        if (sessionsResponseResource != null) {
            if (sessionsResponseResource.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {

                hideProgressBar();

                if (sessionsResponseResource.status == Resource.Status.SUCCESS) {

                    // sessionModels is the same list the adapter was given, so it is refilled in
                    // place rather than replaced. On SUCCESS, data must not be null, or addAll
                    // throws.
                    sessionModels.clear();
                    sessionModels.addAll(sessionsResponseResource.data);

                    // reload data
                    reloadData();


                } else if (sessionsResponseResource.status == Resource.Status.ERROR) {
                    // show error message
                    showErrorMessage(sessionsResponseResource.message, true);
                }

            }
        }
    }


    /**
     * This method will reload data
     */
    private void reloadData() {
        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        // Items are redrawn with the current premium flag. This also runs on every
        // PremiumStatusEvent, so a change in premium status updates the visible list.
        recyclerAdapter.reloadData(userInfoManager.getIsUserPremium());
    }



    /**
     * This method will register event bus subscription if not registered yet
     */
    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, hence the check. This
        // registration is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * This method will unregister event bus subscription if registered
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * This method will handle premium status event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumStatusEvent(PremiumStatusEvent event) {
        // reload data
        reloadData();
    }


    /**
     * This method will handle the SectionDetailsRecyclerAdapterListener on item click
     */
    @Override
    public void onSectionDetailsSessionItemTapped(SessionModel sessionModel) {
        // opening the player activity
        Intent intent = new Intent(this, SessionPlayerActivity.class);
        // The session is passed under "player_session"; the player screen opens sliding up while
        // this screen holds.
        intent.putExtra("player_session", sessionModel);

        // start activity
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }




    /**
     * Updates the header styling while the list scrolls
     */
    private void updateUiOnScroll() {
        updateTopIconsAlphaValue();
        updateOverlay();
    }


    /**
     * This method will get the scroll offset ratio that will be used in scrolling
     */
    private float getScrollOffsetRatio() {

        float verticalScrollOffset = this.sessionRV.computeVerticalScrollOffset();
        float startAnimateHeight = getResources().getDimension(R.dimen._46sdp);

        // The ratio falls linearly from 1 at the top to 0 once the list has scrolled _46sdp, then
        // is clamped to 0..1. If _46sdp resolves to 100 px, an offset of 25 px gives 0.75 and an
        // offset of 150 px gives -0.5, clamped to 0.
        float ratio = (startAnimateHeight - verticalScrollOffset) / (startAnimateHeight);

        if (ratio >= 1) {
            ratio = 1;
        }

        if (ratio <= 0) {
            ratio = 0;
        }

        return ratio;
    }



    /**
     * This method will update icons alpha value based on scrolling ratio
     */
    private void updateTopIconsAlphaValue() {
        // getting the scroll offset ratio
        float offsetRatio = getScrollOffsetRatio();

        /*
         * update the back button alpha value
         */
        if (btn_back_container.getAlpha() != offsetRatio) {
            btn_back_container.setAlpha(offsetRatio);
        }


        /*
         * update the header title
         */
        if (text_header_title.getAlpha() != offsetRatio) {
            text_header_title.setAlpha(offsetRatio);
        }
    }


    /**
     * This method will move the overlay up with the scroll offset
     */
    private void updateOverlay() {
        int verticalScrollOffset = this.sessionRV.computeVerticalScrollOffset();

        float maxHeight = getResources().getDimension(R.dimen._200sdp);
        // The overlay follows the scroll one to one, e.g. an offset of 120 px gives topMargin
        // -120. Beyond _200sdp it is no longer moved and keeps the last margin that was set below
        // that limit.
        if (verticalScrollOffset < maxHeight) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.overlay.getLayoutParams();
            params.topMargin = -verticalScrollOffset;
            this.overlay.setLayoutParams(params);
        }
    }



}
