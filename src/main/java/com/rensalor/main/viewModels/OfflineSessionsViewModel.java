/*
 * Manages sessions stored for offline use: starting downloads, deleting stored copies, marking
 * favorites, and deciding the download state shown for each session. Download progress and
 * deletions are observed straight from OfflineSessionsRepository's own LiveData. Deletion results
 * go through a MediatorLiveData whose source is swapped per request. updateDownloadDataForSession
 * decides a session's status and local file paths by checking, in order, whether a download is in
 * progress, whether a stored copy exists, and whether that copy still matches the session's
 * current fields. Stored copies that no longer match are deleted as a side effect.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.OfflineSessionsRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.services.database.SessionsDataModel;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class OfflineSessionsViewModel extends AndroidViewModel {
    private Application application;
    private OfflineSessionsRepository offlineSessionsRepository;

    /**
     * Stable channel for deletion results. Each removal swaps its source so only the latest
     * deletion is reported.
     */
    private MediatorLiveData<Resource<ResponseBody>> removeMediatorLiveData;
    private LiveData<Resource<ResponseBody>> removeLiveData;

    AudioSessionManager audioSessionManager;

    public OfflineSessionsViewModel(@NonNull Application application) {
        super(application);

        this.application = application;
        audioSessionManager = AudioSessionManager.getInstance(application.getApplicationContext(), application);

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        RetrofitAPIService retrofitAPIService = new RetrofitAPIService(retrofitAPIServiceInterface);
        offlineSessionsRepository = OfflineSessionsRepository.getInstance(application, retrofitAPIService);

        // Placeholder with no value, so the remove channel is silent until the first removal.
        removeLiveData = new MutableLiveData<>();
        removeMediatorLiveData = new MediatorLiveData<>();
        removeMediatorLiveData.addSource(removeLiveData, resource -> {
            removeMediatorLiveData.setValue(resource);
        });
    }

    public LiveData<Resource<ResponseBody>> getRemoveObservable() {
        return removeMediatorLiveData;
    }

    /**
     * Not wrapped in a mediator: observers see the repository's own list of strings for downloads
     * in progress, shared with every other holder of that repository.
     */
    public LiveData<ArrayList<String>> getSessionDownloadObservable() {
        return offlineSessionsRepository.getSessionsInProgressMutableLiveData();
    }

    public MutableLiveData<Object> getDeletedSessionsMutableLiveData() {
        return offlineSessionsRepository.getDeletedSessionsMutableLiveData();
    }

    /**
     * Starts the download in the repository. Progress is observed through
     * getSessionDownloadObservable, not through a return value.
     */
    public void downloadSession(SessionModel session) {
        offlineSessionsRepository.downloadSession(session);
    }

    public void removeSessionFromDownloadSession(SessionModel session) {
        // Detaching first stops a result from an earlier removal being forwarded after a new
        // removal starts.
        removeMediatorLiveData.removeSource(removeLiveData);
        removeLiveData = offlineSessionsRepository.deleteOfflineSession(session);
        removeMediatorLiveData.addSource(removeLiveData, responseBodyResource -> {
            removeMediatorLiveData.setValue(responseBodyResource);
        });
    }

    /**
     * Recomputes and writes a session's download state in place. The status starts at non with all
     * three paths null, and the later checks may only raise it.
     */
    public void updateDownloadDataForSession(SessionModel session) {
        SessionModel.DownloadStatus downloadStatus = SessionModel.DownloadStatus.non;
        String audio = null;
        String image = null;
        String thumbnailImage = null;

        // An active download takes precedence: the status becomes downloading and every path stays
        // null, even when an older stored copy exists.
        if (offlineSessionsRepository.isSessionInProgress(session.getId())) {
            downloadStatus = SessionModel.DownloadStatus.downloading;
        } else {

            // A null result means there is no stored copy, leaving the status at non and the paths
            // null.
            SessionsDataModel localSession = offlineSessionsRepository.findLocalOfflineSession(session.getId());
            if (localSession != null) {
                if (isSessionsIdentical(localSession, session)) {
                    audio = localSession.getAudioFilePath();
                    image = localSession.getImageFilePath();
                    thumbnailImage = localSession.getThumbnailFilePath();
                    // Paths are copied even when the audio path is null or empty, but the session
                    // counts as downloaded only with a non-empty audio path. For example, a stored
                    // copy with only image files gives status non with the image and thumbnail
                    // paths set.
                    if (audio != null && !audio.isEmpty()) {
                        downloadStatus = SessionModel.DownloadStatus.downloaded;
                    }
                } else {
                    // The stored copy is outdated, so it is dropped
                    offlineSessionsRepository.deleteLocalSession(localSession);
                }

            }
        }

        // Reached on every path, so each call overwrites the session's earlier download data,
        // including resetting it to non.
        session.updateDownloadData(downloadStatus, audio, image, thumbnailImage);
        return;
    }

    public ArrayList<SessionModel> fetchAllLocalSessions() {
        return offlineSessionsRepository.fetchAllLocalSessions();
    }

    public void updateFavoriteStatus(String id, String title, boolean status) {
        // The application context is passed so the repository can do its work without holding a
        // screen's context.
        this.offlineSessionsRepository.updateFavoriteStatus(application.getApplicationContext(), id, title, status);
    }

    /**
     * A stored copy matches only when all seven fields are equal. Each check needs the stored
     * value to be non-null, so a stored null never matches, even when the session's value is also
     * null. Such a copy is treated as outdated and deleted by updateDownloadDataForSession.
     */
    private boolean isSessionsIdentical(SessionsDataModel localSession, SessionModel session) {
        boolean id = localSession.getSessionId() != null && localSession.getSessionId().equals(session.getId());
        boolean name = localSession.getName() != null && localSession.getName().equals(session.getTitle());
        boolean description = localSession.getDescriptionString() != null && localSession.getDescriptionString().equals(session.getContent());
        boolean remoteAudioURL = localSession.getAudioRemoteUrl() != null && localSession.getAudioRemoteUrl().equals(session.getAudioUrl());
        boolean remoteAudioSourceURL = localSession.getAudioSourceRemoteUrl() != null && localSession.getAudioSourceRemoteUrl().equals(session.getAudioSourceUrl());
        boolean remoteImageURL = localSession.getImageRemoteUrl() != null && localSession.getImageRemoteUrl().equals(session.getImageUrl());
        boolean remoteThumbnailURL = localSession.getThumbnailRemoteUrl() != null && localSession.getThumbnailRemoteUrl().equals(session.getThumbnailUrl());

        // Joins the seven checks with &&, so one differing field makes the result false.
        return id && name && description && remoteAudioURL && remoteImageURL && remoteThumbnailURL && remoteAudioSourceURL;
    }
}
