/*
 * Drives the TPay subscription steps through APIService and exposes each step as LiveData of
 * Resource. Each method returns a new holder already set to loading and fills it from the service
 * callback. Verify, direct cancel and confirm cancel chain a second call, fetchProfileData, and
 * report success only after the fresh profile has been stored through UserInfoManager. Observers
 * that read the cached user after that success therefore see the refreshed profile. The other
 * steps publish their single result directly.
 */
package com.rensalor.main.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APITPayCountryItem;
import com.rensalor.main.models.data.APITPaySubscriptionsTypes;
import com.rensalor.main.models.data.APITPaySubsribeResponse;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class TPaySubscriptionRepository {
    /**
     * One shared instance; the first getInstance call fixes both collaborators, and arguments
     * passed to later calls are ignored.
     */
    private static TPaySubscriptionRepository ourInstance;
    private APIService apiService;
    private UserInfoManager userInfoManager;

    public static TPaySubscriptionRepository getInstance(APIService apiService, UserInfoManager userInfoManager) {
        if (ourInstance == null) {
            ourInstance = new TPaySubscriptionRepository(apiService, userInfoManager);
        }
        return ourInstance;
    }

    private TPaySubscriptionRepository(APIService apiService, UserInfoManager userInfoManager) {
        this.apiService = apiService;
        this.userInfoManager = userInfoManager;
    }

    /**
     * Passes token and countryCode to the service and turns the response wrapper into a plain
     * list.
     */
    public LiveData<Resource<List<APITPayCountryItem>>> fetchTpaySubscriptions(String token, String countryCode) {
        MutableLiveData<Resource<List<APITPayCountryItem>>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.fetchTPaySubscriptionsList(token, countryCode, new APIService.TPaySubscriptionTypesCallback() {
            @Override
            public void onSubscriptionsListResult(APITPaySubscriptionsTypes subscriptionsList, APIError error) {
                if (subscriptionsList != null) {
                    // A new ArrayList is built, so a response whose items are null still yields
                    // success with an empty list, not an error. For example, a body with no items
                    // gives Resource.success of an empty list.
                    List<APITPayCountryItem> subscriptionsListResult = new ArrayList<>();
                    if (subscriptionsList.getItems() != null) {
                        subscriptionsListResult.addAll(subscriptionsList.getItems());
                    }
                    data.setValue(Resource.success(subscriptionsListResult));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }


    /**
     * Success carries the whole response object; nothing is cached locally at this step.
     */
    public LiveData<Resource<APITPaySubsribeResponse>> tpaySubscribe(String token, String subId) {
        MutableLiveData<Resource<APITPaySubsribeResponse>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpaySubscribe(token, subId, new APIService.TPaySubscribeCallback() {
            @Override
            public void onTPaySubscribeResult(APITPaySubsribeResponse response, APIError error) {
                if (response != null) {
                    data.setValue(Resource.success(response));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Success needs two calls to succeed in turn: first verification, then the profile fetch. If
     * verification passes but the profile fetch fails, the holder reports the profile error, even
     * though the server accepted the code.
     */
    public LiveData<Resource<ResponseBody>> tpayVerifySubscription(String token, String code) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpayVerifySubscription(token, code, new APIService.TPayVerifySubscribeCallback() {
            @Override
            public void onTpayVerifySubscribe(ResponseBody responseBody, APIError error) {
                if (responseBody != null) {
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo userInfo, APIError error) {
                            if(userInfo != null) {
                                // The profile is cached before success is published, so an
                                // observer that reacts to success reads the new profile.
                                saveUserInfoToLocalCache(userInfo);
                                // responseBody here is the verification response captured from the
                                // outer callback; nothing from the profile call is published.
                                data.setValue(Resource.success(responseBody));
                            } else {
                                // This error is the profile callback's own parameter, which
                                // shadows the outer one of the same name.
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * A single call with no profile refresh; success only means a body came back.
     */
    public LiveData<Resource<ResponseBody>> tpayResendVerificationCode(String token) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpayResendVerificationCode(token, new APIService.TpayResendVerificationCallback() {
            @Override
            public void onResendResult(ResponseBody responseBody, APIError error) {
                if (responseBody != null) {
                    data.setValue(Resource.success(responseBody));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Uses the same chained refresh as tpayVerifySubscription: the cancel result is reported only
     * after fetchProfileData returns and the profile has been saved.
     */
    public LiveData<Resource<ResponseBody>> tpayDirectCancelSubscription() {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpayDirectCancelSubscription(new APIService.TpayDirectCancelSubscriptionCallback() {
            @Override
            public void onDirectCancelSubscriptionResult(ResponseBody responseBody, APIError error) {
                if (responseBody != null) {
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo userInfo, APIError error) {
                            if(userInfo != null) {
                                saveUserInfoToLocalCache(userInfo);
                                data.setValue(Resource.success(responseBody));
                            } else {
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Unlike the direct and confirm variants, this one does not refresh the profile; the result is
     * published straight from the cancel callback.
     */
    public LiveData<Resource<ResponseBody>> tpayCancelSubscription() {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpayCancelSubscription(new APIService.TpayCancelSubscriptionCallback() {
            @Override
            public void onCancelSubscriptionResult(ResponseBody responseBody, APIError error) {
                if (responseBody != null) {
                    data.setValue(Resource.success(responseBody));
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Confirms a cancellation with the token, then refreshes and caches the profile before
     * reporting success, like tpayDirectCancelSubscription.
     */
    public LiveData<Resource<ResponseBody>> tpayConfirmCancelSubscription(String token) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();
        data.setValue(Resource.loading(null));

        this.apiService.tpayConfirmCancelSubscription(token, new APIService.TpayConfirmCancelSubscriptionCallback() {
            @Override
            public void onConfirmCancelSubscriptionResult(ResponseBody responseBody, APIError error) {
                if (responseBody != null) {
                    apiService.fetchProfileData(new APIService.ProfileCallback() {
                        @Override
                        public void onProfileResult(APIUserInfo userInfo, APIError error) {
                            if(userInfo != null) {
                                saveUserInfoToLocalCache(userInfo);
                                data.setValue(Resource.success(responseBody));
                            } else {
                                data.setValue(Resource.error(error.getMessage(), null));
                            }
                        }
                    });
                } else {
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * The only write path to UserInfoManager in this class, used by the three chained flows.
     */
    private void saveUserInfoToLocalCache(APIUserInfo userInfo) {
        userInfoManager.setApiUserInfo(userInfo);
    }
}
