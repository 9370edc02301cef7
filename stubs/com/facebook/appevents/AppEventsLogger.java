/* Stand-in for the Facebook SDK's app events (ad service, not served): records the events logged. */
package com.facebook.appevents;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> loggedEvents = new ArrayList<>();

    public static void activateApp(Application application) {
        loggedEvents.add("fb_mobile_activate_app");
    }

    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
