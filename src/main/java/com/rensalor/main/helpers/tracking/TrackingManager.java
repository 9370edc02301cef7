/*
 * Fans out each analytics event to a fixed list of tracking back ends behind one TrackingService
 * facade. A lazily created process-wide instance builds that list once, adding an
 * AppsFlyerTrackerService and then a FirebaseTrackerService with the context from the first
 * getSharedInstance call. Every interface method loops over the list in insertion order and
 * forwards its arguments unchanged. Callers therefore depend only on TrackingService and never
 * reach a back end directly. Because the manager itself implements the interface, adding a back
 * end only means adding it to the constructor's list.
 */
package com.rensalor.main.helpers.tracking;

import android.content.Context;

import java.util.ArrayList;

/**
 * Serves as both the single entry point and a TrackingService, so it can be passed anywhere a
 * service is expected.
 */
public class TrackingManager implements TrackingService
{
    /**
     * Once created, it is held for the life of the process; nothing in this class clears it.
     */
    private static TrackingManager sharedInstance = null;
    /**
     * Filled only in the constructor and never changed afterwards, so every forwarding loop sees
     * the same services in the same order.
     */
    private ArrayList<TrackingService> servicesList = null;

    /**
     * Returns the one shared manager and creates it on first use. Only the first caller's context
     * reaches the services; later calls ignore their argument. For example, passing a different
     * activity on the second call still returns the manager built with the first one.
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
     * Private, so instances come only from getSharedInstance.
     */
    private TrackingManager(Context context)
    {
        // The order of the adds below fixes the order in which every event is delivered, first to
        // the first service and then to the second.
        servicesList = new ArrayList<>();

        //Add tracking services
        servicesList.add(new AppsFlyerTrackerService(context));
        servicesList.add(new FirebaseTrackerService(context));
    }

    /**
     * Every override follows the same shape: iterate servicesList and call the same method with
     * the same arguments. A new event needs a method on TrackingService, an implementation in each
     * service class and a loop here.
     */
    @Override
    public void sendUserId(String userId)
    {
        // Each forwarding loop runs synchronously on the caller's thread. If one service throws,
        // the loop stops and the services after it do not receive that event.
        for(TrackingService service : servicesList)
        {
            service.sendUserId(userId);
        }
    }

    @Override
    public void sendLoginEvent()
    {
        // No-argument events carry only their name; nothing here adds a timestamp or any user
        // data.
        for(TrackingService service : servicesList)
        {
            service.sendLoginEvent();
        }
    }

    @Override
    public void sendCompleteRegistrationEvent(RegistrationMethod method)
    {
        for(TrackingService service : servicesList)
        {
            // The enum constant itself is passed on, not its getValue() label.
            service.sendCompleteRegistrationEvent(method);
        }
    }

    /**
     * All four values are forwarded as the same strings the caller gave. Nothing here parses or
     * checks the price or currency.
     */
    @Override
    public void sendStartSubscriptionEvent(String subscriptionId, String subscriptionPlan, String subscriptionPrice, String subscriptionCurrency)
    {
        for(TrackingService service : servicesList)
        {
            service.sendStartSubscriptionEvent(subscriptionId, subscriptionPlan, subscriptionPrice, subscriptionCurrency);
        }
    }

    @Override
    public void sendTapCancelSubscriptionEvent(String subscriptionId, String subscriptionPlan)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapCancelSubscriptionEvent(subscriptionId, subscriptionPlan);
        }
    }

    @Override
    public void sendSetGoalEvent(String goalId, String goalName)
    {
        for(TrackingService service : servicesList)
        {
            service.sendSetGoalEvent(goalId, goalName);
        }
    }

    @Override
    public void sendTapCategoryEvent(String categoryId, String categoryName)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapCategoryEvent(categoryId, categoryName);
        }
    }

    @Override
    public void sendTapSubCategoryEvent(String subcategoryId, String subcategoryName)
    {
        for(TrackingService service : servicesList)
        {
            service.sendTapSubCategoryEvent(subcategoryId, subcategoryName);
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
    public void sendPlaySessionEvent(String sessionId, String sessionTitle)
    {
        for(TrackingService service : servicesList)
        {
            service.sendPlaySessionEvent(sessionId, sessionTitle);
        }
    }

    @Override
    public void sendDownloadSessionEvent(String sessionId, String sessionTitle)
    {
        for(TrackingService service : servicesList)
        {
            service.sendDownloadSessionEvent(sessionId, sessionTitle);
        }
    }

    @Override
    public void sendLikeSessionEvent(String sessionId, String sessionTitle)
    {
        for(TrackingService service : servicesList)
        {
            service.sendLikeSessionEvent(sessionId, sessionTitle);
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
    public void sendOpenSectionSessionListEvent(String sectionId, String sectionName)
    {
        for(TrackingService service : servicesList)
        {
            service.sendOpenSectionSessionListEvent(sectionId, sectionName);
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
        // Forwarded as a primitive boolean, so no null state can reach the services.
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
