/*
 * Shows the user's downloaded sessions as a paged, vertically scrolling list. Pages are requested
 * from DownloadsLibraryViewModel as the user nears the end of the list, and the results are
 * appended to sessionModels. OfflineSessionsViewModel handles downloading and removing sessions
 * and refreshing each item's download data. When a fetch ends and the list is still empty, the
 * list is filled from locally stored sessions instead. Paging is driven by shared state
 * (pageNumber, isFetching, hasNext). fetchDownloadsListData reads that state, and the response
 * handlers update it. Favorite changes arrive over EventBus while the activity lives, between its
 * onCreate and onDestroy.
 */
package com.rensalor.main.views.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.FavoriteStatusModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.viewModels.DownloadsLibraryViewModel;
import com.rensalor.main.viewModels.OfflineSessionsViewModel;
import com.rensalor.main.views.adapters.LibraryRecyclerAdapter;
import com.rensalor.main.views.custom_views.DeleteConfirmDialog;
import com.rensalor.main.views.custom_views.LoadMoreIndicatorView;
import com.rensalor.main.views.custom_views.home.SoundsEffectsView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsLibraryActivity extends BaseActivity implements View.OnClickListener, LibraryRecyclerAdapter.LibraryRecyclerAdapterListener {
    // region  ====================  Member Variables  =========================
    private RecyclerView sessionRV;
    private LibraryRecyclerAdapter libraryRecyclerAdapter;
    /**
     * This is the list handed to the adapter. This class only changes it in place, with clear and
     * addAll, and never reassigns it; it then calls reloadData so the adapter shows the change.
     */
    private ArrayList<SessionModel> sessionModels;

    private RelativeLayout btn_back_container;
    private RelativeLayout btn_sound_container;

    private SoundsEffectsView soundsEffectsView;

    /**
     * pageNumber is the next page to request and starts at 1. isFetching blocks overlapping
     * requests. hasNext turns false once a page comes back shorter than pageSize, which is 20
     * items.
     */
    private int pageNumber = 1;
    private boolean isFetching = false;
    private boolean hasNext = true;
    private int pageSize = 20;

    private DownloadsLibraryViewModel downloadsLibraryViewModel;
    private OfflineSessionsViewModel offlineSessionsViewModel;

    private ProgressBar loadingProgressBar;
    private LoadMoreIndicatorView loadMoreView;
    // endregion ===================  END Member Variables  ======================

    // region  ====================  Android Methods  =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_library);

        btn_back_container = findViewById(R.id.btn_back_container);
        btn_sound_container = findViewById(R.id.btn_sound_container);
        sessionRV = findViewById(R.id.recycler_view_data_list);

        soundsEffectsView = findViewById(R.id.soundsEffectsView);
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.error_view);

        loadMoreView = findViewById(R.id.loadMoreView);

        this.sessionRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.sessionModels = new ArrayList<>();
        this.libraryRecyclerAdapter = new LibraryRecyclerAdapter(this, this.sessionModels, this);
        this.sessionRV.setAdapter(this.libraryRecyclerAdapter);

        btn_back_container.setOnClickListener(this);
        btn_sound_container.setOnClickListener(this);

        this.pageNumber = 1;
        this.isFetching = false;
        this.hasNext = true;

        this.sessionRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalCount = manager.getItemCount();
                // Fetching starts two rows before the end. For example, with 20 items loaded and
                // the last visible position at 18, 18 + 2 >= 20 is true, so the next page is
                // requested.
                boolean isLast = manager.findLastVisibleItemPosition() + 2 >= totalCount;
                // The totalCount check keeps an empty list from triggering a request. Repeated
                // scroll callbacks are harmless because fetchDownloadsListData ignores calls while
                // a fetch is running or when no pages remain.
                if (totalCount > 0 && isLast) {
                    fetchDownloadsListData();
                }
            }
        });

        clearViewsSate();
        // The view models must be created before the first fetch, because fetchDownloadsListData
        // calls downloadsLibraryViewModel directly.
        initializeViewModels();
        fetchDownloadsListData();

        registerEventBus();

        // senk track open downloads library view event
        TrackingManager.getSharedInstance(this).sendOpenDownloadedLibraryEvent();
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber is registered twice, so registration only happens
        // when this activity is not already registered.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops favorite events from reaching a destroyed activity.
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

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back_container:
                playSoundWhenFinish();
                finish();
                break;
            case R.id.btn_sound_container:
                showSoundsEffectView();
                break;
        }
    }

    private void playSoundWhenFinish() {
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound1);
    }

    @Override
    public void onBackPressed() {
        // When the sounds panel is open, back only closes the panel. The sound is played and the
        // activity is left only when the panel is already hidden.
        if (soundsEffectsView.isSoundsEffectVisible()) {
            soundsEffectsView.hideSoundsEffectView();
        } else {
            playSoundWhenFinish();
            super.onBackPressed();
        }
    }

    // endregion ===================  END Android Methods   ======================

    // region  ====================  Implemented Listeners Methods  =========================
    @Override
    public void onLibrarySessionItemTapped(SessionModel selectedItem) {
        Intent myIntent = new Intent(this, SessionPlayerActivity.class);
        // The whole SessionModel is sent as an extra, which requires the type to be Serializable
        // or Parcelable. The "player_session" key must match the key the player reads.
        myIntent.putExtra("player_session", selectedItem);
        startActivity(myIntent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    @Override
    public void onDownloadButtonTapped(SessionModel sessionModel) {
        // The download's progress is not returned here. Any change arrives later through
        // getSessionDownloadObservable and refreshes every loaded item.
        offlineSessionsViewModel.downloadSession(sessionModel);
    }

    @Override
    public void onDeleteButtonTapped(SessionModel sessionModel) {
        showDeleteConfirmationDialog(sessionModel);
    }

    private void showDeleteConfirmationDialog(SessionModel selectedItem) {
        // The text is part 1, a space, the session title, then part 2 with no space added before
        // it. Any spacing before part 2 must therefore be inside that string resource.
        String message = getResources().getString(R.string.deleteSessionConfirmAlertMessage_part_1) + " "
                + selectedItem.getTitle()
                + getResources().getString(R.string.deleteSessionConfirmAlertMessage_part_2);
        DeleteConfirmDialog msgDialog = new DeleteConfirmDialog(this);
        msgDialog.setDialogTitle(message);
        msgDialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgDialog.dismiss();
            }
        });

        msgDialog.deleteActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first. The delete result then comes back through the remove
                // observable, which reloads the list.
                msgDialog.dismiss();
                performDeleteSession(selectedItem);
            }
        });
        msgDialog.show();
    }

    private void performDeleteSession(SessionModel selectedItem) {
        this.offlineSessionsViewModel.removeSessionFromDownloadSession(selectedItem);
    }
    // endregion ===================  END Implemented Listeners Methods  ======================

    // region ====================  Helper UI Methods  =========================
    private void clearViewsSate() {
        // Posting defers the scroll until the RecyclerView has been laid out, so the list starts
        // at the top.
        this.sessionRV.post(new Runnable() {
            @Override
            public void run() {
                sessionRV.scrollToPosition(0);
            }
        });
    }

    private void showSoundsEffectView() {
        // The button stays disabled for 1000 ms, so repeated quick taps cannot show the panel
        // again while it is opening.
        btn_sound_container.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_sound_container.setEnabled(true);
            }
        }, 1000);
        soundsEffectsView.showSoundsEffectView();
    }
    // endregion ===================  END Helper UI Methods  ======================

    // region ====================  Helper Methods  =========================
    private void fetchDownloadsListData() {
        if (isFetching || !hasNext) return;
        this.isFetching = true;
        // pageNumber is advanced only when a response succeeds, so a page that failed is requested
        // again on the next scroll.
        this.downloadsLibraryViewModel.fetchDownloadsListData(this.pageNumber, this.pageSize);
    }


    // endregion===================  END Helper Methods  ======================

    // region ====================  View Model Methods  =========================
    private void initializeViewModels() {
        this.downloadsLibraryViewModel = ViewModelProviders.of(this).get(DownloadsLibraryViewModel.class);

        this.downloadsLibraryViewModel.getDownloadsListObservable().observe(this, new Observer<Resource<List<SessionModel>>>() {
            @Override
            public void onChanged(Resource<List<SessionModel>> result) {
                processDownloadsResponseStatusChange(result);
            }
        });

        // Offline Sessions View Model
        this.offlineSessionsViewModel = ViewModelProviders.of(this).get(OfflineSessionsViewModel.class);
        // The list of strings delivered here is not read. Every change simply refreshes the
        // download data of all loaded sessions.
        this.offlineSessionsViewModel.getSessionDownloadObservable().observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> strings) {
                processDownloadStatusChanges();
            }
        });

        this.offlineSessionsViewModel.getRemoveObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> result) {
                processRemoveResultStatusChange(result);
            }
        });
    }

    private void processRemoveResultStatusChange(Resource<ResponseBody> result) {
        hideErrorView(true);
        if (result != null) {
            if (result.status == Resource.Status.LOADING) {
                loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                hideProgressBar();
                if (result.status == Resource.Status.SUCCESS) {
                    // do nothing
                } else if (result.status == Resource.Status.ERROR) {
                    showErrorMessage(result.message, true);
                }
                // After either success or error, paging restarts from page 1, so the list reflects
                // the session that was removed.
                resetAndReFetchData();
            }
        }
    }

    private void resetAndReFetchData() {
        // isFetching is cleared here as well, so the guard in fetchDownloadsListData lets this
        // fetch through.
        this.pageNumber = 1;
        this.isFetching = false;
        this.hasNext = true;
        this.fetchDownloadsListData();
    }

    private void processDownloadStatusChanges() {
        // Each loaded session's download data is updated through the view model, followed by a
        // single adapter reload rather than one per item.
        for (SessionModel item : this.sessionModels) {
            this.offlineSessionsViewModel.updateDownloadDataForSession(item);
        }
        this.libraryRecyclerAdapter.reloadData();
    }

    private void hideProgressBar() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    private void hideMoreIndicator() {
        loadMoreView.setVisibility(View.GONE);
    }

    private void processDownloadsResponseStatusChange(Resource<List<SessionModel>> result) {
        hideErrorView(true);
        if (result != null) {
            if (result.status == Resource.Status.LOADING) {
                // pageNumber is only incremented on success, so while loading it still equals the
                // page being requested. Page 1 shows the full progress bar, and later pages show
                // the load-more indicator.
                if (this.pageNumber == 1) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                } else {
                    loadMoreView.setVisibility(View.VISIBLE);
                }
            } else {
                // isFetching and both indicators are reset for SUCCESS and ERROR alike, so a
                // failed request does not block the next scroll fetch.
                this.isFetching = false;
                hideProgressBar();
                hideMoreIndicator();

                if (result.status == Resource.Status.SUCCESS) {
                    List<SessionModel> newData = result.data;
                    // A null page or one shorter than pageSize ends paging. For example, 20 items
                    // with pageSize 20 keeps hasNext true and moves to page 2, while 7 items sets
                    // it false.
                    this.hasNext = newData != null && newData.size() >= this.pageSize;
                    if (this.pageNumber == 1) {
                        // The first page replaces the list instead of appending to it, which also
                        // applies after resetAndReFetchData.
                        this.sessionModels.clear();
                    }
                    this.pageNumber = this.pageNumber + 1;
                    if (newData != null) {
                        this.sessionModels.addAll(newData);
                    }
                    processDownloadStatusChanges();
                } else if (result.status == Resource.Status.ERROR) {
                    showErrorMessage(result.message, true);
                }

                // Runs after both success and error, so a failed or empty server result still
                // falls back to the local sessions.
                fetchDataFromDataBaseIfNeeded();
            }
        }
    }

    private void fetchDataFromDataBaseIfNeeded() {
        // Only an empty list is filled from the local store. Local sessions are never mixed into a
        // list that already holds server results.
        if (sessionModels.size() <= 0) {
            ArrayList<SessionModel> offlineModels = this.offlineSessionsViewModel.fetchAllLocalSessions();
            this.sessionModels.addAll(offlineModels);
            this.libraryRecyclerAdapter.reloadData();
        }
    }
    // endregion===================  END View Model Methods  ======================

    // region ====================  Event Bus Methods  =========================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteStatusModel(FavoriteStatusModel model) {
        // Every loaded session whose id equals the event's id gets the new favorite flag. The
        // adapter is not reloaded here.
        for (SessionModel item : this.sessionModels) {
            if (model.getSessionId().equals(item.getId())) {
                item.setFavorite(model.isFavorite());
            }
        }
    }
    // endregion===================  END Event Bus Methods  ======================

}
