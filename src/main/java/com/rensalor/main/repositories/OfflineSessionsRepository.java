/*
 * Keeps downloaded sessions for the current user in three places: files on disk, records in
 * DatabaseService keyed by the user id read from UserSharedPreferenceHelper, and an in-memory list
 * of session ids still downloading. downloadSession adds an id to that list, tells the backend,
 * then lets DownloadSessionFilesService fetch the files; on completion it stores a database record
 * if audio arrived and drops the id. Deletion removes files first and then the record, and
 * deleteOfflineSession also tells the backend and signals observers. Favorite changes go to the
 * backend first and, on success, are mirrored into the database and posted on the default
 * EventBus.
 */
package com.rensalor.main.repositories;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.FavoriteStatusModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.services.api.APIService;
import com.rensalor.main.services.database.DatabaseService;
import com.rensalor.main.services.database.SessionsDataModel;
import com.rensalor.main.services.download.DownloadSessionFilesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class OfflineSessionsRepository {

    /**
     * Single shared instance; getInstance builds it from the first Application and APIService
     * passed and ignores later arguments.
     */
    private static OfflineSessionsRepository ourInstance;

    private APIService apiService;
    private UserSharedPreferenceHelper userSharedPreferenceHelper;
    private DownloadSessionFilesService downloadSessionFilesService;
    private DatabaseService databaseService;

    /**
     * Ids of sessions whose download has started but not completed; it is held only in memory, so
     * it empties when the process ends.
     */
    private ArrayList<String> sessionsInProgress;
    /**
     * Always receives the same sessionsInProgress object, so observers get a live reference to the
     * mutable list rather than a snapshot.
     */
    private MutableLiveData<ArrayList<String>> sessionsInProgressMutableLiveData;
    /**
     * Carries no data: setValue(null) is used purely as a signal that a deletion request has
     * finished.
     */
    private MutableLiveData<Object> deletedSessionsMutableLiveData;

    public static OfflineSessionsRepository getInstance(Application application, APIService apiService) {
        if (ourInstance == null) {
            ourInstance = new OfflineSessionsRepository(application, apiService);
        }
        return ourInstance;
    }

    private OfflineSessionsRepository(Application application, APIService apiService) {
        this.apiService = apiService;
        this.downloadSessionFilesService = DownloadSessionFilesService.getInstance(application.getApplicationContext());
        this.userSharedPreferenceHelper = UserSharedPreferenceHelper.getInstance(application);
        // A new DatabaseService is built here, while the download service and preference helper
        // come from their shared getInstance methods.
        this.databaseService = new DatabaseService(application.getApplicationContext());
        this.sessionsInProgress = new ArrayList<>();
        this.sessionsInProgressMutableLiveData = new MutableLiveData<>();
        this.deletedSessionsMutableLiveData = new MutableLiveData<>();
    }

    public void updateFavoriteStatus(Context context, String sessionId, String sessionTitle, boolean isFavorite) {
        // The user id is read before the request, so the database update applies to the user
        // active at call time even if the callback arrives later.
        String userId = userSharedPreferenceHelper.getUserId();
        if (isFavorite) {
            // The like event is sent before the request and regardless of its outcome; removing a
            // favorite sends no event.
            TrackingManager.getSharedInstance(context).sendLikeSessionEvent(sessionId, sessionTitle);
            apiService.addToFavorites(sessionId, new APIService.FavoritesCallback() {
                @Override
                public void onResult(ResponseBody response, APIError error) {
                    // The local record and the EventBus notice change only when the backend
                    // reports no error; on failure the stored status is left as it was.
                    if (error == null) {
                        databaseService.updateSessionItemFavoriteStatus(userId, sessionId, true);
                        FavoriteStatusModel favoriteStatusModel = new FavoriteStatusModel(sessionId, true);
                        // Post a notification to refresh sessions
                        EventBus.getDefault().post(favoriteStatusModel);
                    }
                }
            });
        } else {
            apiService.removeFromFavorites(sessionId, new APIService.FavoritesCallback() {
                @Override
                public void onResult(ResponseBody response, APIError error) {
                    if (error == null) {
                        databaseService.updateSessionItemFavoriteStatus(userId, sessionId, false);
                        FavoriteStatusModel favoriteStatusModel = new FavoriteStatusModel(sessionId, false);
                        // Post a notification to refresh sessions
                        EventBus.getDefault().post(favoriteStatusModel);
                    }
                }
            });
        }
    }

    /*
     * Download sessions methods
     */

    public void deleteAllLocalSessions() {
        // Works only on the current user's records; with none (null list) nothing happens.
        String userId = userSharedPreferenceHelper.getUserId();
        List<SessionsDataModel> sessions = databaseService.getAllOfflineSessionsItemsForUser(userId);
        if (sessions != null) {
            for (SessionsDataModel sessionDataModel: sessions) {
                deleteLocalSession(sessionDataModel);
            }
        }
    }

    /**
     * Deletes by the paths stored in the record, not by the paths on a SessionModel.
     */
    public void deleteLocalSession(SessionsDataModel localSessionModel) {
        deleteLocalSessionFiles(
                localSessionModel.getSessionId(),
                localSessionModel.getAudioFilePath(),
                localSessionModel.getImageFilePath(),
                localSessionModel.getThumbnailFilePath()
        );
    }

    private void deleteLocalSessionFiles(String sessionId,
                                         String audioFilePath,
                                         String imageFilePath,
                                         String thumbnailFilePath) {
        // Null or empty paths are skipped, and the delete results are ignored.
        if (audioFilePath != null && !audioFilePath.isEmpty()) {
            deleteFileFromLocalStorage(audioFilePath);
        }
        if (imageFilePath != null && !imageFilePath.isEmpty()) {
            deleteFileFromLocalStorage(imageFilePath);
        }
        if (thumbnailFilePath != null && !thumbnailFilePath.isEmpty()) {
            deleteFileFromLocalStorage(thumbnailFilePath);
        }
        // The record is removed even when some file could not be deleted or was already gone.
        String userId = userSharedPreferenceHelper.getUserId();
        databaseService.deleteSessionItem(userId, sessionId);
    }

    /**
     * Local files and the record are removed before the backend call and regardless of its
     * outcome, so an error result still leaves the session deleted on the device.
     */
    public LiveData<Resource<ResponseBody>> deleteOfflineSession(SessionModel sessionModel) {
        // Delete local files
        deleteLocalSessionFiles(
                sessionModel.getId(),
                sessionModel.getLocalAudioPath(),
                sessionModel.getLocalImagePath(),
                sessionModel.getLocalThumbnailPath()
        );

        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        // Remove the session from the downloads on the backend
        apiService.removeSessionFromDownload(sessionModel.getId(), new APIService.RemoveFromDownloadListCallback() {
            @Override
            public void onRemoveResult(ResponseBody response, APIError error) {
                if (error == null) {
                    data.setValue(Resource.success(response));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
                // Fires on both success and error, after the per-call LiveData is updated.
                deletedSessionsMutableLiveData.setValue(null);
            }
        });
        return data;
    }

    public void downloadSession(SessionModel sessionModel) {
        String userId = userSharedPreferenceHelper.getUserId();
        // Update the UI with the session that is in progress
        sessionsInProgress.add(sessionModel.getId());
        sessionsInProgressMutableLiveData.setValue(sessionsInProgress);

        // Update the session status on the backend
        apiService.addSessionToDownload(sessionModel.getId(), new APIService.AddToDownloadListCallback() {
            @Override
            public void onAddResult(ResponseBody response, APIError error) {
                //nothing to do
            }
        });

        // Download all the session files to the device
        downloadSessionFilesService.performDownloadSession(userId, sessionModel, new DownloadSessionFilesService.DownloadSessionCallback() {
            @Override
            public void onDownloadCompleted(String audioFilePath, String imageFilePath, String thumbnailFilePath, APIError error) {
                // Audio decides success: with a null audio path no record is saved, while null
                // image or thumbnail paths are stored as given.
                if (audioFilePath != null) {
                    // Save the session in the local database
                    saveSessionInDatabase(sessionModel, userId, audioFilePath, imageFilePath, thumbnailFilePath);
                }
                // Update the UI
                sessionsInProgress.remove(sessionModel.getId());
                sessionsInProgressMutableLiveData.setValue(sessionsInProgress);
            }
        });
    }

    public MutableLiveData<ArrayList<String>> getSessionsInProgressMutableLiveData() {
        return sessionsInProgressMutableLiveData;
    }

    public MutableLiveData<Object> getDeletedSessionsMutableLiveData() {
        return deletedSessionsMutableLiveData;
    }

    public SessionsDataModel findLocalOfflineSession(String sessionId) {
        String userId = userSharedPreferenceHelper.getUserId();
        // Looks up by both the current user and the session id, so another user's download of the
        // same session is not found.
        return databaseService.findSessionsDataModel(userId, sessionId);
    }

    public boolean isSessionInProgress(String sessionId) {
        return (sessionsInProgress.contains(sessionId));
    }

    public ArrayList<SessionModel> fetchAllLocalSessions() {
        ArrayList<SessionModel> sessions = new ArrayList<>();
        String userId = userSharedPreferenceHelper.getUserId();
        List<SessionsDataModel> sessionsDataModels = databaseService.getAllOfflineSessionsItemsForUser(userId);
        if (sessionsDataModels != null) {
            for (SessionsDataModel sessionItem : sessionsDataModels) {
                // Status precedence is downloading, then downloaded, then non; for example a
                // stored record with an empty audio path that is not in progress gets non.
                SessionModel.DownloadStatus status = SessionModel.DownloadStatus.non;
                if (isSessionInProgress(sessionItem.getSessionId())) {
                    status = SessionModel.DownloadStatus.downloading;
                } else if (sessionItem.getAudioFilePath() != null && !sessionItem.getAudioFilePath().isEmpty()){
                    status = SessionModel.DownloadStatus.downloaded;
                }
                SessionModel sessionModel = new SessionModel(sessionItem, status);
                sessions.add(sessionModel);
            }
        }
        return sessions;
    }

    /*
     * Local database Methods
     */

    private void saveSessionInDatabase(SessionModel sessionModel,
                                       String userId,
                                       String audioFilePath,
                                       String imageFilePath,
                                       String thumbnailFilePath) {
        // get session data model
        SessionsDataModel sessionDataModel =
                new SessionsDataModel(sessionModel, userId, audioFilePath, imageFilePath, thumbnailFilePath);
        // save in the local database
        databaseService.saveSessionItem(sessionDataModel);
    }

    private boolean deleteFileFromLocalStorage(String filePath) {
        File file = new File(filePath);
        // A missing file returns false without error; otherwise the result of File.delete is
        // returned.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
