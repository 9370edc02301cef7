/*
 * Carries out the app's APIService operations over a Retrofit interface and reports each result to
 * a callback. Each method first wraps its arguments in a body request object where one is needed.
 * It then asks the injected RetrofitAPIServiceInterface for a Call and enqueues it. When the
 * request ends, one of two anonymous Callback overrides turns the outcome into a (value, error)
 * pair: the converted body on an HTTP 2xx, an APIError from APIErrorUtils.parseError on any other
 * status, or an APIError holding the exception message when no usable response arrived. The
 * injected interface is the only shared state, and no method depends on another having run first,
 * so requests may overlap and each reports only to its own callback.
 */
package com.rensalor.main.services.api.retrofit;

import com.android.billingclient.api.Purchase;
import com.rensalor.main.models.data.APICategory;
import com.rensalor.main.models.data.APIDownloadsList;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.data.APIFeelingSessions;
import com.rensalor.main.models.data.APIFeelingsList;
import com.rensalor.main.models.data.APIGoalsData;
import com.rensalor.main.models.data.APIHomeSections;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.data.APINotificationStatus;
import com.rensalor.main.models.data.APISectionSessionsList;
import com.rensalor.main.models.data.APISessionInfo;
import com.rensalor.main.models.data.APISubCategory;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APITPaySubscriptionsTypes;
import com.rensalor.main.models.data.APITPaySubsribeResponse;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.data.body_requests.APIAppsFlyerBodyRequest;
import com.rensalor.main.models.data.body_requests.APIChangePasswordBodyRequest;
import com.rensalor.main.models.data.body_requests.APIFBLoginBodyRequest;
import com.rensalor.main.models.data.body_requests.APIFCMBodyRequest;
import com.rensalor.main.models.data.body_requests.APIFavoriteBodyRequest;
import com.rensalor.main.models.data.body_requests.APIFeelingBodyRequest;
import com.rensalor.main.models.data.body_requests.APIForgetPasswordBodyRequest;
import com.rensalor.main.models.data.body_requests.APILoginBodyRequest;
import com.rensalor.main.models.data.body_requests.APINotificationSettingsBodyRequest;
import com.rensalor.main.models.data.body_requests.APIRateSessionBodyRequest;
import com.rensalor.main.models.data.body_requests.APIRedeemCouponsBodyRequest;
import com.rensalor.main.models.data.body_requests.APIRegisterBodyRequest;
import com.rensalor.main.models.data.body_requests.APIResetPasswordBodyRequest;
import com.rensalor.main.models.data.body_requests.APISelectedGoalsBodyRequest;
import com.rensalor.main.models.data.body_requests.APISubscriptionValidationBodyRequest;
import com.rensalor.main.models.data.body_requests.APITpayCancelSubscriptionConfirmationRequest;
import com.rensalor.main.models.data.body_requests.APITpayResendCodeRequest;
import com.rensalor.main.models.data.body_requests.APITpaySubscribeRequest;
import com.rensalor.main.models.data.body_requests.APITpayVerifySubscriptionRequest;
import com.rensalor.main.models.data.body_requests.APITrackSessionEndBodyRequest;
import com.rensalor.main.models.data.body_requests.APIUpdateUserInfoBodyRequest;
import com.rensalor.main.services.api.APIService;
import com.rensalor.main.utils.APIErrorUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maps each APIService operation to exactly one Retrofit call, so callers never handle Retrofit
 * types such as Response or Throwable. Every error path builds an APIError, so callers only need
 * to check for a non-null error. On success the error is null and the value is whatever the
 * converter produced, which can itself be null.
 */
public class RetrofitAPIService implements APIService {

    /**
     * The Retrofit-generated interface that every method calls, set once by the constructor. It is
     * the only state the class holds. Nothing checks it for null, so a null given to the
     * constructor shows up as a NullPointerException on the first API call rather than at
     * construction.
     */
    RetrofitAPIServiceInterface retrofitAPIServiceInterface;

    /**
     * The interface arrives already built, so the base URL, converters, headers and timeouts are
     * all fixed wherever the Retrofit instance was made, not here. Any object implementing the
     * interface can be passed in, including one that never touches the network.
     */
    public RetrofitAPIService(RetrofitAPIServiceInterface retrofitAPIServiceInterface) {
        this.retrofitAPIServiceInterface = retrofitAPIServiceInterface;
    }

    /**
     * Wraps the email and password in a body request and reports the membership returned by the
     * server.
     */
    @Override
    public void performLogin(String email, String password, final LoginCallback loginCallback) {
        // The credentials travel in the request body object, not as separate call arguments. The
        // converter configured on the Retrofit instance decides how that object is serialized.
        APILoginBodyRequest bodyReq = new APILoginBodyRequest(email, password);

        // Creating the Call sends nothing yet; the request starts only when enqueue runs below. A
        // Retrofit Call can run once, so every login attempt builds a fresh one.
        Call<APIMembership> call = retrofitAPIServiceInterface.performLogin(bodyReq);

        // enqueue returns at once, and the result arrives later through one of the two overrides,
        // so performLogin returns before the server answers. Two quick calls start two independent
        // requests, and each reports to the callback passed with it.
        call.enqueue(new Callback<APIMembership>() {
            @Override
            public void onResponse(Call<APIMembership> call, Response<APIMembership> response) {
                // isSuccessful is true for status codes 200 through 299. For a 204 or 205 reply
                // Retrofit skips the converter and body() is null, so onLoginResult can receive
                // (null, null) and must handle a missing membership that comes with no error.
                if (response.isSuccessful()) {
                    loginCallback.onLoginResult(response.body(), null);
                } else {
                    // Every non-2xx status lands here, for example a 401 or a 500. The whole
                    // Response is handed to APIErrorUtils.parseError, so the caller gets an
                    // APIError instead of a bare status code.
                    APIError error = APIErrorUtils.parseError(response);
                    loginCallback.onLoginResult(null, error);
                }
            }

            // onFailure runs when no usable HTTP response exists, such as no connection, a
            // timeout, a cancelled call, or a 2xx body the converter could not parse. Without this
            // override those cases would never reach the caller, and its UI could wait forever.
            @Override
            public void onFailure(Call<APIMembership> call, Throwable t) {
                // Only the throwable's message is kept; its type and stack trace are dropped, so
                // the caller cannot tell a timeout from a parse failure. getMessage can return
                // null, and that null is passed to APIError as is.
                APIError error = new APIError(t.getMessage());
                loginCallback.onLoginResult(null, error);
            }
        });
    }

    /**
     * Follows the same enqueue-and-split flow as performLogin, with a body of name, email and
     * password. A success is converted to the same APIMembership type as a login, so both results
     * can be handled the same way.
     */
    @Override
    public void performRegistration(String name, String email, String password, final RegistrationCallback registrationCallback) {
        // No input checks happen here: an empty name or a malformed email is sent unchanged. Any
        // rejection comes back through onRegisterResult as an APIError parsed from the server's
        // non-2xx reply.
        APIRegisterBodyRequest bodyReq = new APIRegisterBodyRequest(name, email, password);

        Call<APIMembership> call = retrofitAPIServiceInterface.performRegistration(bodyReq);
        call.enqueue(new Callback<APIMembership>() {
            @Override
            public void onResponse(Call<APIMembership> call, Response<APIMembership> response) {
                if (response.isSuccessful()) {
                    registrationCallback.onRegisterResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    registrationCallback.onRegisterResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIMembership> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                registrationCallback.onRegisterResult(null, error);
            }
        });
    }

    /**
     * Trades an access token supplied by the caller for an APIMembership from this server. The
     * token is only forwarded inside the body; the server decides whether it is valid, and a
     * rejected token arrives as the error half of onFacebookLoginResult.
     */
    @Override
    public void performFacebookLogin(String accessToken, final FacebookLoginCallback facebookLoginCallback) {

        APIFBLoginBodyRequest bodyReq = new APIFBLoginBodyRequest(accessToken);

        Call<APIMembership> call = retrofitAPIServiceInterface.performFacebookLogin(bodyReq);

        call.enqueue(new Callback<APIMembership>() {
            @Override
            public void onResponse(Call<APIMembership> call, Response<APIMembership> response) {
                if (response.isSuccessful()) {
                    facebookLoginCallback.onFacebookLoginResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    facebookLoginCallback.onFacebookLoginResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIMembership> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                facebookLoginCallback.onFacebookLoginResult(null, error);
            }
        });
    }

    /**
     * Asks the server to start a password reset for the given email. A success passes the raw
     * ResponseBody rather than a parsed model, so any message in it must be read by the callback.
     * performResetPassword later takes the same email plus a code, but nothing here enforces
     * calling this method first.
     */
    @Override
    public void performForgetPassword(String email, final ForgetPasswordCallback forgetPasswordCallback) {

        // The email is the only field sent. An address the server rejects comes back as a non-2xx
        // reply parsed into an APIError, not as a transport failure.
        APIForgetPasswordBodyRequest bodyReq = new APIForgetPasswordBodyRequest(email);

        Call<ResponseBody> call = retrofitAPIServiceInterface.performForgetPassword(bodyReq);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    forgetPasswordCallback.onForgetPasswordResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    forgetPasswordCallback.onForgetPasswordResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                forgetPasswordCallback.onForgetPasswordResult(null, error);
            }
        });
    }

    /**
     * Sends the email the code went to, the new password and the code as entered.
     */
    @Override
    public void performResetPassword(String email, String password, String code, final ResetPasswordCallback resetPasswordCallback) {
        // The body constructor takes email, then password, then code, and all three are Strings.
        // Swapping two arguments would still compile and would, for example, send the code in
        // place of the new password.
        APIResetPasswordBodyRequest bodyReq = new APIResetPasswordBodyRequest(email, password, code);

        Call<ResponseBody> call = retrofitAPIServiceInterface.performResetPassword(bodyReq);
        // A code the server refuses still counts as a completed HTTP exchange, so it comes through
        // onResponse and the parseError branch, not through onFailure.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    resetPasswordCallback.onResetPasswordResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    resetPasswordCallback.onResetPasswordResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                resetPasswordCallback.onResetPasswordResult(null, error);
            }
        });
    }

    /**
     * The interface call takes no arguments, so the request carries nothing from this method. The
     * converted APIGoalsData goes to onGoalsResult unchanged.
     */
    @Override
    public void fetchGoalsData(final GoalsCallback goalsCallback) {
        Call<APIGoalsData> call = retrofitAPIServiceInterface.fetchGoalsData();
        call.enqueue(new Callback<APIGoalsData>() {
            @Override
            public void onResponse(Call<APIGoalsData> call, Response<APIGoalsData> response) {
                if (response.isSuccessful()) {
                    goalsCallback.onGoalsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    goalsCallback.onGoalsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIGoalsData> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                goalsCallback.onGoalsResult(null, error);
            }
        });
    }

    /**
     * Unlike most methods here, the caller builds the body request itself, and it is passed on
     * untouched. Its contents and any validation are therefore the caller's job. A success hands
     * back the raw ResponseBody.
     */
    @Override
    public void submitSelectedGoals(APISelectedGoalsBodyRequest selectedGoalsBodyRequest, final SubmitSelectedGoalsCallback goalsCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.submitSelectedGoals(selectedGoalsBodyRequest);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    goalsCallback.onSubmissionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    goalsCallback.onSubmissionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                goalsCallback.onSubmissionResult(null, error);
            }
        });
    }

    /**
     * Fetches one page of a category's data; both the page number and the page size come from the
     * caller, and no defaults or bounds are applied here.
     */
    @Override
    public void fetchCategoryData(String categoryId, int page, int limit, final CategoryDataCallback categoryDataCallback) {

        // The call passes limit before page, the reverse of this method's own parameter order.
        // Both are ints, so a swap here would compile silently; with page 2 and limit 20, the
        // interface receives (categoryId, 20, 2).
        Call<APICategory> call = retrofitAPIServiceInterface.fetchCategoryData(categoryId, limit, page);
        call.enqueue(new Callback<APICategory>() {
            @Override
            public void onResponse(Call<APICategory> call, Response<APICategory> response) {
                if (response.isSuccessful()) {
                    categoryDataCallback.onCategoryDataResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    categoryDataCallback.onCategoryDataResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APICategory> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                categoryDataCallback.onCategoryDataResult(null, error);
            }
        });
    }

    /**
     * Fetches a page of sessions for one subcategory. It follows the same paging and reporting
     * pattern as fetchCategoryData, with the result converted to APISubCategory.
     */
    @Override
    public void fetchSubCategorySessions(String subCategoryId, int page, int limit, final SubCategorySessionsCallback subCategorySessionsCallback) {

        // As in fetchCategoryData, limit goes before page, so the two int arguments appear in
        // reverse order from the method's parameters. Note that the interface method name here is
        // fetchSubCategorySession, singular.
        Call<APISubCategory> call = retrofitAPIServiceInterface.fetchSubCategorySession(subCategoryId, limit, page);
        call.enqueue(new Callback<APISubCategory>() {
            @Override
            public void onResponse(Call<APISubCategory> call, Response<APISubCategory> response) {
                if (response.isSuccessful()) {
                    subCategorySessionsCallback.onSubCategoryDataResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    subCategorySessionsCallback.onSubCategoryDataResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APISubCategory> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                subCategorySessionsCallback.onSubCategoryDataResult(null, error);
            }
        });
    }

    /**
     * Fetches one page of the downloads list. The call carries no category or session id, only the
     * paging values.
     */
    @Override
    public void fetchDownloadsList(int page, int limit, final DownloadsListCallback downloadsListCallback) {

        // Same reversed order again: limit first, then page. Calling fetchDownloadsList(1, 50, cb)
        // reaches the interface as (50, 1).
        Call<APIDownloadsList> call = retrofitAPIServiceInterface.fetchDownloadsList(limit, page);
        call.enqueue(new Callback<APIDownloadsList>() {
            @Override
            public void onResponse(Call<APIDownloadsList> call, Response<APIDownloadsList> response) {
                if (response.isSuccessful()) {
                    downloadsListCallback.onDownloadListResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    downloadsListCallback.onDownloadListResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIDownloadsList> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                downloadsListCallback.onDownloadListResult(null, error);
            }
        });
    }

    /**
     * The session id goes straight to the interface call with no body object. addToFavorites, by
     * contrast, wraps its id in APIFavoriteBodyRequest.
     */
    @Override
    public void addSessionToDownload(String sessionId, final AddToDownloadListCallback addToDownloadListCallback) {

        // Nothing here tracks which sessions were added, so adding the same id twice sends two
        // requests. How the server treats the repeat is reported back through onAddResult.
        Call<ResponseBody> call = retrofitAPIServiceInterface.addSessionToDownload(sessionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    addToDownloadListCallback.onAddResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    addToDownloadListCallback.onAddResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                addToDownloadListCallback.onAddResult(null, error);
            }
        });
    }

    /**
     * Mirrors addSessionToDownload: the id is passed directly, and the raw ResponseBody or an
     * APIError goes to onRemoveResult.
     */
    @Override
    public void removeSessionFromDownload(String sessionId, final RemoveFromDownloadListCallback removeFromDownloadListCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.removeSessionFromDownload(sessionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    removeFromDownloadListCallback.onRemoveResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    removeFromDownloadListCallback.onRemoveResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                removeFromDownloadListCallback.onRemoveResult(null, error);
            }
        });
    }

    /**
     * Sends the session id inside an APIFavoriteBodyRequest and reports through the single
     * onResult method of FavoritesCallback.
     */
    @Override
    public void addToFavorites(String sessionId, final FavoritesCallback favoritesCallback) {

        // removeFromFavorites builds the identical body type from the same id. Only the interface
        // method chosen tells the two requests apart.
        APIFavoriteBodyRequest bodyReq = new APIFavoriteBodyRequest(sessionId);
        Call<ResponseBody> call = retrofitAPIServiceInterface.addToFavorites(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    favoritesCallback.onResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    favoritesCallback.onResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                favoritesCallback.onResult(null, error);
            }
        });
    }

    /**
     * Reports through the same FavoritesCallback.onResult as addToFavorites, so the callback alone
     * cannot tell which operation finished. A caller that fires both at once needs a separate
     * callback instance for each to tell the results apart.
     */
    @Override
    public void removeFromFavorites(String sessionId, final FavoritesCallback favoritesCallback) {

        APIFavoriteBodyRequest bodyReq = new APIFavoriteBodyRequest(sessionId);

        Call<ResponseBody> call = retrofitAPIServiceInterface.removeFromFavorites(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    favoritesCallback.onResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    favoritesCallback.onResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                favoritesCallback.onResult(null, error);
            }
        });
    }

    /**
     * Sends the device's Firebase Cloud Messaging token through the interface method
     * sendDeviceFCMToken. A failed send is only reported; nothing here retries, so resending is up
     * to the caller.
     */
    @Override
    public void sendFCMToken(String token, final FCMServiceCallback fcmServiceCallback) {
        APIFCMBodyRequest bodyReq = new APIFCMBodyRequest(token);

        Call<ResponseBody> call = retrofitAPIServiceInterface.sendDeviceFCMToken(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    fcmServiceCallback.onDeviceTokenResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    fcmServiceCallback.onDeviceTokenResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                fcmServiceCallback.onDeviceTokenResult(null, error);
            }
        });
    }

    /**
     * Reads the current notification setting and reports it through onFetchSettingsResult. That is
     * a different method of the same NotificationSettingsCallback type that
     * updateNotificationSettings reports to, so one callback object can serve both.
     */
    @Override
    public void fetchNotificationSettings(final NotificationSettingsCallback notificationSettingsCallback) {

        Call<APINotificationStatus> call = retrofitAPIServiceInterface.fetchNotificationSettings();
        call.enqueue(new Callback<APINotificationStatus>() {
            @Override
            public void onResponse(Call<APINotificationStatus> call, Response<APINotificationStatus> response) {
                if (response.isSuccessful()) {
                    notificationSettingsCallback.onFetchSettingsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    notificationSettingsCallback.onFetchSettingsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APINotificationStatus> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                notificationSettingsCallback.onFetchSettingsResult(null, error);
            }
        });
    }

    /**
     * The flag is wrapped in a body request, and the outcome goes to onUpdateSettingsResult, which
     * takes only an error.
     */
    @Override
    public void updateNotificationSettings(boolean enable, final NotificationSettingsCallback notificationSettingsCallback) {

        APINotificationSettingsBodyRequest bodyReq = new APINotificationSettingsBodyRequest(enable);

        Call<ResponseBody> call = retrofitAPIServiceInterface.updateNotificationSettings(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Unlike the other methods, success passes just a null error and drops the
                    // response body. The caller knows the new state only because it sent it, so it
                    // must keep the value it passed in.
                    notificationSettingsCallback.onUpdateSettingsResult(null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    notificationSettingsCallback.onUpdateSettingsResult(error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                notificationSettingsCallback.onUpdateSettingsResult(error);
            }
        });
    }

    /**
     * Calls the interface method fetchUserInfo and passes the converted APIUserInfo to
     * onProfileResult. The method takes no user id, so nothing from the caller goes into the
     * request.
     */
    @Override
    public void fetchProfileData(final ProfileCallback profileCallback) {

        Call<APIUserInfo> call = retrofitAPIServiceInterface.fetchUserInfo();
        call.enqueue(new Callback<APIUserInfo>() {
            @Override
            public void onResponse(Call<APIUserInfo> call, Response<APIUserInfo> response) {
                if (response.isSuccessful()) {
                    profileCallback.onProfileResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    profileCallback.onProfileResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIUserInfo> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                profileCallback.onProfileResult(null, error);
            }
        });
    }

    /**
     * Both passwords are sent in one body and the server decides whether the old one matches. A
     * mismatch comes back as an APIError through the parseError branch.
     */
    @Override
    public void changeUserPassword(String oldPassword, String newPassword, final ChangePasswordCallback changePasswordCallback) {

        // The constructor order is old password, then new password, both Strings. Reversing them
        // would compile and would ask the server to change the password to the old one.
        APIChangePasswordBodyRequest bodyReq = new APIChangePasswordBodyRequest(oldPassword, newPassword);

        Call<ResponseBody> call = retrofitAPIServiceInterface.updatePassword(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    changePasswordCallback.onPasswordResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    changePasswordCallback.onPasswordResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                changePasswordCallback.onPasswordResult(null, error);
            }
        });
    }

    /**
     * Sends only the new name. The server's reply is converted to APIUserInfo and passed on, so
     * the callback receives the updated profile as the server returned it and need not fetch it
     * again.
     */
    @Override
    public void updateUserInfoName(String name, final UserInfoCallback userInfoCallback) {

        APIUpdateUserInfoBodyRequest bodyReq = new APIUpdateUserInfoBodyRequest(name);

        Call<APIUserInfo> call = retrofitAPIServiceInterface.updateUserInfo(bodyReq);
        call.enqueue(new Callback<APIUserInfo>() {
            @Override
            public void onResponse(Call<APIUserInfo> call, Response<APIUserInfo> response) {
                if (response.isSuccessful()) {
                    userInfoCallback.onUpdateUserInfoResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    userInfoCallback.onUpdateUserInfoResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIUserInfo> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                userInfoCallback.onUpdateUserInfoResult(null, error);
            }
        });
    }

    /**
     * Takes no arguments. It reports the raw ResponseBody or an APIError through onRemoveResult of
     * its own callback type, which is separate from the download-list callback that has a method
     * of the same name.
     */
    @Override
    public void removeProfilePicture(final RemoveProfilePictureCallback removeProfilePictureCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.removeProfilePicture();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    removeProfilePictureCallback.onRemoveResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    removeProfilePictureCallback.onRemoveResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                removeProfilePictureCallback.onRemoveResult(null, error);
            }
        });

    }

    /**
     * Builds a multipart upload from a local file path. The file's bytes are read when OkHttp
     * writes the request body, not during this method, so the method returns before any disk read.
     */
    @Override
    public void uploadProfileImage(String filePath, final UploadProfilePictureCallback uploadProfilePictureCallback) {
        // A File only names a path, and nothing here checks that it exists. A missing or
        // unreadable file fails while the body is being written, and that failure arrives in
        // onFailure with the I/O exception's message.
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        // Starts empty, so if encoding throws, the part goes out with an empty file name and the
        // upload still proceeds.
        String fileName = "";
        try {
            // URLEncoder applies form encoding, so spaces become plus signs and non-ASCII bytes
            // become percent escapes. For example "my photo.jpg" becomes "my+photo.jpg", and "é"
            // becomes "%C3%A9".
            fileName = URLEncoder.encode(file.getName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // the file name stays empty
        }
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName, requestFile);

        // The single multipart part, under the form field "file", is the only argument the
        // interface call takes.
        Call<ResponseBody> call = retrofitAPIServiceInterface.uploadProfileImage(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    uploadProfilePictureCallback.onUploadResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    uploadProfilePictureCallback.onUploadResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                uploadProfilePictureCallback.onUploadResult(null, error);
            }
        });
    }

    /**
     * Tells the server to end the session and reports through onLogOutResult. It clears no local
     * data itself, so anything stored on the device must be cleared by the caller, whether or not
     * the request succeeds.
     */
    @Override
    public void performLogout(final LogoutCallback logoutCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.performLogout();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    logoutCallback.onLogOutResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    logoutCallback.onLogOutResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                logoutCallback.onLogOutResult(null, error);
            }
        });

    }

    /**
     * Sends purchases from the platform billing library to the server for checking and returns the
     * raw ResponseBody on success.
     */
    @Override
    public void validatePurchases(List<Purchase> purchases, final ValidatePurchaseCallback validatePurchaseCallback) {

        // The whole list goes into one body request. How each Purchase is turned into the request
        // payload depends on APISubscriptionValidationBodyRequest and the converter. An empty list
        // is sent as is, not skipped.
        APISubscriptionValidationBodyRequest bodyReq = new APISubscriptionValidationBodyRequest(purchases);

        Call<ResponseBody> call = retrofitAPIServiceInterface.validatePurchases(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    validatePurchaseCallback.onValidationResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    validatePurchaseCallback.onValidationResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                validatePurchaseCallback.onValidationResult(null, error);
            }
        });
    }

    /**
     * Sends the AppsFlyer id and device id together. Neither is validated here.
     */
    @Override
    public void registerAppsflyer(String appsflyerId, String deviceId, final AppsFlyerCallback appsFlyerCallback) {

        // Both ids are placed in a single body object, ordered as the constructor takes them: the
        // attribution id first, then the device id.
        APIAppsFlyerBodyRequest bodyReq = new APIAppsFlyerBodyRequest(appsflyerId, deviceId);
        Call<ResponseBody> call = retrofitAPIServiceInterface.registerAppsFlyer(bodyReq);
        // The result goes to AppsFlyerCallback.onResult, in the same (raw body, error) shape as
        // the other ResponseBody calls.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    appsFlyerCallback.onResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    appsFlyerCallback.onResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                appsFlyerCallback.onResult(null, error);
            }
        });
    }

    /**
     * The session id and the rating reach the server by different routes: the rating inside the
     * body object, and the id as a separate argument of the interface call.
     */
    @Override
    public void rateSession(String sessionId, int rating, final RateSessionCallback rateSessionCallback) {
        // No range check is made on the rating, so values such as 0 or 99 are sent unchanged. Only
        // a non-2xx reply from the server would reject them.
        APIRateSessionBodyRequest bodyReq = new APIRateSessionBodyRequest(rating);
        Call<ResponseBody> call = retrofitAPIServiceInterface.rateSession(sessionId, bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    rateSessionCallback.onRateResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    rateSessionCallback.onRateResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                rateSessionCallback.onRateResult(null, error);
            }
        });
    }

    /**
     * Fetches one session by id and passes the converted APISessionInfo to onFetchSessionResult.
     */
    @Override
    public void fetchSessionInfo(String sessionId, final FetchSessionCallback fetchSessionCallback) {

        Call<APISessionInfo> call = retrofitAPIServiceInterface.fetchSessionInfo(sessionId);
        call.enqueue(new Callback<APISessionInfo>() {
            @Override
            public void onResponse(Call<APISessionInfo> call, Response<APISessionInfo> response) {

                // An id the server does not know comes back as a non-2xx status and takes the
                // parseError branch, not onFailure.
                if (response.isSuccessful()) {
                    fetchSessionCallback.onFetchSessionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    fetchSessionCallback.onFetchSessionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APISessionInfo> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                fetchSessionCallback.onFetchSessionResult(null, error);
            }
        });
    }

    /**
     * The coupon code is sent as given, with no trimming or case change. A code the server refuses
     * is reported as an APIError through onRedeemCoupons.
     */
    @Override
    public void redeemCoupons(String couponCode, final RedeemCouponsCallback redeemCouponsCallback) {

        APIRedeemCouponsBodyRequest bodyReq = new APIRedeemCouponsBodyRequest(couponCode);

        Call<ResponseBody> call = retrofitAPIServiceInterface.redeemCoupons(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    redeemCouponsCallback.onRedeemCoupons(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    redeemCouponsCallback.onRedeemCoupons(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                redeemCouponsCallback.onRedeemCoupons(null, error);
            }
        });
    }

    /**
     * Calls the interface method getSubscriptionsTypes with no arguments and reports the converted
     * APISubscriptionTypes through onFetchSubscriptionTypes.
     */
    @Override
    public void fetchSubscriptionTypes(final SubscriptionTypesCallback subscriptionTypesCallback) {
        Call<APISubscriptionTypes> call = retrofitAPIServiceInterface.getSubscriptionsTypes();
        call.enqueue(new Callback<APISubscriptionTypes>() {
            @Override
            public void onResponse(Call<APISubscriptionTypes> call, Response<APISubscriptionTypes> response) {
                if (response.isSuccessful()) {
                    subscriptionTypesCallback.onFetchSubscriptionTypes(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    subscriptionTypesCallback.onFetchSubscriptionTypes(null, error);
                }
            }

            @Override
            public void onFailure(Call<APISubscriptionTypes> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                subscriptionTypesCallback.onFetchSubscriptionTypes(null, error);
            }
        });
    }

    /**
     * Fetches the list of home sections in one call, with no paging. The sessions of a single
     * section come separately from fetchHomeSectionSessions, using a section id.
     */
    @Override
    public void fetchHomeSections(final HomeSectionCallback homeSectionCallback) {
        Call<APIHomeSections> call = retrofitAPIServiceInterface.fetchHomeSections();
        call.enqueue(new Callback<APIHomeSections>() {
            @Override
            public void onResponse(Call<APIHomeSections> call, Response<APIHomeSections> response) {
                if (response.isSuccessful()) {
                    homeSectionCallback.onHomeSectionsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    homeSectionCallback.onHomeSectionsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIHomeSections> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                homeSectionCallback.onHomeSectionsResult(null, error);
            }
        });
    }

    /**
     * Calls the interface method fetchHomeFeelingsList and passes the converted APIFeelingsList to
     * onFeelingsListResult.
     */
    @Override
    public void fetchFeelingsList(final FeelingsListCallback feelingsListCallback) {
        Call<APIFeelingsList> call = retrofitAPIServiceInterface.fetchHomeFeelingsList();
        call.enqueue(new Callback<APIFeelingsList>() {
            @Override
            public void onResponse(Call<APIFeelingsList> call, Response<APIFeelingsList> response) {
                if (response.isSuccessful()) {
                    feelingsListCallback.onFeelingsListResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    feelingsListCallback.onFeelingsListResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIFeelingsList> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                feelingsListCallback.onFeelingsListResult(null, error);
            }
        });
    }

    /**
     * Takes no feeling ids, so the request carries nothing from the caller. The converted
     * APIFeelingSessions goes to onFeelingSessionsResult.
     */
    @Override
    public void fetchFeelingSessions(final FeelingSessionsCallback feelingSessionsCallback) {
        Call<APIFeelingSessions> call = retrofitAPIServiceInterface.fetchFeelingSessions();
        call.enqueue(new Callback<APIFeelingSessions>() {
            @Override
            public void onResponse(Call<APIFeelingSessions> call, Response<APIFeelingSessions> response) {
                if (response.isSuccessful()) {
                    feelingSessionsCallback.onFeelingSessionsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    feelingSessionsCallback.onFeelingSessionsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APIFeelingSessions> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                feelingSessionsCallback.onFeelingSessionsResult(null, error);
            }
        });
    }

    /**
     * Fetches the sessions of one home section, by its id.
     */
    @Override
    public void fetchHomeSectionSessions(String sectionId, final SectionSessionsCallback sectionSessionsCallback) {
        // The section id is passed straight to the interface call with no body object, and the
        // converted APISectionSessionsList is returned.
        Call<APISectionSessionsList> call = retrofitAPIServiceInterface.fetchHomeSectionSessions(sectionId);
        call.enqueue(new Callback<APISectionSessionsList>() {
            @Override
            public void onResponse(Call<APISectionSessionsList> call, Response<APISectionSessionsList> response) {
                // As elsewhere, a 2xx reply with an empty body gives (null, null), so the callback
                // should check the list for null even when no error is given.
                if (response.isSuccessful()) {
                    sectionSessionsCallback.onSectionSessionsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    sectionSessionsCallback.onSectionSessionsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APISectionSessionsList> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                sectionSessionsCallback.onSectionSessionsResult(null, error);
            }
        });
    }

    /**
     * Sends a list of feeling ids in one body request. An empty list is sent as is, not treated as
     * a no-op here.
     */
    @Override
    public void updateFeelings(ArrayList<String> feelingsID, final UpdateFeelingsCallback updateFeelingsCallback) {

        // The caller's ArrayList is handed to the body constructor. Whether that constructor
        // copies it is decided in APIFeelingBodyRequest, so changing the list before the request
        // is written may or may not change what gets sent.
        APIFeelingBodyRequest bodyReq = new APIFeelingBodyRequest(feelingsID);

        Call<ResponseBody> call = retrofitAPIServiceInterface.updateFeelings(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    updateFeelingsCallback.onUpdateFeelingsResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    updateFeelingsCallback.onUpdateFeelingsResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                updateFeelingsCallback.onUpdateFeelingsResult(null, error);
            }
        });
    }

    /**
     * Reports a finished session with its duration. The duration is a boxed Double, so a null can
     * reach the body request, and how it is serialized is left to the converter.
     */
    @Override
    public void trackSessionDidEnd(String sessionId, Double duration, final TraceSessionEndCallback traceSessionEndCallback) {
        // Both values go in the body, unlike rateSession, which passes its session id as a
        // separate call argument.
        APITrackSessionEndBodyRequest bodyReq = new APITrackSessionEndBodyRequest(sessionId, duration);

        Call<ResponseBody> call = retrofitAPIServiceInterface.trackSessionDidEnd(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    traceSessionEndCallback.onTraceSessionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    traceSessionEndCallback.onTraceSessionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                traceSessionEndCallback.onTraceSessionResult(null, error);
            }
        });
    }

    /**
     * Fetches the plan list for a country and a device token, and reports the converted
     * APITPaySubscriptionsTypes through onSubscriptionsListResult.
     */
    @Override
    public void fetchTPaySubscriptionsList(String deviceToken, String countryCode, final TPaySubscriptionTypesCallback tPaySubscriptionTypesCallback) {
        // The interface receives countryCode first and then deviceToken, the reverse of this
        // method's parameters. Both are Strings, so a swap here would compile and send each value
        // in the other's place.
        Call<APITPaySubscriptionsTypes> call = retrofitAPIServiceInterface.getTPaySubscriptionTypes(countryCode, deviceToken);
        call.enqueue(new Callback<APITPaySubscriptionsTypes>() {
            @Override
            public void onResponse(Call<APITPaySubscriptionsTypes> call, Response<APITPaySubscriptionsTypes> response) {
                if (response.isSuccessful()) {
                    tPaySubscriptionTypesCallback.onSubscriptionsListResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    tPaySubscriptionTypesCallback.onSubscriptionsListResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APITPaySubscriptionsTypes> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                tPaySubscriptionTypesCallback.onSubscriptionsListResult(null, error);
            }
        });
    }

    /**
     * Starts a subscription for a plan and phone number. The phone number is sent exactly as
     * given, with no formatting, and the reply is converted to APITPaySubsribeResponse (spelled as
     * it stands).
     */
    @Override
    public void tpaySubscribe(String planId, String phoneNumber, final TPaySubscribeCallback tPaySubscribeCallback) {

        APITpaySubscribeRequest bodyReq = new APITpaySubscribeRequest(planId, phoneNumber);
        // Unlike the other tpay calls, this one returns a typed model, not a raw ResponseBody, so
        // a reply that fails to convert ends in onFailure rather than in the success callback.
        Call<APITPaySubsribeResponse> call = retrofitAPIServiceInterface.tpaySubscribe(bodyReq);
        call.enqueue(new Callback<APITPaySubsribeResponse>() {
            @Override
            public void onResponse(Call<APITPaySubsribeResponse> call, Response<APITPaySubsribeResponse> response) {
                if (response.isSuccessful()) {
                    tPaySubscribeCallback.onTPaySubscribeResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    tPaySubscribeCallback.onTPaySubscribeResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<APITPaySubsribeResponse> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                tPaySubscribeCallback.onTPaySubscribeResult(null, error);
            }
        });
    }

    /**
     * Sends a subscription id together with a verification code and reports the raw body or an
     * APIError through onTpayVerifySubscribe.
     */
    @Override
    public void tpayVerifySubscription(String subscriptionId, String verificationCode, final TPayVerifySubscribeCallback verifySubscribeCallback) {
        // Both constructor arguments are Strings in the order subscription id, then code. Swapping
        // them would compile and send each value in the other's field.
        APITpayVerifySubscriptionRequest bodyReq = new APITpayVerifySubscriptionRequest(subscriptionId, verificationCode);

        Call<ResponseBody> call = retrofitAPIServiceInterface.tpayVerifySubscription(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    verifySubscribeCallback.onTpayVerifySubscribe(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    verifySubscribeCallback.onTpayVerifySubscribe(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                verifySubscribeCallback.onTpayVerifySubscribe(null, error);
            }
        });
    }

    /**
     * Sends only the mobile number. Each call issues a new request, since nothing here limits how
     * often a resend can be asked for.
     */
    @Override
    public void tpayResendVerificationCode(String mobileNumber, final TpayResendVerificationCallback verificationCallback) {
        APITpayResendCodeRequest bodyReq = new APITpayResendCodeRequest(mobileNumber);

        Call<ResponseBody> call = retrofitAPIServiceInterface.tpayResendVerificationCode(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    verificationCallback.onResendResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    verificationCallback.onResendResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                verificationCallback.onResendResult(null, error);
            }
        });
    }

    /**
     * Takes no arguments and reports through onCancelSubscriptionResult.
     * tpayDirectCancelSubscription uses a different interface method and a different callback
     * type, so the two results never reach the same listener method.
     */
    @Override
    public void tpayCancelSubscription(final TpayCancelSubscriptionCallback cancelSubscriptionCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.tpayCancelSubscription();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    cancelSubscriptionCallback.onCancelSubscriptionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    cancelSubscriptionCallback.onCancelSubscriptionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                cancelSubscriptionCallback.onCancelSubscriptionResult(null, error);
            }
        });
    }

    /**
     * Like tpayCancelSubscription, it sends no body; only the interface method and the callback
     * method onDirectCancelSubscriptionResult differ.
     */
    @Override
    public void tpayDirectCancelSubscription(final TpayDirectCancelSubscriptionCallback cancelSubscriptionCallback) {

        Call<ResponseBody> call = retrofitAPIServiceInterface.tpayDirectCancelSubscription();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    cancelSubscriptionCallback.onDirectCancelSubscriptionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    cancelSubscriptionCallback.onDirectCancelSubscriptionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                cancelSubscriptionCallback.onDirectCancelSubscriptionResult(null, error);
            }
        });
    }

    /**
     * The only one of the three cancel methods that carries input: a verification code, wrapped in
     * its own body request and reported through onConfirmCancelSubscriptionResult.
     */
    @Override
    public void tpayConfirmCancelSubscription(String verificationCode, final TpayConfirmCancelSubscriptionCallback confirmCancelSubscriptionCallback) {
        APITpayCancelSubscriptionConfirmationRequest bodyReq = new APITpayCancelSubscriptionConfirmationRequest(verificationCode);

        // A code the server rejects comes back as a non-2xx reply and takes the parseError branch,
        // while transport problems take onFailure, as in every other method here.
        Call<ResponseBody> call = retrofitAPIServiceInterface.tpayConfirmCancelSubscription(bodyReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    confirmCancelSubscriptionCallback.onConfirmCancelSubscriptionResult(response.body(), null);
                } else {
                    APIError error = APIErrorUtils.parseError(response);
                    confirmCancelSubscriptionCallback.onConfirmCancelSubscriptionResult(null, error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                APIError error = new APIError(t.getMessage());
                confirmCancelSubscriptionCallback.onConfirmCancelSubscriptionResult(null, error);
            }
        });
    }
}
