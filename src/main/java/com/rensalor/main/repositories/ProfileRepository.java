package com.rensalor.main.repositories;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.rensalor.main.LifeApp;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import java.util.List;

import okhttp3.ResponseBody;

/**
 * Profile, subscription and purchase actions. Each returns a new LiveData, and successful results
 * refresh the cache in UserInfoManager.
 */
public class ProfileRepository {

    private static ProfileRepository ourInstance;

    private APIService apiService;
    private UserInfoManager userInfoManager;

    /**
     * Only the first call's arguments are kept. Later calls return the existing instance
     * unchanged.
     */
    public static ProfileRepository getInstance(APIService apiService, UserInfoManager userInfoManager) {
        if (ourInstance == null) {
            ourInstance = new ProfileRepository(apiService, userInfoManager);
        }
        return ourInstance;
    }

    private ProfileRepository(APIService apiService, UserInfoManager userInfoManager) {
        this.apiService = apiService;
        this.userInfoManager = userInfoManager;
    }

    public LiveData<Resource<APIUserInfo>> getUserProfileData(boolean fromCache) {
        MutableLiveData<Resource<APIUserInfo>> data = new MutableLiveData<>();
        APIUserInfo localUserInfo = userInfoManager.getApiUserInfo();
        // When fromCache is true and a cached value exists, it is returned with no loading state
        // and no request. If the cache is empty, the call falls back to the network. When
        // fromCache is false, it always fetches.
        if (fromCache && localUserInfo != null) {
            data.setValue(Resource.success(localUserInfo));
        } else {
            // Add the "loading" event when the app starts fetching the data
            data.setValue(Resource.loading(null));
            apiService.fetchProfileData(new APIService.ProfileCallback() {
                @Override
                public void onProfileResult(APIUserInfo response, APIError error) {
                    // A non-null response means success. Otherwise the error's message is read, so
                    // the error must be non-null whenever the response is null.
                    if (response != null) {
                        // Save the data in the local cache
                        saveUserInfoToLocalCache(response);
                        // Update the data
                        data.setValue(Resource.success(response));
                    } else {
                        // If we got an error, we can show a message (or toast)
                        data.setValue(Resource.error(error.getMessage(), null));
                    }
                }
            });
        }
        return data;
    }

    public LiveData<Resource<APISubscriptionTypes>> getSubscriptionTypes(boolean fromCache) {
        MutableLiveData<Resource<APISubscriptionTypes>> data = new MutableLiveData<>();
        APISubscriptionTypes subscriptionTypes = userInfoManager.getSubscriptionTypes();
        // Same cache rule as the profile: only a non-null cached value is served without a
        // request.
        if (fromCache && subscriptionTypes != null) {
            data.setValue(Resource.success(subscriptionTypes));
        } else {
            // Add the "loading" event when the app starts fetching the data
            data.setValue(Resource.loading(null));
            apiService.fetchSubscriptionTypes(new APIService.SubscriptionTypesCallback() {
                @Override
                public void onFetchSubscriptionTypes(APISubscriptionTypes response, APIError error) {
                    if (response != null) {
                        // Save the data in the local cache
                        saveSubscriptionsLocalCache(response);
                        // Update the data
                        data.setValue(Resource.success(response));
                    } else {
                        // If we got an error, we can show a message (or toast)
                        data.setValue(Resource.error(error.getMessage(), null));
                    }
                }
            });
        }
        return data;
    }

    public LiveData<Resource<APIUserInfo>> updateUserInfoName(String newName) {
        MutableLiveData<Resource<APIUserInfo>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.updateUserInfoName(newName, new APIService.UserInfoCallback() {
            @Override
            public void onUpdateUserInfoResult(APIUserInfo response, APIError error) {
                if (response != null) {
                    // Save the data in the local cache
                    saveUserInfoToLocalCache(response);
                    // Update the data
                    data.setValue(Resource.success(response));
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    public LiveData<Resource<ResponseBody>> changePassword(String oldPassword, String newPassword) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.changeUserPassword(oldPassword, newPassword, new APIService.ChangePasswordCallback() {
            @Override
            public void onPasswordResult(ResponseBody response, APIError error) {
                // Success is decided by error being null, not by the response body.
                if (error == null) {
                    // Update the data
                    data.setValue(Resource.success(response));
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<Resource<ResponseBody>> removeProfilePicture() {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.removeProfilePicture(new APIService.RemoveProfilePictureCallback() {
            @Override
            public void onRemoveResult(ResponseBody response, APIError error) {
                // The cached picture is cleared only after the backend confirms the removal.
                if (error == null) {
                    removeProfilePictureFromCache();
                    // Update the data
                    data.setValue(Resource.success(response));
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    public LiveData<Resource<ResponseBody>> uploadProfilePicture(String filePath) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.uploadProfileImage(filePath, new APIService.UploadProfilePictureCallback() {
            @Override
            public void onUploadResult(ResponseBody responseBody, APIError error) {
                // The outcome is reported only after the follow-up profile fetch. On success it
                // carries the upload's response body, not the profile. If the upload succeeded but
                // the fetch fails, the caller sees an error even though the picture was stored.
                if (error == null) {
                    // Download again the profile data in order to fetch the image url and save it in the local cache
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo response, APIError error) {
                            // This error parameter shadows the upload callback's error. It refers
                            // to the profile fetch only.
                            if (response != null) {
                                // Save the data in the local cache
                                saveUserInfoToLocalCache(response);
                                // Update the data
                                data.setValue(Resource.success(responseBody));
                            } else {
                                // If we got an error, we can show a message (or toast)
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    public LiveData<Resource<ResponseBody>> performLogout(Application application) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.performLogout(new APIService.LogoutCallback() {
            @Override
            public void onLogOutResult(ResponseBody response, APIError error) {
                // Success is posted before logoutFromApp runs, so observers see it first. On error
                // the local session is kept.
                if (error == null) {
                    // If the logout succeeded, log out from the app as well
                    data.setValue(Resource.success(response));
                    logoutFromApp(application);
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    public LiveData<Resource<ResponseBody>> validatePurchases(List<Purchase> purchases) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.validatePurchases(purchases, new APIService.ValidatePurchaseCallback() {
            @Override
            public void onValidationResult(ResponseBody responseBody, APIError error) {
                // Same pattern as the upload. If validation succeeds but the profile refresh
                // fails, the result is an error, and the cache keeps the old profile.
                if (error == null) {
                    // To refresh the profile we fire the profile data fetching request.
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo response, APIError error) {
                            if (response != null) {
                                // Save the data in the local cache
                                saveUserInfoToLocalCache(response);
                                // Update the data
                                data.setValue(Resource.success(responseBody));
                            } else {
                                // If we got an error, we can show a message (or toast)
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    public LiveData<Resource<ResponseBody>> submitRedeemCoupons(String couponCodes) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));
        apiService.redeemCoupons(couponCodes, new APIService.RedeemCouponsCallback() {
            @Override
            public void onRedeemCoupons(ResponseBody responseBody, APIError error) {
                // Same pattern again. If redemption succeeds but the profile refresh fails, the
                // result is an error.
                if (error == null) {
                    // To refresh the profile we fire the profile data fetching request.
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo response, APIError error) {
                            if (response != null) {
                                // Save the data in the local cache
                                saveUserInfoToLocalCache(response);
                                // Update the data
                                data.setValue(Resource.success(responseBody));
                            } else {
                                // If we got an error, we can show a message (or toast)
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    // If we got an error, we can show a message (or toast)
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });
        return data;
    }

    /**
     * The cast requires the Application to be a LifeApp. Any other type throws ClassCastException.
     */
    private void logoutFromApp(Application application) {
        ((LifeApp) application).logoutFromApp();
    }

    /**
     * Replaces the whole cached user info with the server copy.
     */
    private void saveUserInfoToLocalCache(APIUserInfo apiUserInfo) {
        userInfoManager.setApiUserInfo(apiUserInfo);
    }

    private void saveSubscriptionsLocalCache(APISubscriptionTypes subscriptionTypes) {
        userInfoManager.setSubscriptionTypes(subscriptionTypes);
    }

    private void removeProfilePictureFromCache() {
        userInfoManager.removeProfilePicture();
    }
}
