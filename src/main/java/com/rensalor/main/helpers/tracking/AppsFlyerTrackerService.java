/*
 * Forwards app analytics events to the AppsFlyer SDK through its shared singleton, with one
 * TrackingService method per event. Each method builds a fresh parameter map from its arguments
 * and hands it to trackEvent, together with the stored Context and an event name. No map or other
 * state outlives a call. Event names come from the private CustomEvents enum, except for login,
 * registration and subscription start, which use literal "af_" names. No call order is required;
 * sendUserId only sets the customer user ID on the same singleton the event methods use.
 */
package com.rensalor.main.helpers.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTrackerService implements TrackingService {
    /**
     * Set once in the constructor and passed unchanged to every trackEvent call, so this Context
     * is held for as long as the tracker lives.
     */
    private Context mContext;

    public AppsFlyerTrackerService(Context context) {
        mContext = context;
    }

    @Override
    public void sendUserId(String userId) {
        // The ID goes onto the process-wide AppsFlyerLib instance, not onto this object, so any
        // other code using AppsFlyerLib.getInstance() works with the same ID.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @Override
    public void sendLoginEvent() {
        // An empty map is sent rather than null, so the event carries no parameters; the
        // no-argument methods further down follow the same pattern.
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", eventValue);
    }

    @Override
    public void sendCompleteRegistrationEvent(RegistrationMethod registrationMethod) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // registrationMethod is dereferenced directly, so a null argument throws
        // NullPointerException before anything is tracked.
        eventValue.put("af_registration_method", registrationMethod.getValue());
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);
    }

    @Override
    public void sendStartSubscriptionEvent(String id, String plan, String price, String currency) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", id);
        eventValue.put("plan", plan);
        eventValue.put("af_price", price);
        eventValue.put("af_currency", currency);
        // The price is passed on as the exact String given, so "4.99" with currency "USD" is sent
        // as af_price="4.99" and af_currency="USD", with no parsing or rounding here. The event
        // name is the literal "af_purchase", not a CustomEvents value.
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);
    }

    @Override
    public void sendTapCancelSubscriptionEvent(String id, String plan) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", id);
        eventValue.put("plan", plan);
        // The name is looked up through the enum, so this is sent as "af_tap_cancel_subscription".
        // The af_content_id and plan keys match the ones the subscription-start event uses.
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.tapCancelSubscription.getValue(), eventValue);
    }

    @Override
    public void sendSetGoalEvent(String id, String name) {
        // The category, session and section-list events below use the same id/name pair.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // HashMap accepts null values, so a null id or name still adds its key, with a null value,
        // instead of failing here.
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.setGoal.getValue(), eventValue);
    }

    @Override
    public void sendTapCategoryEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.tapCategory.getValue(), eventValue);
    }

    @Override
    public void sendTapSubCategoryEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.tapSubCategory.getValue(), eventValue);
    }

    @Override
    public void sendPlaySoundEffectEvent(String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Only "name" is attached; unlike the neighbouring content events there is no "id" key.
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.playSoundEffect.getValue(), eventValue);
    }

    @Override
    public void sendPlaySessionEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.playSession.getValue(), eventValue);
    }

    @Override
    public void sendDownloadSessionEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.downloadSession.getValue(), eventValue);
    }

    @Override
    public void sendLikeSessionEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.likeSession.getValue(), eventValue);
    }

    @Override
    public void sendOpenMoreEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openMore.getValue(), eventValue);
    }

    @Override
    public void sendOpenUserProfileEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openUserProfile.getValue(), eventValue);
    }

    @Override
    public void sendUserChangeNameEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.userChangeName.getValue(), eventValue);
    }

    @Override
    public void sendUserChangePhotoEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.userChangePhoto.getValue(), eventValue);
    }

    @Override
    public void sendUserChangePasswordEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.userChangePassword.getValue(), eventValue);
    }

    @Override
    public void sendOpenDownloadedLibraryEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openDownloadedLibrary.getValue(), eventValue);
    }

    @Override
    public void sendOpenSectionSessionListEvent(String id, String name) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("id", id);
        eventValue.put("name", name);
        // The event name actually sent is "af_section_session_list", which lacks the "open" that
        // the constant and method names carry.
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openSectionSessionList.getValue(), eventValue);
    }

    @Override
    public void sendOpenPremiumEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openPremium.getValue(), eventValue);
    }

    @Override
    public void sendClosePremiumEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.closePremium.getValue(), eventValue);
    }

    @Override
    public void sendSkipPremiumEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.skipPremium.getValue(), eventValue);
    }

    @Override
    public void sendNotificationStatusChangedEvent(boolean status) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The boolean is autoboxed to a Boolean in the map, so this parameter is sent as a
        // true/false value, not as a string like the others.
        eventValue.put("status", status);
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.notificationStatusChanged.getValue(), eventValue);
    }

    @Override
    public void sendOpenSupportEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openSupport.getValue(), eventValue);
    }

    @Override
    public void sendOpenOurStoryEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openOurStory.getValue(), eventValue);
    }

    @Override
    public void sendOpenPrivacyPolicyEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openPrivacyPolicy.getValue(), eventValue);
    }

    @Override
    public void sendOpenTermsOfUseEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.openTermsOfUse.getValue(), eventValue);
    }

    @Override
    public void sendSuccesslogoutEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        // The constant names successlogout and cancellogout are all lowercase; the strings they
        // map to are "af_success_logout" and "af_cancel_logout".
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.successlogout.getValue(), eventValue);
    }

    @Override
    public void sendCancelLogoutEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.cancellogout.getValue(), eventValue);
    }

    @Override
    public void sendRateAppEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.rateApp.getValue(), eventValue);
    }

    @Override
    public void sendShareAppEvent() {
        HashMap<String, Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(mContext, CustomEvents.shareApp.getValue(), eventValue);
    }

    /**
     * Maps each custom event to the name AppsFlyer receives, and every value carries the "af_"
     * prefix. Renaming a constant only affects this file, but editing a string changes the event
     * name recorded for every later send.
     */
    private enum CustomEvents {
        startSubscription("af_start_subscription_trial"),
        tapCancelSubscription("af_tap_cancel_subscription"),
        setGoal("af_set_goal"),
        tapCategory("af_tap_category"),
        tapSubCategory("af_tap_sub_category"),
        playSoundEffect("af_play_sound_effect"),
        playSession("af_play_session"),
        downloadSession("af_download_session"),
        likeSession("af_like_session"),
        openMore("af_open_more"),
        openUserProfile("af_open_user_profile"),
        userChangeName("af_user_change_name"),
        userChangePhoto("af_user_change_photo"),
        userChangePassword("af_user_change_password"),
        openDownloadedLibrary("af_open_downloaded_library"),
        openSectionSessionList("af_section_session_list"),
        openPremium("af_open_premium"),
        closePremium("af_close_premium"),
        skipPremium("af_skip_premium"),
        notificationStatusChanged("af_notification_status_changed"),
        openSupport("af_open_support"),
        openOurStory("af_open_our_story"),
        openPrivacyPolicy("af_open_privacy_policy"),
        openTermsOfUse("af_open_terms_of_use"),
        successlogout("af_success_logout"),
        cancellogout("af_cancel_logout"),
        rateApp("af_rate_app"),
        shareApp("af_share_app");


        /**
         * Fixed by the constructor; getValue() returns it unchanged.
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
