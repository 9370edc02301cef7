/*
 * Declares the full set of analytics events the app can report. Each is one void method that takes
 * only plain strings, a boolean or the RegistrationMethod enum. Implementations receive these
 * calls either directly or through the manager, which forwards them to every registered service.
 */
package com.rensalor.main.helpers.tracking;

public interface TrackingService
{
    /**
     * Nested, and therefore implicitly static. Each constant carries a fixed display label; for
     * example, email.getValue() returns "Email".
     */
    enum RegistrationMethod
    {
        facebook("Facebook"),
        email("Email"),
        anonymous("Anonymous");
        private final String value;
        /**
         * The label is set once per constant and never changes.
         */
        private RegistrationMethod(String value) {this.value = value; }
        public String getValue() {return value;}
    }

    void sendUserId(String userId);
    void sendLoginEvent();
    void sendCompleteRegistrationEvent(RegistrationMethod method);
    void sendStartSubscriptionEvent(String subscriptionId, String subscriptionPlan, String subscriptionPrice, String subscriptionCurrency);
    void sendTapCancelSubscriptionEvent(String subscriptionId, String subscriptionPlan);
    void sendSetGoalEvent(String goalId, String goalName);
    void sendTapCategoryEvent(String categoryId, String categoryName);
    void sendTapSubCategoryEvent(String subcategoryId, String subcategoryName);
    void sendPlaySoundEffectEvent(String soundEffectSelection);
    void sendPlaySessionEvent(String sessionId, String sessionTitle);
    void sendDownloadSessionEvent(String sessionId, String sessionTitle);
    void sendLikeSessionEvent(String sessionId, String sessionTitle);
    void sendOpenMoreEvent();
    void sendOpenUserProfileEvent();
    void sendUserChangeNameEvent();
    void sendUserChangePhotoEvent();
    void sendUserChangePasswordEvent();
    void sendOpenDownloadedLibraryEvent();
    void sendOpenSectionSessionListEvent(String sectionId, String sectionName);
    void sendOpenPremiumEvent();
    void sendClosePremiumEvent();
    void sendSkipPremiumEvent();
    /**
     * Apart from registration, this is the only event whose payload is not a string.
     */
    void sendNotificationStatusChangedEvent(boolean notificationStatus);
    void sendOpenSupportEvent();
    void sendOpenOurStoryEvent();
    void sendOpenPrivacyPolicyEvent();
    void sendOpenTermsOfUseEvent();
    void sendSuccesslogoutEvent();
    void sendCancelLogoutEvent();
    void sendRateAppEvent();
    void sendShareAppEvent();
}
