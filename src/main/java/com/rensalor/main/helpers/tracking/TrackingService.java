package com.rensalor.main.helpers.tracking;

/**
 * Contract shared by every tracker and by TrackingManager itself. A method added here must be
 * added to each implementation and forwarded in TrackingManager.
 */
public interface TrackingService
{
    /**
     * Constant names are lowercase and differ from their labels. For example, email.getValue()
     * returns "Email" while name() returns "email". Renaming a constant changes name() but not the
     * label.
     */
    enum RegistrationMethod
    {
        facebook("Facebook"),
        email("Email"),
        anonymous("Anonymous");
        private final String value;
        private RegistrationMethod(String value) {this.value = value; }
        public String getValue() {return value;}
    }

    void sendUserId(String userId);
    void sendLoginEvent();
    void sendCompleteRegistrationEvent(RegistrationMethod method);
    void sendStartSubscriptionEvent(String subscriptionPlanTier, String subscriptionPlanTitle, String subscriptionPrice, String subscriptionTerm);
    void sendTapCancelSubscriptionEvent(String subscriptionPrice, String subscriptionTerm);
    void sendSetGoalEvent(String goalTier, String goalName);
    void sendTapCategoryEvent(String categoryName, String categoryTier);
    void sendTapSubCategoryEvent(String subcategoryName, String subcategoryTier);
    void sendPlaySoundEffectEvent(String soundEffectSelection);
    void sendPlaySessionEvent(String sessionName, String playMethod);
    void sendDownloadSessionEvent(String sessionTitle, String trackType);
    void sendLikeSessionEvent(String sessionTitle, String operation);
    void sendOpenMoreEvent();
    void sendOpenUserProfileEvent();
    void sendUserChangeNameEvent();
    void sendUserChangePhotoEvent();
    void sendUserChangePasswordEvent();
    void sendOpenDownloadedLibraryEvent();
    void sendOpenSectionSessionListEvent(String sectionName, String category);
    void sendOpenPremiumEvent();
    void sendClosePremiumEvent();
    void sendSkipPremiumEvent();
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
