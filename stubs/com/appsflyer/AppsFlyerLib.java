/*
 * Stand-in for the AppsFlyer SDK (attribution/ad service, not served): records what the app sends
 * (settings and events, readable through getSentValues and getTrackedEvents) and keeps an AppsFlyer
 * id per install. It also holds what src/main/java/com/appsflyer/AppsFlyerLib$3.java uses. It has
 * no anonymous classes, whose generated names would clash with that file's class.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String PREFERENCES = "appsflyer-data";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The conversion listener given to init; attribution results are reported to it. */
    static AppsFlyerConversionListener ˏॱ;

    private final Map<String, String> sentValues = new HashMap<>();
    private final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        ˏॱ = conversionListener;
        sentValues.put("devKey", devKey);
        return this;
    }

    public void setAndroidIdData(String androidId) {
        sentValues.put("androidId", androidId);
    }

    public void setCustomerUserId(String customerUserId) {
        sentValues.put("customerUserId", customerUserId);
    }

    public void enableUninstallTracking(String senderId) {
        sentValues.put("uninstallSenderId", senderId);
    }

    public void updateServerUninstallToken(Context context, String token) {
        sentValues.put("uninstallToken", token);
    }

    public void startTracking(Application application) {
        sentValues.put("tracking", "started");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new Pair<>(eventName, eventValues));
    }

    /** Made on first use and kept for the install. */
    public String getAppsFlyerUID(Context context) {
        String uid = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            access$32400(context, "uid", uid);
        }
        return uid;
    }

    public Map<String, String> getSentValues() {
        return sentValues;
    }

    public List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        return trackedEvents;
    }

    /** Stores a value in the SDK's preferences. */
    static void access$32400(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Passes the attribution data of an opened deep link on to the conversion listener, if any. */
    static void access$42500(Map<String, String> attributionData) {
        if (ˏॱ != null) {
            ˏॱ.onAppOpenAttribution(attributionData);
        }
    }
}
