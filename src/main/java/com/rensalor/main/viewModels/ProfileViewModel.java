/*
 * Backs the profile screens: loading user info, renaming, changing password, uploading or removing
 * the picture, logging out, and listing subscription types. The constructor builds a
 * ProfileRepository on a Retrofit API service and sets up six MediatorLiveData channels, each fed
 * at first by an empty placeholder. Every action swaps its channel's source for the LiveData the
 * repository returns, removing the previous one first. Each channel therefore reports only its
 * latest request, while different channels run independently. Picture upload and picture deletion
 * share one channel, so whichever was started last is the one reported.
 */
package com.rensalor.main.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.ProfileRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

import okhttp3.ResponseBody;

public class ProfileViewModel extends AndroidViewModel {
    private Application application;

    private ProfileRepository profileRepository;

    private MediatorLiveData<Resource<ResponseBody>> logOutMediatorLiveData;
    /**
     * Kept separately from the mediator so it can be detached when a new logout starts.
     */
    private LiveData<Resource<ResponseBody>> logoutLiveData;

    private MediatorLiveData<Resource<APISubscriptionTypes>> subscriptionsMediatorLiveData;
    private LiveData<Resource<APISubscriptionTypes>> subscriptionsLiveData;

    private MediatorLiveData<Resource<APIUserInfo>> profileMediatorLiveData;
    private LiveData<Resource<APIUserInfo>> profileLiveData;

    private MediatorLiveData<Resource<APIUserInfo>> nameMediatorLiveData;
    private LiveData<Resource<APIUserInfo>> nameLiveData;

    private MediatorLiveData<Resource<ResponseBody>> passwordMediatorLiveData;
    private LiveData<Resource<ResponseBody>> passwordLiveData;

    /**
     * Shared by upload and delete: both report through getPictureDataObservable.
     */
    private MediatorLiveData<Resource<ResponseBody>> pictureMediatorLiveData;
    private LiveData<Resource<ResponseBody>> pictureLiveData;


    public ProfileViewModel(@NonNull Application application) {
        super(application);

        this.application = application;

        RetrofitAPIServiceInterface retrofitAPIServiceInterface = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
        RetrofitAPIService retrofitAPIService = new RetrofitAPIService(retrofitAPIServiceInterface);
        profileRepository = ProfileRepository.getInstance(retrofitAPIService, UserInfoManager.getInstance(application));

        // Placeholder sources have no value, so each observable stays silent until its first
        // request.
        profileLiveData = new MutableLiveData<>();
        profileMediatorLiveData = new MediatorLiveData<>();
        profileMediatorLiveData.addSource(profileLiveData, apiUserInfoResource -> {
            profileMediatorLiveData.setValue(apiUserInfoResource);
        });

        nameLiveData = new MutableLiveData<>();
        nameMediatorLiveData = new MediatorLiveData<>();
        nameMediatorLiveData.addSource(nameLiveData, apiUserInfoResource -> {
            nameMediatorLiveData.setValue(apiUserInfoResource);
        });
        passwordLiveData = new MutableLiveData<>();
        passwordMediatorLiveData = new MediatorLiveData<>();
        passwordMediatorLiveData.addSource(passwordLiveData, resource -> {
            passwordMediatorLiveData.setValue(resource);
        });
        pictureLiveData = new MutableLiveData<>();
        pictureMediatorLiveData = new MediatorLiveData<>();
        pictureMediatorLiveData.addSource(pictureLiveData, resource -> {
            pictureMediatorLiveData.setValue(resource);
        });
        logoutLiveData = new MutableLiveData<>();
        logOutMediatorLiveData = new MediatorLiveData<>();
        logOutMediatorLiveData.addSource(logoutLiveData, resource -> {
            logOutMediatorLiveData.setValue(resource);
        });

        subscriptionsLiveData = new MutableLiveData<>();
        subscriptionsMediatorLiveData = new MediatorLiveData<>();
        subscriptionsMediatorLiveData.addSource(subscriptionsLiveData, resource -> {
            subscriptionsMediatorLiveData.setValue(resource);
        });
    }

    public LiveData<Resource<ResponseBody>> getLogoutDataObservable() {
        return logOutMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getPictureDataObservable() {
        return pictureMediatorLiveData;
    }

    public LiveData<Resource<ResponseBody>> getPasswordDataObservable() {
        return passwordMediatorLiveData;
    }

    public LiveData<Resource<APIUserInfo>> getProfileDataObservable() {
        return profileMediatorLiveData;
    }

    public LiveData<Resource<APISubscriptionTypes>> getSubscriptionTypesObservable() {
        return subscriptionsMediatorLiveData;
    }

    public LiveData<Resource<APIUserInfo>> getNameDataObservable() {
        return nameMediatorLiveData;
    }

    /**
     * The cached flag goes to the repository unchanged; what a cached load returns is decided
     * there.
     */
    public void fetchUserInfo(boolean cached) {
        // Detaching first keeps an older profile load from overwriting a newer one. It also avoids
        // LiveData's exception when the repository returns a source that was already added.
        profileMediatorLiveData.removeSource(profileLiveData);
        profileLiveData = profileRepository.getUserProfileData(cached);
        profileMediatorLiveData.addSource(profileLiveData, apiUserInfoResource -> {
            profileMediatorLiveData.setValue(apiUserInfoResource);
        });
    }

    public void updateUserInfoName(String name) {
        // Uses its own channel rather than the profile channel, although both carry APIUserInfo,
        // so a rename result does not pose as a profile load.
        nameMediatorLiveData.removeSource(nameLiveData);
        nameLiveData = profileRepository.updateUserInfoName(name);
        nameMediatorLiveData.addSource(nameLiveData, apiUserInfoResource -> {
            nameMediatorLiveData.setValue(apiUserInfoResource);
        });
    }

    /**
     * Both passwords are passed unchanged; any comparison or validation happens in the repository
     * or on the server.
     */
    public void changePassword(String oldPassword, String newPassword) {
        passwordMediatorLiveData.removeSource(passwordLiveData);
        passwordLiveData = profileRepository.changePassword(oldPassword, newPassword);
        passwordMediatorLiveData.addSource(passwordLiveData, resource -> {
            passwordMediatorLiveData.setValue(resource);
        });
    }

    /**
     * Starting a delete detaches any pending upload on the shared picture channel, and an upload
     * does the same to a delete, so only the latest picture action is reported.
     */
    public void performDeletePicture() {
        pictureMediatorLiveData.removeSource(pictureLiveData);
        pictureLiveData = profileRepository.removeProfilePicture();
        pictureMediatorLiveData.addSource(pictureLiveData, resource -> {
            pictureMediatorLiveData.setValue(resource);
        });
    }

    public void performUploadPicture(String path) {
        pictureMediatorLiveData.removeSource(pictureLiveData);
        // The path is passed as given; reading the file is the repository's job.
        pictureLiveData = profileRepository.uploadProfilePicture(path);
        pictureMediatorLiveData.addSource(pictureLiveData, resource -> {
            pictureMediatorLiveData.setValue(resource);
        });
    }

    public void performLogout() {
        logOutMediatorLiveData.removeSource(logoutLiveData);
        // Passes the stored application, so logout does not depend on the calling screen's
        // context.
        logoutLiveData = profileRepository.performLogout(this.application);
        logOutMediatorLiveData.addSource(logoutLiveData, resource -> {
            logOutMediatorLiveData.setValue(resource);
        });
    }

    /**
     * The same cached-flag pattern as fetchUserInfo, on its own channel, so subscription and
     * profile loads never replace each other.
     */
    public void fetchSubscriptionTypes(boolean cached) {
        subscriptionsMediatorLiveData.removeSource(subscriptionsLiveData);
        subscriptionsLiveData = profileRepository.getSubscriptionTypes(cached);
        subscriptionsMediatorLiveData.addSource(subscriptionsLiveData, resource -> {
            subscriptionsMediatorLiveData.setValue(resource);
        });
    }


}
