/*
 * Handles device and settings work that is not tied to one screen: sending the push token and
 * reading or changing the notification setting. The push token is sent only when it is stored, not
 * empty and not yet marked as sent, and an in-memory flag stops a second request while one is in
 * flight. The notification setting is mirrored in the user preferences: the stored value is shown
 * while the server is asked, and the server's answer or a confirmed change is written back. A
 * single shared instance is created lazily.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APINotificationStatus;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import okhttp3.ResponseBody;

public class MainRepository {

    private static MainRepository ourInstance;
    /**
     * Held only in memory and cleared in the callback whatever the result, so it blocks duplicate
     * sends during one request but does not survive the process.
     */
    private boolean isRequestInProgress;

    private APIService apiService;
    private DeviceSharedPreferenceHelper deviceSharedPreferenceHelper;
    private UserSharedPreferenceHelper userSharedPreferenceHelper;

    public static MainRepository getInstance(APIService apiService, UserSharedPreferenceHelper userSharedPreferenceHelper, DeviceSharedPreferenceHelper deviceSharedPreferenceHelper) {
        if (ourInstance == null) {
            ourInstance = new MainRepository(apiService, userSharedPreferenceHelper, deviceSharedPreferenceHelper);
        }

        return ourInstance;
    }

    private MainRepository(APIService apiService, UserSharedPreferenceHelper userSharedPreferenceHelper, DeviceSharedPreferenceHelper deviceSharedPreferenceHelper) {
        this.apiService = apiService;
        this.deviceSharedPreferenceHelper = deviceSharedPreferenceHelper;
        this.userSharedPreferenceHelper = userSharedPreferenceHelper;
    }

    /**
     * Returns without work when a request is already in flight, the token is already marked as
     * sent, or the stored token is null or empty.
     */
    public void sendDeviceFCMTokenIfNeeded() {
        if (isRequestInProgress) {
            return;
        }

        boolean isFCMTokenSentToServer = deviceSharedPreferenceHelper.isDeviceFCMTokenSentToServer();
        if (!isFCMTokenSentToServer) {
            String fcmToken = deviceSharedPreferenceHelper.getDeviceFCMToken();
            if (fcmToken != null && !fcmToken.isEmpty()) {
                isRequestInProgress = true;
                apiService.sendFCMToken(fcmToken, new APIService.FCMServiceCallback() {
                    @Override
                    public void onDeviceTokenResult(ResponseBody responseBody, APIError error) {
                        isRequestInProgress = false;
                        if (error == null) {
                            // The sent flag is set only on success, so after a failure the next
                            // call tries again with the same token.
                            deviceSharedPreferenceHelper.updateFCMTokenSentToServerFlag(true);
                        }
                    }
                });
            }
        }
    }

    public LiveData<Resource<APINotificationStatus>> fetchSettings() {
        // The locally stored value is loaded first so the loading state can carry it, letting
        // observers show a value before the server answers.
        boolean localStatus = userSharedPreferenceHelper.getNotificationSettings();
        APINotificationStatus apiNotificationStatus = new APINotificationStatus();
        apiNotificationStatus.setNotificationOn(localStatus);

        MutableLiveData<Resource<APINotificationStatus>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(apiNotificationStatus));

        apiService.fetchNotificationSettings(new APIService.NotificationSettingsCallback() {
            @Override
            public void onFetchSettingsResult(APINotificationStatus apiNotificationStatus, APIError error) {
                if (apiNotificationStatus != null) {
                    data.setValue(Resource.success(apiNotificationStatus));
                    // The server value is emitted first and then saved locally; on error nothing
                    // is saved and the error state carries no status, not the local value.
                    saveSettingsToLocalCache(apiNotificationStatus);
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }

            // The callback interface has two methods; the fetch path uses only the fetch result,
            // so this one is left empty.
            @Override
            public void onUpdateSettingsResult(APIError error) { }
        });

        return data;
    }

    /**
     * Stores only the on/off flag from the status in the user preferences.
     */
    private void saveSettingsToLocalCache(APINotificationStatus apiNotificationStatus) {
        userSharedPreferenceHelper.saveNotificationSettings(apiNotificationStatus.getNotificationOn());
    }

    /**
     * On success the emitted and saved status is built from the requested value, not read back
     * from the server, and on error the local setting is left unchanged.
     */
    public LiveData<Resource<APINotificationStatus>> submitNotificationSettings(final boolean status) {
        MutableLiveData<Resource<APINotificationStatus>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        apiService.updateNotificationSettings(status, new APIService.NotificationSettingsCallback() {
            @Override
            public void onFetchSettingsResult(APINotificationStatus apiNotificationStatus, APIError error) { }

            @Override
            public void onUpdateSettingsResult(APIError error) {
                if (error == null) {
                    APINotificationStatus apiNotificationStatus = new APINotificationStatus();
                    apiNotificationStatus.setNotificationOn(status);
                    saveSettingsToLocalCache(apiNotificationStatus);
                    data.setValue(Resource.success(apiNotificationStatus));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }
}
