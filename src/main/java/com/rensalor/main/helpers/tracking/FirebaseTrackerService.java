/*
 * Sends the same app events to Firebase Analytics. Each TrackingService method packs its arguments
 * into a new Bundle and logs it under an event name on the FirebaseAnalytics instance that the
 * constructor obtains once. Login and sign-up use Firebase's predefined event names, and the rest
 * use the private CustomEvents enum. sendUserId is the only method with asynchronous work: it sets
 * the user ID at once, then starts a GAIDAsyncTask whose listener later stores the task's result
 * as a user property. Apart from the Context and the analytics instance, no state is shared
 * between calls.
 */
package com.rensalor.main.helpers.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rensalor.main.interfaces.OnEventListener;
import com.rensalor.main.utils.GAIDAsyncTask;

public class FirebaseTrackerService implements TrackingService {
    private Context mContext;
    /**
     * Fetched once in the constructor from the given Context and reused by every method, including
     * the listener callbacks in sendUserId.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTrackerService(Context context) {
        mContext = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void sendUserId(String userId) {
        // The user ID is set before the task is started, so it never waits on the task's result or
        // depends on its success.
        firebaseAnalytics.setUserId(userId);

        // A new task is built and executed on every call. Its anonymous listener captures
        // firebaseAnalytics, so whenever the task reports back, the result is written to this
        // tracker's instance.
        new GAIDAsyncTask(mContext, new OnEventListener<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result leaves the "idfa" user property untouched; any other string is
                // stored as is.
                if (result != null) {
                    firebaseAnalytics.setUserProperty("idfa", result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure is only printed. The user ID set above stays in place and no property
                // is written.
                e.printStackTrace();
            }
        }).execute();
    }

    @Override
    public void sendLoginEvent() {
        Bundle bundle = new Bundle();
        // Uses Firebase's predefined login event with an empty Bundle, so no parameters are
        // attached.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    @Override
    public void sendCompleteRegistrationEvent(RegistrationMethod registrationMethod) {
        Bundle bundle = new Bundle();
        // registrationMethod is dereferenced directly, so null throws NullPointerException. Its
        // value goes under the "method" key of the predefined sign-up event.
        bundle.putString("method", registrationMethod.getValue());
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    @Override
    public void sendStartSubscriptionEvent(String id, String plan, String price, String currency) {
        Bundle bundle = new Bundle();
        // Standard Firebase keys are used for the id, price and currency, while "plan" is a custom
        // key. The price stays a String, so "4.99" is logged as that text, not as a number.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString("plan", plan);
        bundle.putString(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // The event is logged as "start_subscription_trial", taken from the enum rather than a
        // predefined Firebase event.
        firebaseAnalytics.logEvent(CustomEvents.startSubscription.getValue(), bundle);
    }

    @Override
    public void sendTapCancelSubscriptionEvent(String id, String plan) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString("plan", plan);
        firebaseAnalytics.logEvent(CustomEvents.tapCancelSubscription.getValue(), bundle);
    }

    @Override
    public void sendSetGoalEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.setGoal.getValue(), bundle);
    }

    @Override
    public void sendTapCategoryEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.tapCategory.getValue(), bundle);
    }

    @Override
    public void sendTapSubCategoryEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.tapSubCategory.getValue(), bundle);
    }

    @Override
    public void sendPlaySoundEffectEvent(String name) {
        Bundle bundle = new Bundle();
        // Only "name" is attached; this event has no "id".
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.playSoundEffect.getValue(), bundle);
    }

    @Override
    public void sendPlaySessionEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.playSession.getValue(), bundle);
    }

    @Override
    public void sendDownloadSessionEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.downloadSession.getValue(), bundle);
    }

    @Override
    public void sendLikeSessionEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        firebaseAnalytics.logEvent(CustomEvents.likeSession.getValue(), bundle);
    }

    @Override
    public void sendOpenMoreEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openMore.getValue(), bundle);
    }

    @Override
    public void sendOpenUserProfileEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openUserProfile.getValue(), bundle);
    }

    @Override
    public void sendUserChangeNameEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.userChangeName.getValue(), bundle);
    }

    @Override
    public void sendUserChangePhotoEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.userChangePhoto.getValue(), bundle);
    }

    @Override
    public void sendUserChangePasswordEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.userChangePassword.getValue(), bundle);
    }

    @Override
    public void sendOpenDownloadedLibraryEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openDownloadedLibrary.getValue(), bundle);
    }

    @Override
    public void sendOpenSectionSessionListEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        // Logged as "section_session_list", without the "open" that the method and constant names
        // carry.
        firebaseAnalytics.logEvent(CustomEvents.openSectionSessionList.getValue(), bundle);
    }

    @Override
    public void sendOpenPremiumEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openPremium.getValue(), bundle);
    }

    @Override
    public void sendClosePremiumEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.closePremium.getValue(), bundle);
    }

    @Override
    public void sendSkipPremiumEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.skipPremium.getValue(), bundle);
    }

    @Override
    public void sendNotificationStatusChangedEvent(boolean status) {
        Bundle bundle = new Bundle();
        // Stored with putBoolean, so the status is logged as a boolean rather than a string.
        bundle.putBoolean("status", status);
        firebaseAnalytics.logEvent(CustomEvents.notificationStatusChanged.getValue(), bundle);
    }

    @Override
    public void sendOpenSupportEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openSupport.getValue(), bundle);
    }

    @Override
    public void sendOpenOurStoryEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openOurStory.getValue(), bundle);
    }

    @Override
    public void sendOpenPrivacyPolicyEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openPrivacyPolicy.getValue(), bundle);
    }

    @Override
    public void sendOpenTermsOfUseEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.openTermsOfUse.getValue(), bundle);
    }

    @Override
    public void sendSuccesslogoutEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.successlogout.getValue(), bundle);
    }

    @Override
    public void sendCancelLogoutEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.cancellogout.getValue(), bundle);
    }

    @Override
    public void sendRateAppEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.rateApp.getValue(), bundle);
    }

    @Override
    public void sendShareAppEvent() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(CustomEvents.shareApp.getValue(), bundle);
    }

    /**
     * Maps each custom event to its Firebase name: lowercase words joined by underscores, without
     * the "af_" prefix that the AppsFlyer enum uses. Firebase requires event names made of
     * letters, digits and underscores that start with a letter and have at most 40 characters.
     * Every value here keeps to that rule, so any new or changed name must as well.
     */
    private enum CustomEvents {
        startSubscription("start_subscription_trial"),
        tapCancelSubscription("tap_cancel_subscription"),
        setGoal("set_goal"),
        tapCategory("tap_category"),
        tapSubCategory("tap_sub_category"),
        playSoundEffect("play_sound_effect"),
        playSession("play_session"),
        downloadSession("download_session"),
        likeSession("like_session"),
        openMore("open_more"),
        openUserProfile("open_user_profile"),
        userChangeName("user_change_name"),
        userChangePhoto("user_change_photo"),
        userChangePassword("user_change_password"),
        openDownloadedLibrary("open_downloaded_library"),
        openSectionSessionList("section_session_list"),
        openPremium("open_premium"),
        closePremium("close_premium"),
        skipPremium("skip_premium"),
        notificationStatusChanged("notification_status_changed"),
        openSupport("open_support"),
        openOurStory("open_our_story"),
        openPrivacyPolicy("open_privacy_policy"),
        openTermsOfUse("open_terms_of_use"),
        successlogout("success_logout"),
        cancellogout("cancel_logout"),
        rateApp("rate_app"),
        shareApp("share_app");

        /**
         * Set once by the constructor and returned unchanged by getValue().
         */
        private final String value;

        CustomEvents(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
