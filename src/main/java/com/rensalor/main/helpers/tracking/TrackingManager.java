package com.rensalor.main.helpers.tracking;

import android.content.Context;

import java.util.ArrayList;

/**
 * Fans every TrackingService call out to each registered service, so callers can treat the whole
 * set as a single TrackingService. Services are called one after another in list order, on the
 * caller's thread.
 */
public class TrackingManager implements TrackingService
{
    private static TrackingManager sharedInstance = null;
    private ArrayList<TrackingService> servicesList = null;

    /**
     * Lazily creates the one shared instance. The context is used only on the first call. Later
     * calls ignore their argument and return the instance built from that first context.
     */
    public static TrackingManager getSharedInstance(Context context)
    {
        if(sharedInstance == null)
        {
            sharedInstance = new TrackingManager(context);
        }

        return sharedInstance;
    }

    /**
     * Private, so getSharedInstance is the only way to obtain a manager.
     */
    private TrackingManager(Context context)
    {
        // The list is filled once here and never changed afterwards, so the set of services is
        // fixed for the life of the shared instance.
        servicesList = new ArrayList<>();

        //Add tracking services
        servicesList.add(new AppsFlyerTrackerService(context));
        // Insertion order is dispatch order. A service added here receives every event, so it must
        // implement every method of TrackingService.
        servicesList.add(new FirebaseTrackerService(context));
    }

    @Override
    public void sendUserId(String userId)
    {
        // If a service throws, the exception reaches the caller and services later in the list do
        // not receive this call.
        for(TrackingService service : servicesList)
        {
            service.sendUserId(userId);
        }
    }

    @Override
    public void sendLoginEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendLoginEvent();
        }
    }

    @Override
    public void sendCompleteRegistrationEvent(RegistrationMethod method)
    {
        // The enum value is passed on unchanged. Each service chooses how to turn it into a label,
        // for example through getValue().
        for(TrackingService service : servicesList)
        {
            service.sendCompleteRegistrationEvent(method);
        }
    }

    /**
     * All four values are forwarded as the same strings the caller gave. Nothing here parses or
     * checks the price or term.
     */
    @Override
    public void sendStartSubscriptionEvent(String subscriptionPlanTier, String subscriptionPlanTitle, String subscriptionPrice, String subscriptionTerm)
    {
        for(TrackingService service : servicesList)
        {
            service.sendStartSubscriptionEvent(subscriptionPlanTier, subscriptionPlanTitle, subscriptionPrice, subscriptionTerm);
        }
    }

    @Override
    public void sendTapCancelSubscriptionEvent(String subscriptionPrice, String subscriptionTerm)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapCancelSubscriptionEvent(subscriptionPrice, subscriptionTerm);
        }
    }

    @Override
    public void sendSetGoalEvent(String goalTier, String goalName)
    {
        for(TrackingService service : servicesList)
        {
            service.sendSetGoalEvent(goalTier, goalName);
        }
    }

    @Override
    public void sendTapCategoryEvent(String categoryName, String categoryTier)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapCategoryEvent(categoryName, categoryTier);
        }
    }

    @Override
    public void sendTapSubCategoryEvent(String subcategoryName, String subcategoryTier)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapSubCategoryEvent(subcategoryName, subcategoryTier);
        }
    }

    @Override
    public void sendPlaySoundEffectEvent(String soundEffectSelection)
    {
        for(TrackingService service : servicesList)
        {
            service.sendPlaySoundEffectEvent(soundEffectSelection);
        }
    }

    @Override
    public void sendPlaySessionEvent(String sessionName, String playMethod)
    {
        for(TrackingService service : servicesList)
        {
            service.sendPlaySessionEvent(sessionName, playMethod);
        }
    }

    @Override
    public void sendDownloadSessionEvent(String sessionTitle, String trackType)
    {
        for(TrackingService service : servicesList)
        {
            service.sendDownloadSessionEvent(sessionTitle, trackType);
        }
    }

    @Override
    public void sendLikeSessionEvent(String sessionTitle, String operation)
    {
        for(TrackingService service : servicesList)
        {
            service.sendLikeSessionEvent(sessionTitle, operation);
        }
    }

    @Override
    public void sendOpenMoreEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenMoreEvent();
        }
    }

    @Override
    public void sendOpenUserProfileEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenUserProfileEvent();
        }
    }

    @Override
    public void sendUserChangeNameEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendUserChangeNameEvent();
        }
    }

    @Override
    public void sendUserChangePhotoEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendUserChangePhotoEvent();
        }
    }

    @Override
    public void sendUserChangePasswordEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendUserChangePasswordEvent();
        }
    }

    @Override
    public void sendOpenDownloadedLibraryEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenDownloadedLibraryEvent();
        }
    }

    @Override
    public void sendOpenSectionSessionListEvent(String sectionName, String category)
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenSectionSessionListEvent(sectionName, category);
        }
    }

    @Override
    public void sendOpenPremiumEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenPremiumEvent();
        }
    }

    @Override
    public void sendClosePremiumEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendClosePremiumEvent();
        }
    }

    @Override
    public void sendSkipPremiumEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendSkipPremiumEvent();
        }
    }

    @Override
    public void sendNotificationStatusChangedEvent(boolean notificationStatus)
    {
        // A boolean rather than a string, so each service decides how to encode on and off.
        for(TrackingService service : servicesList)
        {
            service.sendNotificationStatusChangedEvent(notificationStatus);
        }
    }

    @Override
    public void sendOpenSupportEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenSupportEvent();
        }
    }

    @Override
    public void sendOpenOurStoryEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenOurStoryEvent();
        }
    }

    @Override
    public void sendOpenPrivacyPolicyEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenPrivacyPolicyEvent();
        }
    }

    @Override
    public void sendOpenTermsOfUseEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenTermsOfUseEvent();
        }
    }

    @Override
    public void sendSuccesslogoutEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendSuccesslogoutEvent();
        }

    }

    @Override
    public void sendCancelLogoutEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendCancelLogoutEvent();
        }
    }

    @Override
    public void sendRateAppEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendRateAppEvent();
        }
    }

    @Override
    public void sendShareAppEvent()
    {
        for(TrackingService service : servicesList)
        {
            service.sendShareAppEvent();
        }
    }
}
