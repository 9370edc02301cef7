/*
 * Declares the server's REST endpoints as annotated Retrofit methods, from which Retrofit builds
 * the implementation. Each method only describes a request and returns a Call that has not run
 * yet; the caller must execute or enqueue it, and a Call can run only once. Paths have no leading
 * slash, so they resolve against the base URL of the Retrofit instance that creates the
 * implementation. Endpoints whose reply the app reads are mapped by the configured converter into
 * model types. The others return a raw OkHttp ResponseBody, which the caller has to close.
 */
package com.rensalor.main.services.api.retrofit;

import com.rensalor.main.models.data.APICategory;
import com.rensalor.main.models.data.APIDownloadsList;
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

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitAPIServiceInterface {

    /// Home Requests
    @GET("v2/home")
    Call<APIHomeSections> fetchHomeSections();

    /**
     * Retrofit URL-encodes the id and places it in the path, so an id containing "/" cannot reach
     * a different route.
     */
    @GET("v2/sections/sessions/list/{sectionId}")
    Call<APISectionSessionsList> fetchHomeSectionSessions(@Path("sectionId") String sectionId);

    /**
     * Both int parameters are always sent as query parameters; for example, limit 10 and page 2
     * give "?limit=10&page=2" after the category id.
     */
    @GET("v1/sessions/list/{categoryId}")
    Call<APICategory> fetchCategoryData(@Path("categoryId") String categoryId, @Query("limit") int limit, @Query("page") int page);

    /**
     * Calls the same URL as fetchCategoryData with the same parameters, but maps the reply into
     * APISubCategory, so the two methods differ only in how the response is read.
     */
    @GET("v1/sessions/list/{categoryId}")
    Call<APISubCategory> fetchSubCategorySession(@Path("categoryId") String categoryId, @Query("limit") int limit, @Query("page") int page);

    /**
     * Paged in the same way as the category lists: a limit and a page number, both always present
     * in the query string.
     */
    @GET("v1/sessions/downloads/list")
    Call<APIDownloadsList> fetchDownloadsList(@Query("limit") int limit, @Query("page") int page);

    @GET("v1/sessions/info/{sessionId}")
    Call<APISessionInfo> fetchSessionInfo(@Path("sessionId") String sessionId);

    @GET("v2/feelings/list")
    Call<APIFeelingsList> fetchHomeFeelingsList();

    @GET("v2/feelings/sessions/list")
    Call<APIFeelingSessions> fetchFeelingSessions();

    /**
     * This method and removeSessionFromDownload name the session only in the path and send no
     * request body.
     */
    @POST("v1/sessions/downloads/add/{sessionId}")
    Call<ResponseBody> addSessionToDownload(@Path("sessionId") String sessionId);

    @POST("v1/sessions/downloads/remove/{sessionId}")
    Call<ResponseBody> removeSessionFromDownload(@Path("sessionId") String sessionId);

    /**
     * The request object is serialized by the converter into the POST body.
     */
    @POST("v2/sessions/track")
    Call<ResponseBody> trackSessionDidEnd(@Body APITrackSessionEndBodyRequest trackSessionEndRequest);

    /**
     * Add and delete both use APIFavoriteBodyRequest, so the same request object can be sent to
     * either endpoint.
     */
    @POST("v1/favourites/add")
    Call<ResponseBody> addToFavorites(@Body APIFavoriteBodyRequest data);

    @POST("v1/favourites/delete")
    Call<ResponseBody> removeFromFavorites(@Body APIFavoriteBodyRequest data);

    @POST("v2/feelings/update")
    Call<ResponseBody> updateFeelings(@Body APIFeelingBodyRequest feelings);

    /**
     * Combines a path id, which picks the session, with a body that carries the rating.
     */
    @POST("v1/sessions/rate/{sessionId}")
    Call<ResponseBody> rateSession(@Path("sessionId") String sessionId,
                                   @Body APIRateSessionBodyRequest rateRequest);

    /**
     * GET and POST share this path: the GET reads the settings into APINotificationStatus, and
     * updateNotificationSettings below writes them.
     */
    @GET("v1/device/status/update")
    Call<APINotificationStatus> fetchNotificationSettings();

    @POST("v1/device/status/update")
    Call<ResponseBody> updateNotificationSettings(@Body APINotificationSettingsBodyRequest notificationSettings);

    /// Authentication Requests
    @POST("v1/auth/login")
    Call<APIMembership> performLogin(@Body APILoginBodyRequest loginRequest);

    @POST("v1/auth/register")
    Call<APIMembership> performRegistration(@Body APIRegisterBodyRequest registerRequest);

    @POST("v1/auth/login/social/facebook")
    Call<APIMembership> performFacebookLogin(@Body APIFBLoginBodyRequest fbLoginRequest);

    /**
     * Has no parameters, so the request carries no body.
     */
    @POST("v1/auth/logout")
    Call<ResponseBody> performLogout();

    @POST("v1/auth/update-password")
    Call<ResponseBody> updatePassword(@Body APIChangePasswordBodyRequest updatePasswordRequest);

    @POST("v1/auth/forget-password")
    Call<ResponseBody> performForgetPassword(@Body APIForgetPasswordBodyRequest forgetPasswordBodyRequest);

    @POST("v1/auth/reset-password")
    Call<ResponseBody> performResetPassword(@Body APIResetPasswordBodyRequest forgetPasswordBodyRequest);

    /// User Profile Requests
    @GET("v2/auth/info")
    Call<APIUserInfo> fetchUserInfo();

    /**
     * Unlike most update calls, this one maps the reply back into APIUserInfo, so the caller
     * receives the user record as the server returned it.
     */
    @POST("v1/auth/info/update")
    Call<APIUserInfo> updateUserInfo(@Body APIUpdateUserInfoBodyRequest updateUserInfoRequest);

    @POST("v1/auth/remove-profile-picture")
    Call<ResponseBody> removeProfilePicture();

    @Multipart
    @POST("v1/auth/update-profile-picture")
    Call<ResponseBody> uploadProfileImage(@Part MultipartBody.Part image);

    /// Goals requests
    @GET("v1/goals/list")
    Call<APIGoalsData> fetchGoalsData();

    @POST("v1/goals/update")
    Call<ResponseBody> submitSelectedGoals(@Body APISelectedGoalsBodyRequest goalsRequest);

    /// Payment Requests
    @GET("v3/subscriptions/types")
    Call<APISubscriptionTypes> getSubscriptionsTypes();

    /**
     * Sends the purchase data from the request object to the Google verification endpoint; the
     * reply is left as a raw body.
     */
    @POST("v1/subscription/google/verify")
    Call<ResponseBody> validatePurchases(@Body APISubscriptionValidationBodyRequest validationBodyRequest);

    @POST("v1/coupons/redeem")
    Call<ResponseBody> redeemCoupons(@Body APIRedeemCouponsBodyRequest redeemCouponsBodyRequest);

    @GET("v2/tpay/subscriptions/types")
    Call<APITPaySubscriptionsTypes> getTPaySubscriptionTypes(
            @Query("sim_operator") String simOperator,
            @Query("sim_operator_name") String simOperatorName
    );

    /**
     * The only TPay call whose reply is mapped into a model type, APITPaySubsribeResponse.
     */
    @POST("v2/tpay/subscriptions/subscribe")
    Call<APITPaySubsribeResponse> tpaySubscribe(@Body APITpaySubscribeRequest subscribeRequest);

    @POST("v2/tpay/subscriptions/verify")
    Call<ResponseBody> tpayVerifySubscription(@Body APITpayVerifySubscriptionRequest verificationRequest);

    /**
     * Three cancel endpoints exist. This one and tpayDirectCancelSubscription send no body, and
     * tpayConfirmCancelSubscription sends a confirmation request.
     */
    @POST("v2/tpay/subscriptions/cancel")
    Call<ResponseBody> tpayCancelSubscription();

    @POST("v2/tpay/subscriptions/cancel/directly/confirm")
    Call<ResponseBody> tpayDirectCancelSubscription();

    @POST("v2/tpay/subscriptions/cancel/confirm")
    Call<ResponseBody> tpayConfirmCancelSubscription(@Body APITpayCancelSubscriptionConfirmationRequest confirmationRequest);

    @POST("v2/tpay/subscriptions/verification/resend")
    Call<ResponseBody> tpayResendVerificationCode(@Body APITpayResendCodeRequest resendCodeRequest);

    /// Analytics Requests
    @POST("v1/device/register")
    Call<ResponseBody> sendDeviceFCMToken(@Body APIFCMBodyRequest fcmToken);

    /**
     * The AppsFlyer data goes in the body, just as the FCM token does for device registration.
     */
    @POST("v1/appsflyer/register")
    Call<ResponseBody> registerAppsFlyer(@Body APIAppsFlyerBodyRequest appsFlyerRequestBody);
}
