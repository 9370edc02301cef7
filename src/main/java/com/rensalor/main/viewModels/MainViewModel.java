/*
 * Exposes notification settings to the UI and passes FCM token sending on to the repository. The
 * constructor builds an API service on Retrofit and the preference helpers, hands them to
 * MainRepository, and links an empty placeholder source into a MediatorLiveData that the UI
 * observes. Each fetch or update swaps that source for the LiveData the repository returns.
 * Observers keep one stable object while only the newest request's results reach them.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APINotificationStatus;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.MainRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

public class MainViewModel extends AndroidViewModel {

    private MainRepository mainRepository;

    /**
     * Stable object handed to observers. It re-emits only what its current source emits, and only
     * while it has active observers.
     */
    private MediatorLiveData<Resource<APINotificationStatus>> settingsMediatorLiveData;
    /**
     * Current source. It starts as an empty MutableLiveData with no value, so nothing is emitted
     * before the first fetch or update.
     */
    private LiveData<Resource<APINotificationStatus>> settingsLiveData;

    public MainViewModel(@NonNull Application application) {
        super(application);

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        RetrofitAPIService retrofitAPIService = new RetrofitAPIService(retrofitAPIServiceInterface);

        DeviceSharedPreferenceHelper deviceSharedPreferenceHelper = DeviceSharedPreferenceHelper.getInstance(application);
        mainRepository = MainRepository.getInstance(retrofitAPIService, UserSharedPreferenceHelper.getInstance(application), deviceSharedPreferenceHelper);
        settingsLiveData = new MutableLiveData<>();

        settingsMediatorLiveData = new MediatorLiveData<>();
        settingsMediatorLiveData.addSource(settingsLiveData, apiNotificationStatusApiResponse -> {
            settingsMediatorLiveData.setValue(apiNotificationStatusApiResponse);
        });
    }

    public LiveData<Resource<APINotificationStatus>> getSettingsObservable() {
        return settingsMediatorLiveData;
    }

    public void fetchNotificationSettings() {
        // Detaching the previous request first stops a late result from it overwriting the new
        // one. It also avoids the exception LiveData throws when a source already added is added
        // again with a different observer.
        settingsMediatorLiveData.removeSource(settingsLiveData);
        settingsLiveData = mainRepository.fetchSettings();
        settingsMediatorLiveData.addSource(settingsLiveData, apiNotificationStatusApiResponse -> {
            settingsMediatorLiveData.setValue(apiNotificationStatusApiResponse);
        });
    }

    public void updateNotificationSettings(boolean enabled) {
        settingsMediatorLiveData.removeSource(settingsLiveData);
        // Updates share one channel with fetches, so observers hear only from whichever of the two
        // calls ran last.
        settingsLiveData = mainRepository.submitNotificationSettings(enabled);
        settingsMediatorLiveData.addSource(settingsLiveData, apiNotificationStatusApiResponse -> {
            settingsMediatorLiveData.setValue(apiNotificationStatusApiResponse);
        });
    }

    public void sendDeviceFCMToken(){
        mainRepository.sendDeviceFCMTokenIfNeeded();
    }

}
