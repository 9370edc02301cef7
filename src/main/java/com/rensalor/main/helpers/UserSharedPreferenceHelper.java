/*
 * Stores per-user state in a private SharedPreferences file behind one lazily created instance. It
 * holds the auth token and user ID, a goals-selected flag, the notification setting, and premium
 * data as JSON. Each write commits synchronously. Premium data is serialized with Gson on save and
 * parsed again on every read, so each read builds a new object. resetData clears every key, which
 * makes isUserLogged false and drops premium status.
 */
package com.rensalor.main.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rensalor.main.models.data.APIPremium;

public class UserSharedPreferenceHelper {

    private static UserSharedPreferenceHelper ourInstance;
    private SharedPreferences userSharedPreference;
    private String USER_SR_file_name = "newlife_user_info_ref_file";
    private String USER_AUTH_TOKEN = "user_token";
    private String USER_AUTH_USER_ID_KEY = "user_id";
    private String USER_SELECT_GOALS_KEY = "user_select_goals";
    private String USER_SETTINGS_NOTIFICATION_KEY = "user_settings_notification";
    private String USER_API_PREMIUM_KEY = "user_api_premium";

    public static UserSharedPreferenceHelper getInstance(Application application) {
        if (ourInstance == null) {
            ourInstance = new UserSharedPreferenceHelper(application);
        }
        return ourInstance;
    }

    private UserSharedPreferenceHelper(Application application) {
        userSharedPreference = application.getSharedPreferences(USER_SR_file_name, Context.MODE_PRIVATE);
    }

    public void saveUserSession(String userToken, String userId) {
        SharedPreferences.Editor editor = userSharedPreference.edit();
        // Token and ID are written in one commit, so they are stored together.
        editor.putString(USER_AUTH_TOKEN, userToken);
        editor.putString(USER_AUTH_USER_ID_KEY, userId);
        editor.commit();
    }

    public String getUserToken() {
        return userSharedPreference.getString(USER_AUTH_TOKEN, null);
    }

    public String getUserId() {
        return userSharedPreference.getString(USER_AUTH_USER_ID_KEY, null);
    }

    public void saveUserSelectGoals() {
        SharedPreferences.Editor editor = userSharedPreference.edit();
        editor.putBoolean(USER_SELECT_GOALS_KEY, true);
        editor.commit();
    }

    public boolean getUserHasSelectGoals() {
        // Defaults to false until saveUserSelectGoals stores true. Only resetData clears it.
        return userSharedPreference.getBoolean(USER_SELECT_GOALS_KEY, false);
    }

    public boolean getNotificationSettings() {
        // Notifications read as off until a setting is saved.
        return userSharedPreference.getBoolean(USER_SETTINGS_NOTIFICATION_KEY, false);
    }

    public void saveNotificationSettings(boolean notificationEnabled) {
        SharedPreferences.Editor editor = userSharedPreference.edit();
        editor.putBoolean(USER_SETTINGS_NOTIFICATION_KEY, notificationEnabled);
        editor.commit();
    }

    public APIPremium getAPIPremium() {
        String premiumDataInJSON = userSharedPreference.getString(USER_API_PREMIUM_KEY, null);
        // A missing or empty string means no premium data; otherwise Gson rebuilds the object.
        if (premiumDataInJSON != null && !premiumDataInJSON.isEmpty()) {
            Gson gson = new Gson();
            APIPremium apiSubscriptionType = gson.fromJson(premiumDataInJSON, APIPremium.class);
            return apiSubscriptionType;
        } else {
            return null;
        }
    }

    public void savePremiumData(APIPremium premiumData) {
        String premiumInJSON = null;
        if (premiumData != null) {
            Gson gson = new Gson();
            premiumInJSON = gson.toJson(premiumData);
        }
        SharedPreferences.Editor editor = userSharedPreference.edit();
        // With null, putString removes the key, so getAPIPremium then returns null.
        editor.putString(USER_API_PREMIUM_KEY, premiumInJSON);
        editor.commit();
    }

    public boolean isUserLogged() {
        String userToken = getUserToken();
        // Logged in means a non-null, non-empty token. The user ID is not checked.
        return !(userToken == null || userToken.isEmpty());
    }

    public void resetData() {
        SharedPreferences.Editor editor = userSharedPreference.edit();
        editor.clear().commit();
    }

}
