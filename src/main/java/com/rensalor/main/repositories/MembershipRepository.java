/*
 * Runs the account flows (email login, email registration, Facebook token login, and the two
 * password-reset steps) by calling APIService and reporting each outcome through a new LiveData of
 * Resource that starts in the loading state. The three sign-in flows share one success path:
 * saveMembershipDataToLocalCache stores the token and user id through UserSharedPreferenceHelper,
 * the user info and goals in UserInfoManager, then starts AppsFlyer registration, after which a
 * tracking event is sent and only then is success published. The password flows touch no local
 * state. AppsFlyer registration needs two ids, the AppsFlyer UID read at once and an advertising
 * id fetched by GAIDAsyncTask, and sends them only for a logged-in, non-anonymous user.
 */
package com.rensalor.main.repositories;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.appsflyer.AppsFlyerLib;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.helpers.tracking.TrackingService;
import com.rensalor.main.interfaces.OnEventListener;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.services.api.APIService;
import com.rensalor.main.utils.GAIDAsyncTask;

import okhttp3.ResponseBody;

public class MembershipRepository {

    /**
     * Single shared instance, created by the first getInstance call and kept in a static field.
     */
    private static MembershipRepository ourInstance;

    private APIService apiService;
    private UserSharedPreferenceHelper userSharedPreferenceHelper;

    private UserInfoManager userInfoManager;

    /**
     * The arguments of the first call are kept; any later call's arguments are ignored, so a
     * caller cannot swap the APIService or helpers once the instance exists.
     */
    public static MembershipRepository getInstance(APIService apiService,
                                                   UserSharedPreferenceHelper userSharedPreferenceHelper,
                                                   UserInfoManager userInfoManager) {
        if (ourInstance == null) {
            ourInstance = new MembershipRepository(apiService, userSharedPreferenceHelper, userInfoManager);
        }
        return ourInstance;
    }

    private MembershipRepository(APIService apiService,
                                 UserSharedPreferenceHelper userSharedPreferenceHelper,
                                 UserInfoManager userInfoManager) {
        this.apiService = apiService;
        this.userSharedPreferenceHelper = userSharedPreferenceHelper;
        this.userInfoManager = userInfoManager;
    }

    /**
     * Returns the LiveData at once; it holds loading until the APIService callback replaces it
     * with success or error. setValue is used, so the callback must be delivered on the main
     * thread. Each call creates its own LiveData, so two logins report separately.
     */
    public LiveData<Resource<APIMembership>> performLogin(Context context, String email, String password) {
        MutableLiveData<Resource<APIMembership>> data = new MutableLiveData<>();

        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));

        apiService.performLogin(email, password, new APIService.LoginCallback() {
            @Override
            public void onLoginResult(APIMembership apiMembership, APIError error) {
                // A non-null membership is the success test; the else branch reads
                // error.getMessage(), so it needs the service to pass a non-null error whenever
                // the membership is null. Caching and tracking run before success is set, so an
                // observer reacting to success finds the token and user info already stored.
                if (apiMembership != null) {
                    // Save data to local cache
                    saveMembershipDataToLocalCache(context, apiMembership);
                    // Add login event
                    sendLoginEvent(context);
                    // Update user interface
                    data.setValue(Resource.success(apiMembership));
                } else {
                    // Update user interface
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<Resource<APIMembership>> performRegistration(Context context, String fullName, String email, String password) {
        MutableLiveData<Resource<APIMembership>> data = new MutableLiveData<>();

        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));

        // Same flow as login, except that success records a registration-complete event with the
        // email method instead of a login event.
        apiService.performRegistration(fullName, email, password, new APIService.RegistrationCallback() {
            @Override
            public void onRegisterResult(APIMembership apiMembership, APIError error) {
                if (apiMembership != null) {
                    // Save data to local cache
                    saveMembershipDataToLocalCache(context, apiMembership);
                    // Add registration complete event
                    sendRegistrationCompleteEvent(context, TrackingService.RegistrationMethod.email);
                    // Update user interface
                    data.setValue(Resource.success(apiMembership));
                } else {
                    // Update user interface
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<Resource<APIMembership>> performFacebookLogin(Context context, String token) {
        MutableLiveData<Resource<APIMembership>> data = new MutableLiveData<>();

        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));

        apiService.performFacebookLogin(token, new APIService.FacebookLoginCallback() {
            @Override
            public void onFacebookLoginResult(APIMembership apiMembership, APIError error) {
                // A Facebook sign-in is always tracked as a registration completed with the
                // facebook method, never as a login, since the code does not tell new accounts
                // from existing ones.
                if (apiMembership != null) {
                    // Save data to local cache
                    saveMembershipDataToLocalCache(context, apiMembership);
                    // Add registration complete event
                    sendRegistrationCompleteEvent(context, TrackingService.RegistrationMethod.facebook);
                    // Update user interface
                    data.setValue(Resource.success(apiMembership));
                } else {
                    // Update user interface
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<Resource<ResponseBody>> performForgetPassword(String email) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();

        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));

        apiService.performForgetPassword(email, new APIService.ForgetPasswordCallback() {
            @Override
            public void onForgetPasswordResult(ResponseBody response, APIError error) {
                // Success here is the absence of an error, not a non-null body, so a null
                // ResponseBody with no error is published as success; nothing is cached or
                // tracked.
                if (error == null) {
                    // Update user interface
                    data.setValue(Resource.success(response));
                } else {
                    // Update user interface
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    public LiveData<Resource<ResponseBody>> performResetPassword(String email, String newPassword, String code) {
        MutableLiveData<Resource<ResponseBody>> data = new MutableLiveData<>();

        // Add the "loading" event when the app starts fetching the data
        data.setValue(Resource.loading(null));

        apiService.performResetPassword(email, newPassword, code, new APIService.ResetPasswordCallback() {
            @Override
            public void onResetPasswordResult(ResponseBody response, APIError error) {
                // Uses the same error-null test as the forget-password step; email, new password
                // and code go to the service unchanged.
                if (error == null) {
                    // Update user interface
                    data.setValue(Resource.success(response));
                } else {
                    // Update user interface
                    data.setValue(Resource.error(error.getMessage(), null));
                }
            }
        });

        return data;
    }

    /**
     * Writes the sign-in result in a fixed order: session, user info, goals, then AppsFlyer
     * registration, whose final check reads login and anonymity from userInfoManager after these
     * writes.
     */
    private void saveMembershipDataToLocalCache(Context context, APIMembership apiMembership) {
        // User info may be absent; then the session is stored with a null user id while the token
        // is still saved.
        String userId = (apiMembership.getUserInfo() != null) ? apiMembership.getUserInfo().getId() : null;
        // Save the token in the shared preference
        userSharedPreferenceHelper.saveUserSession(apiMembership.getToken(), userId);
        // Save user info data
        userInfoManager.setApiUserInfo(apiMembership.getUserInfo());
        // Save app goals
        userInfoManager.setApiGoals(apiMembership.getGoals());
        // Appsflyer registration
        registerAppsflyer(context);
    }

    /*
     * User Tracking Events Methods
     */

    private void sendLoginEvent(Context context) {
        // TrackingManager is looked up from the context on each call rather than held in a field.
        TrackingManager.getSharedInstance(context).sendLoginEvent();
    }

    private void sendRegistrationCompleteEvent(Context context, TrackingService.RegistrationMethod method) {
        TrackingManager.getSharedInstance(context).sendCompleteRegistrationEvent(method);
    }

    /*
     * App flyer tracking methods
     */

    private void performAppsFlyerRegistration(String appsFLyerID, String gaid) {
        // Login and anonymity are read only after the advertising-id task completes, so they
        // reflect the state at that moment rather than at sign-in.
        boolean isUserLogged = userInfoManager.isUserLogged();
        boolean isUserAnonymous = userInfoManager.getIsAnonymous();
        // All four conditions must hold; with a missing id, an anonymous user or a logged-out user
        // nothing is sent.
        if (appsFLyerID != null && gaid != null && !isUserAnonymous && isUserLogged) {
            // The response and any error are ignored, so a failed registration is neither retried
            // nor reported.
            apiService.registerAppsflyer(appsFLyerID, gaid, new APIService.AppsFlyerCallback() {
                @Override
                public void onResult(ResponseBody response, APIError error) {
                    // no need to handle response for now
                }
            });
        }
    }

    /**
     * Public, so it can also be triggered outside the sign-in flows; each call starts a new
     * GAIDAsyncTask.
     */
    public void registerAppsflyer(Context context) {
        // The AppsFlyer UID is read synchronously and captured by the listener; only the
        // advertising id is fetched in the background.
        String appsFLyerID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        GAIDAsyncTask task = new GAIDAsyncTask(context, new OnEventListener<String>() {
            @Override
            public void onSuccess(String gaid) {
                // A null advertising id ends the attempt here without any retry.
                if (gaid != null) {
                    performAppsFlyerRegistration(appsFLyerID, gaid);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed lookup is only printed; no registration is attempted.
                e.printStackTrace();
            }
        });
        // Starts the task; the method returns before the advertising id is known.
        task.execute();
    }
}
