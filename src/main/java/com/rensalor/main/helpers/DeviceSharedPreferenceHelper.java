/*
 * Keeps device-level state in a private SharedPreferences file behind one lazily created instance.
 * It stores the push token and whether it reached the server, a generated request-header ID,
 * permission and first-open flags, per-code discount flags, and which sessions were rated. Every
 * setter writes through an editor and commits synchronously. The rated-session map is the only
 * state also held in memory: it is loaded from JSON once in the constructor and rewritten whole
 * after each change.
 */
package com.rensalor.main.helpers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rensalor.main.models.data.SessionRateStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DeviceSharedPreferenceHelper {

    private static DeviceSharedPreferenceHelper ourInstance;
    private SharedPreferences deviceSharedPreference;
    private String Device_SR_file_name = "newlife_device_ref_file";
    private String DEVICE_FCM_TOKEN = "device_fcm_token";
    private String IS_DEVICE_FCM_TOKEN_SENT = "fcm_token_sent_to_server";
    private String DEVICE_ID_FOR_REQUEST_HEADER = "device_id_rh";
    private String RATED_SESSIONS = "rated_sessions";
    private String IS_APP_OPENED_FOR_FIRST_TIME = "is_app_opened_first_time";
    /**
     * In-memory copy of the rated sessions, keyed by session ID. canRateSession reads only this
     * map, so the stored JSON is read just once, at construction.
     */
    private Map<String, Boolean> ratedSessions = new HashMap<>();

    public static DeviceSharedPreferenceHelper getInstance(Application application) {
        if (ourInstance == null) {
            ourInstance = new DeviceSharedPreferenceHelper(application);
        }
        return ourInstance;
    }

    private DeviceSharedPreferenceHelper(Application application) {
        deviceSharedPreference = application.getSharedPreferences(Device_SR_file_name, Context.MODE_PRIVATE);
        // Must run after the preferences are opened, since it reads the stored JSON from them.
        initializeRatedSession();
    }

    private void initializeRatedSession() {
        String ratedSessionJson = deviceSharedPreference.getString(RATED_SESSIONS, null);
        SessionRateStatus ratedStatus = null;
        if (ratedSessionJson != null && !ratedSessionJson.isEmpty()) {
            Gson gson = new Gson();
            ratedStatus = gson.fromJson(ratedSessionJson, SessionRateStatus.class);
        }
        // A missing or empty string, or a parsed object without a map, leaves the map empty.
        if (ratedStatus != null) {
            if (ratedStatus.getRatedSessions() != null) {
                ratedSessions.putAll(ratedStatus.getRatedSessions());
            }
        }

    }

    public void saveDeviceFCMToken(String fcmToken) {
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putString(DEVICE_FCM_TOKEN, fcmToken);
        editor.commit();
    }

    public String getDeviceFCMToken() {
        return deviceSharedPreference.getString(DEVICE_FCM_TOKEN, null);
    }

    private void saveDeviceIDForRequestHeader(String deviceid) {
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putString(DEVICE_ID_FOR_REQUEST_HEADER, deviceid);
        editor.commit();
    }

    public String getDeviceIDForRequestHeader() {
        String requestHeaderId = deviceSharedPreference.getString(DEVICE_ID_FOR_REQUEST_HEADER, null);
        if (requestHeaderId == null) {
            // The first call on a device with no stored ID creates a random UUID and saves it.
            // Later calls return that same value until the file is cleared.
            requestHeaderId = UUID.randomUUID().toString();
            saveDeviceIDForRequestHeader(requestHeaderId);
        }
        return requestHeaderId;
    }

    public void savePermissionStatus(String permissionTitle, boolean status) {
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        // The permission title itself is the key, so any string can be stored. An unknown title
        // reads back as false.
        editor.putBoolean(permissionTitle, status);
        editor.commit();
    }

    public boolean getPermissionStatus(String permissionTitle) {
        return deviceSharedPreference.getBoolean(permissionTitle, false);
    }

    public void updateFCMTokenSentToServerFlag(boolean fcmStatus) {
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putBoolean(IS_DEVICE_FCM_TOKEN_SENT, fcmStatus);
        editor.commit();
    }

    public boolean isDeviceFCMTokenSentToServer() {
        return deviceSharedPreference.getBoolean(IS_DEVICE_FCM_TOKEN_SENT, false);
    }

    public void updateIsAppOpenedFlag(boolean flag) {
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putBoolean(IS_APP_OPENED_FOR_FIRST_TIME, flag);
        editor.commit();
    }

    public boolean isFirstAppOpen() {
        // The stored flag defaults to false, so this returns true until
        // updateIsAppOpenedFlag(true) is called.
        return !deviceSharedPreference.getBoolean(IS_APP_OPENED_FOR_FIRST_TIME, false);
    }

    public boolean isFirstDiscountOffer(String discountCode) {
        // Each code gets its own key, e.g. "SPRING" becomes "Discount-SPRING". The offer counts as
        // first until discountOfferOpened stores true for that key.
        String key = "Discount-" + discountCode;
        boolean value = deviceSharedPreference.getBoolean(key, false);
        return !value;
    }

    public void discountOfferOpened(String discountCode) {
        String key = "Discount-" + discountCode;
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    private void saveRatedStatus() {
        String ratedSessionsJson = null;
        if (ratedSessions != null) {
            // The whole map is wrapped and serialized each time, so after a save the stored JSON
            // mirrors the in-memory map.
            SessionRateStatus ratedStatus = new SessionRateStatus(ratedSessions);
            Gson gson = new Gson();
            ratedSessionsJson = gson.toJson(ratedStatus);
        }
        SharedPreferences.Editor editor = deviceSharedPreference.edit();
        editor.putString(RATED_SESSIONS, ratedSessionsJson);
        editor.commit();
    }

    public boolean canRateSession(String sessionId) {
        Boolean isRated = ratedSessions.get(sessionId);
        boolean rated = false;
        if (isRated != null) {
            rated = isRated.booleanValue();
        }
        // nextInt(11) gives 0 to 10, and 0, 3, 6 and 9 are divisible by 3. An unrated session
        // therefore passes with a chance of 4 in 11, and a rated one never does.
        int randomNum = new Random().nextInt(11); // [0,10]
        if (rated == false && (randomNum % 3 == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public void saveSessionRateStatus(String sessionId) {
        // The map is updated first so that saveRatedStatus serializes the new entry.
        ratedSessions.put(sessionId, true);
        saveRatedStatus();
    }

}
