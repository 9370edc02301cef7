/*
 * Holds the signed-in user's API data in memory for one shared instance and mirrors parts of it
 * into UserSharedPreferenceHelper. Premium data is mirrored on every setApiUserInfo, and a
 * has-selected-goals flag is set when any goal is selected. Subscription types are cached with
 * their fetch time and served for one hour. The feelings list and feeling sessions share one
 * timestamp and are served for four hours, after which reading either clears both. resetData
 * clears user data and stored preferences, while resetWhenChangeLanguage only drops the cached
 * subscription types and feelings.
 */
package com.rensalor.main.helpers;

import android.app.Application;

import com.rensalor.main.models.data.APIFeelingItem;
import com.rensalor.main.models.data.APIFeelingSessions;
import com.rensalor.main.models.data.APIFeelingsList;
import com.rensalor.main.models.data.APIGoal;
import com.rensalor.main.models.data.APIPremium;
import com.rensalor.main.models.data.APISubscriptionTypeCampaign;
import com.rensalor.main.models.data.APISubscriptionTypeItem;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.data.CachedSubscriptionTypes;
import com.rensalor.main.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class UserInfoManager {

    private APIUserInfo apiUserInfo;
    private ArrayList<APIGoal> apiGoals;
    private UserSharedPreferenceHelper userSharedPreferenceHelper;
    /**
     * Subscription types paired with the time they were cached. Replaced only by a non-null
     * response that has items.
     */
    private CachedSubscriptionTypes cachedSubscriptions;

    // Feelings Cache Values
    private APIFeelingsList apiFeelingsList;
    private APIFeelingSessions apiFeelingSessions;
    /**
     * One timestamp for both feelings fields, and setting either refreshes it. E.g. a list stored
     * at hour 0 and sessions stored at hour 3 both stay valid until hour 7.
     */
    private Date feelingCacheDate;


    private static UserInfoManager ourInstance;

    public static UserInfoManager getInstance(Application application) {
        if (ourInstance == null) {
            ourInstance = new UserInfoManager(application);
        }
        return ourInstance;
    }

    private UserInfoManager(Application application) {
        userSharedPreferenceHelper = UserSharedPreferenceHelper.getInstance(application);
    }

    public void setApiUserInfo(APIUserInfo apiUserInfo) {
        this.apiUserInfo = apiUserInfo;
        // Passing null also stores null premium data, which makes getIsUserPremium return false.
        updatePremiumDataInSharedPreference();
    }

    private void updatePremiumDataInSharedPreference() {
        APIPremium apiPremium = null;
        if (apiUserInfo != null) {
            apiPremium = apiUserInfo.getPremium();
        }
        userSharedPreferenceHelper.savePremiumData(apiPremium);
    }

    public APIUserInfo getApiUserInfo() {
        return apiUserInfo;
    }

    public void setSubscriptionTypes(APISubscriptionTypes subscriptionTypes) {
        // A null response, or one without items, keeps the previous cache and its time.
        if (subscriptionTypes != null && subscriptionTypes.getItems() != null) {
            cachedSubscriptions = new CachedSubscriptionTypes(subscriptionTypes, new Date());
        }
    }

    public APISubscriptionTypes getSubscriptionTypes() {
        if (cachedSubscriptions != null) {
            long cacheDateDiff = DateUtil.getDateIntervalInMillis(cachedSubscriptions.getDate(), new Date());
            // 3,600,000 ms is one hour. A negative interval also counts as expired. An expired
            // cache returns null here but is not cleared.
            if (cacheDateDiff >= 0 && cacheDateDiff < 3600000) {
                return cachedSubscriptions.getTypes();
            }
        }
        return null;
    }

    public boolean isRamadan() {
        APISubscriptionTypeItem campaignItem = getActiveCampaign();
        if (campaignItem != null) {
            // getActiveCampaign only returns items whose discount campaign is non-null, so this
            // call never reaches a null campaign.
            return campaignItem.getDiscountCampaign().getIsRamadan();
        } else {
            return false;
        }
    }

    public APISubscriptionTypeItem getActiveCampaign() {
        APISubscriptionTypeItem activeCampaignItem = null;
        // Reads the cache regardless of its age, unlike getSubscriptionTypes.
        if (cachedSubscriptions != null &&
                cachedSubscriptions.getTypes() != null &&
                cachedSubscriptions.getTypes().getItems() != null) {
            // the last item with a discount campaign wins
            for (APISubscriptionTypeItem subscriptionItem : cachedSubscriptions.getTypes().getItems().getAllItems().getItems()) {
                APISubscriptionTypeCampaign discountCampaign = subscriptionItem.getDiscountCampaign();
                if (discountCampaign != null && discountCampaign.getId() != null) {
                    activeCampaignItem = subscriptionItem;
                }
            }
        }
        return activeCampaignItem;
    }

    public void setApiGoals(ArrayList<APIGoal> apiGoals) {
        this.apiGoals = apiGoals;
        // switch selection status in shared preferences
        updateHasSelectedGoalsInSharedPreference();
    }

    public void updateGoalsSelectionStatus(ArrayList<String> selectedGoalIds) {
        if (apiGoals != null) {
            for (APIGoal apiGoal : apiGoals) {
                // selectedGoalIds must be non-null whenever goals are loaded. Goals not in it are
                // marked unselected.
                if (selectedGoalIds.contains(apiGoal.getId())) {
                    apiGoal.setSelected(1);
                } else {
                    apiGoal.setSelected(0);
                }
            }
        }
        // switch selection status in shared preferences
        updateHasSelectedGoalsInSharedPreference();
    }

    private void updateHasSelectedGoalsInSharedPreference() {
        boolean hasSelected = false;
        if (this.apiGoals != null) {
            for (APIGoal goal : this.apiGoals) {
                if (goal.getIsSelected()) {
                    hasSelected = true;
                    break;
                }
            }
        }
        // Only ever writes true. With no selected goal, any earlier stored value is left as it is.
        if (hasSelected) {
            userSharedPreferenceHelper.saveUserSelectGoals();
        }
    }

    public ArrayList<APIGoal> getApiGoals() {
        return apiGoals;
    }

    public boolean getIsUserPremium() {
        // Premium status comes from the stored JSON, not from apiUserInfo. It lasts until premium
        // data is saved as null or the preferences are cleared.
        return userSharedPreferenceHelper.getAPIPremium() != null;
    }

    public APIPremium getUserPremiumData() {
        return userSharedPreferenceHelper.getAPIPremium();
    }

    public boolean getIsAnonymous() {
        String userId = this.userSharedPreferenceHelper.getUserId();
        // Anonymous is judged by the stored user ID, while isUserLogged checks the token, so the
        // two are separate tests.
        return userId == null || userId.isEmpty();
    }

    public boolean isUserLogged() {
        return this.userSharedPreferenceHelper.isUserLogged();
    }

    public void resetWhenChangeLanguage() {
        resetFeelingsCache();
        cachedSubscriptions = null;
    }

    public void resetData() {
        // setApiGoals(null) writes nothing, and setApiUserInfo(null) removes the stored premium
        // data before the whole user file is cleared. Unlike resetWhenChangeLanguage, this keeps
        // the subscription cache.
        setApiGoals(null);
        setApiUserInfo(null);
        resetFeelingsCache();
        this.userSharedPreferenceHelper.resetData();
    }

    public void removeProfilePicture() {
        if (this.apiUserInfo != null) {
            this.apiUserInfo.setImage(null);
        }
    }

    public void setFeelingsInCache(APIFeelingsList apiFeelingsList) {
        this.apiFeelingsList = apiFeelingsList;
        feelingCacheDate = new Date();
    }

    public void setFeelingSessionsInCache(APIFeelingSessions apiFeelingSessions) {
        this.apiFeelingSessions = apiFeelingSessions;
        feelingCacheDate = new Date();
    }

    private boolean isValidFeelingCache() {
        if (feelingCacheDate != null) {
            long cacheDiff = DateUtil.getDateIntervalInMillis(feelingCacheDate, new Date());
            // 14,400,000 ms is four hours. A never-set date or a negative interval counts as
            // invalid.
            if (cacheDiff >= 0 && cacheDiff < 14400000) {
                return true;
            }
        }
        return false;
    }

    private void resetFeelingsCache() {
        this.apiFeelingSessions = null;
        this.apiFeelingsList = null;
        this.feelingCacheDate = null;
    }

    public void updateCachedFeelings(ArrayList<String> selectedFeelings) {
        // Sessions are dropped so they are fetched again for the new selection, while the list
        // keeps its cache time.
        apiFeelingSessions = null;
        if (apiFeelingsList != null && apiFeelingsList.getItems() != null) {
            for (APIFeelingItem feelingItem : apiFeelingsList.getItems()) {
                feelingItem.setSelected(0);
                // selectedFeelings must be non-null when a list is cached. Each item is reset to 0
                // before being marked, so deselected feelings are cleared.
                if (selectedFeelings.contains(feelingItem.getId())) {
                    feelingItem.setSelected(1);
                }
            }
        }
    }

    public APIFeelingsList getApiFeelingItems() {
        if (!isValidFeelingCache()) {
            // An expired cache clears both feelings fields, so this then returns null.
            resetFeelingsCache();
        }
        return apiFeelingsList;
    }

    public APIFeelingSessions getApiFeelingSessions() {
        if (!isValidFeelingCache()) {
            resetFeelingsCache();
        }
        return apiFeelingSessions;
    }

}
