/*
 * Declares the app's backend API as one callback-based interface. Each method returns void and
 * hands its outcome to a callback the caller supplies. Every nested callback except
 * NotificationSettingsCallback has a single method that takes a typed payload and an APIError. The
 * repositories shown treat a non-null payload as success and otherwise read the error.
 * Implementations are passed into repositories such as SessionRepository and
 * TPaySubscriptionRepository, which turn these callbacks into LiveData.
 */
package com.rensalor.main.services.api;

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
import com.rensalor.main.models.data.body_requests.APISelectedGoalsBodyRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public interface APIService {
    /**
     * Login, registration and Facebook login each report an APIMembership on success, but through
     * three separate callback types.
     */
    void performLogin(String email, String password, LoginCallback loginCallback);
    void performRegistration(String name, String email, String password, RegistrationCallback registrationCallback);
    void performFacebookLogin(String facebookToken, FacebookLoginCallback facebookLoginCallback);
    /**
     * Both password-recovery calls answer with only a ResponseBody, so callers get no parsed model
     * back.
     */
    void performForgetPassword(String email, ForgetPasswordCallback forgetPasswordCallback);
    void performResetPassword(String email, String newPassword, String code, ResetPasswordCallback resetPasswordCallback);
    /**
     * Takes no user argument. TPaySubscriptionRepository calls it after verify and cancel steps to
     * refresh the cached APIUserInfo.
     */
    void fetchProfileData(ProfileCallback profileCallback);
    /**
     * The updated APIUserInfo comes back through UserInfoCallback, not ProfileCallback.
     */
    void updateUserInfoName(String userName, UserInfoCallback userInfoCallback);
    void uploadProfileImage(String imagePath, UploadProfilePictureCallback uploadProfilePictureCallback);
    void removeProfilePicture(RemoveProfilePictureCallback removeProfilePictureCallback);
    void changeUserPassword(String oldPassword, String newPassword, ChangePasswordCallback changePasswordCallback);
    void performLogout(LogoutCallback logoutCallback);
    void fetchSubscriptionTypes(SubscriptionTypesCallback subscriptionTypesCallback);
    /**
     * Takes the billing library's Purchase objects directly and answers with a raw body.
     */
    void validatePurchases(List<Purchase> purchaseList, ValidatePurchaseCallback validatePurchaseCallback);
    /**
     * page and limit choose a slice of the results; the category and sub-category fetches take the
     * same pair.
     */
    void fetchDownloadsList(int page, int limit, DownloadsListCallback downloadsListCallback);
    void fetchCategoryData(String categoryId, int page, int limit, CategoryDataCallback categoryDataCallback);
    void fetchSubCategorySessions(String subId, int page, int limit, SubCategorySessionsCallback subCategorySessionsCallback);
    /**
     * Add and remove share FavoritesCallback. Its onResult does not say which of the two calls it
     * is answering.
     */
    void addToFavorites(String sessionId, FavoritesCallback listener);
    void removeFromFavorites(String sessionId, FavoritesCallback listener);
    void addSessionToDownload(String sessionId, AddToDownloadListCallback addToDownloadListCallback);
    void removeSessionFromDownload(String sessionId, RemoveFromDownloadListCallback removeFromDownloadListCallback);
    void fetchGoalsData(GoalsCallback goalsCallback);
    void fetchHomeSections(HomeSectionCallback homeSectionCallback);
    void fetchHomeSectionSessions(String sectionId, SectionSessionsCallback sectionSessionsCallback);
    void fetchFeelingsList(FeelingsListCallback feelingsListCallback);
    void fetchFeelingSessions(FeelingSessionsCallback feelingSessionsCallback);
    void updateFeelings(ArrayList<String> feelingList, UpdateFeelingsCallback updateFeelingsCallback);
    void submitSelectedGoals(APISelectedGoalsBodyRequest selectedGoalsBodyRequest, SubmitSelectedGoalsCallback submitSelectedGoalsCallback);
    void redeemCoupons(String couponText, RedeemCouponsCallback redeemCouponsCallback);
    void fetchNotificationSettings(NotificationSettingsCallback notificationSettingsCallback);
    void updateNotificationSettings(boolean checked, NotificationSettingsCallback notificationSettingsCallback);
    void sendFCMToken(String token, FCMServiceCallback fcmServiceCallback);
    void registerAppsflyer(String appsflyerId, String deviceId, AppsFlyerCallback appsFlyerCallback);

    /**
     * The seven TPay calls take string tokens and codes or no argument; TPaySubscriptionRepository
     * is the caller shown for all seven.
     */
    void fetchTPaySubscriptionsList(String countryCode, String token, TPaySubscriptionTypesCallback subscriptionTypesCallback);
    void tpaySubscribe(String planId, String locale, TPaySubscribeCallback tPaySubscribeCallback);
    void tpayVerifySubscription(String planId, String code, TPayVerifySubscribeCallback tPayVerifySubscribeCallback);
    void tpayResendVerificationCode(String planId, TpayResendVerificationCallback tpayResendVerificationCallback);

    /**
     * There are three cancel entry points. Direct and plain cancel take no argument, and confirm
     * takes a code. The repository refreshes the profile after direct cancel and confirm, but not
     * after plain cancel.
     */
    void tpayDirectCancelSubscription(TpayDirectCancelSubscriptionCallback tpayDirectCancelSubscriptionCallback);
    void tpayCancelSubscription(TpayCancelSubscriptionCallback tpayCancelSubscriptionCallback);
    void tpayConfirmCancelSubscription(String code, TpayConfirmCancelSubscriptionCallback tpayConfirmCancelSubscriptionCallback);


    // Trace
    void trackSessionDidEnd(String sessionId, Double totalSeconds, TraceSessionEndCallback traceSessionEndCallback);

    // Sessions
    void fetchSessionInfo(String sessionId, FetchSessionCallback fetchSessionCallback);
    /**
     * starsRating is an int with no range fixed by the interface.
     */
    void rateSession(String sessionId, int starsRating, RateSessionCallback rateSessionCallback);

    interface LoginCallback {
        void onLoginResult(APIMembership response, APIError error);
    }

    interface RegistrationCallback {
        void onRegisterResult(APIMembership response, APIError error);
    }

    interface FacebookLoginCallback {
        void onFacebookLoginResult(APIMembership response, APIError error);
    }

    /**
     * In the repositories shown, a callback that gets a ResponseBody counts a non-null body as
     * success and reads APIError otherwise.
     */
    interface ForgetPasswordCallback {
        void onForgetPasswordResult(ResponseBody response, APIError error);
    }

    interface ResetPasswordCallback {
        void onResetPasswordResult(ResponseBody response, APIError error);
    }

    /**
     * fetchProfileData delivers its result here, including in the chained TPay flows that cache
     * the returned user.
     */
    interface ProfileCallback {
        void onProfileResult(APIUserInfo response, APIError error);
    }

    interface UserInfoCallback {
        void onUpdateUserInfoResult(APIUserInfo response, APIError error);
    }

    interface UploadProfilePictureCallback {
        void onUploadResult(ResponseBody response, APIError error);
    }

    /**
     * RemoveFromDownloadListCallback declares the same onRemoveResult signature, so a class
     * implementing both would answer the two with a single method.
     */
    interface RemoveProfilePictureCallback {
        void onRemoveResult(ResponseBody response, APIError error);
    }

    interface ChangePasswordCallback {
        void onPasswordResult(ResponseBody response, APIError error);
    }

    interface LogoutCallback {
        void onLogOutResult(ResponseBody response, APIError error);
    }

    interface SubscriptionTypesCallback {
        void onFetchSubscriptionTypes(APISubscriptionTypes response, APIError error);
    }

    interface ValidatePurchaseCallback {
        void onValidationResult(ResponseBody response, APIError error);
    }

    interface DownloadsListCallback {
        void onDownloadListResult(APIDownloadsList response, APIError error);
    }

    interface CategoryDataCallback {
        void onCategoryDataResult(APICategory response, APIError error);
    }

    interface SubCategorySessionsCallback {
        void onSubCategoryDataResult(APISubCategory response, APIError error);
    }

    interface AddToDownloadListCallback {
        void onAddResult(ResponseBody response, APIError error);
    }

    interface RemoveFromDownloadListCallback {
        void onRemoveResult(ResponseBody response, APIError error);
    }
    
    /**
     * AppsFlyerCallback declares the identical onResult signature, so one method would serve both
     * in a class implementing the two interfaces.
     */
    interface FavoritesCallback {
        void onResult(ResponseBody response, APIError error);
    }

    interface GoalsCallback {
        void onGoalsResult(APIGoalsData response, APIError error);
    }
    interface HomeSectionCallback {
        void onHomeSectionsResult(APIHomeSections response, APIError error);
    }
    interface SectionSessionsCallback {
        void onSectionSessionsResult(APISectionSessionsList response, APIError error);
    }
    interface FeelingsListCallback {
        void onFeelingsListResult(APIFeelingsList response, APIError error);
    }
    interface FeelingSessionsCallback {
        void onFeelingSessionsResult(APIFeelingSessions response, APIError error);
    }
    interface UpdateFeelingsCallback {
        void onUpdateFeelingsResult(ResponseBody response, APIError error);
    }
    interface SubmitSelectedGoalsCallback {
        void onSubmissionResult(ResponseBody response, APIError error);
    }

    interface RedeemCouponsCallback {
        void onRedeemCoupons(ResponseBody response, APIError error);
    }

    /**
     * This is the only callback with two methods. Fetch results arrive with a status, and update
     * results carry just an APIError. Any implementation, anonymous or not, must define both even
     * when it serves only one call.
     */
    interface NotificationSettingsCallback {
        void onFetchSettingsResult(APINotificationStatus response, APIError error);
        void onUpdateSettingsResult(APIError error);
    }

    interface FCMServiceCallback {
        void onDeviceTokenResult(ResponseBody response, APIError error);
    }

    interface AppsFlyerCallback {
        void onResult(ResponseBody response, APIError error);
    }

    /**
     * Delivers the whole APITPaySubscriptionsTypes wrapper; TPaySubscriptionRepository copies its
     * items into a list.
     */
    interface TPaySubscriptionTypesCallback {
        void onSubscriptionsListResult(APITPaySubscriptionsTypes response, APIError error);
    }

    /**
     * One of two TPay callbacks that get a parsed model; the other five get a ResponseBody.
     */
    interface TPaySubscribeCallback {
        void onTPaySubscribeResult(APITPaySubsribeResponse response, APIError error);
    }

    interface TPayVerifySubscribeCallback {
        void onTpayVerifySubscribe(ResponseBody response, APIError error);
    }

    interface TpayResendVerificationCallback {
        void onResendResult(ResponseBody response, APIError error);
    }

    interface TpayDirectCancelSubscriptionCallback {
        void onDirectCancelSubscriptionResult(ResponseBody response, APIError error);
    }

    interface TpayCancelSubscriptionCallback {
        void onCancelSubscriptionResult(ResponseBody response, APIError error);
    }

    interface TpayConfirmCancelSubscriptionCallback {
        void onConfirmCancelSubscriptionResult(ResponseBody response, APIError error);
    }

    /**
     * SessionRepository checks both this response and its getSession result before treating the
     * call as a success.
     */
    interface FetchSessionCallback {
        void onFetchSessionResult(APISessionInfo response, APIError error);
    }

    interface RateSessionCallback {
        void onRateResult(ResponseBody response, APIError error);
    }

    /**
     * Answers trackSessionDidEnd; SessionRepository treats any non-null body as success.
     */
    interface TraceSessionEndCallback {
        void onTraceSessionResult(ResponseBody response, APIError error);
    }
}
