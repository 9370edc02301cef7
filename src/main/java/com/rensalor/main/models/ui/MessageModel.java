/*
 * Turns an incoming push message, a notification Bundle or a deep link into one description of
 * what the app should do: an action, optional title and body text, and data for that action. The
 * push and Bundle constructors read the same string keys and map the action text to a
 * NotificationAction. They then parse the notification content JSON, and parse the info JSON as
 * either category info or a session, depending on that action. The deep-link constructor
 * recognizes only a play_session path and keeps the session id rather than a full session. Getters
 * give empty strings for missing text and null for missing ids or objects.
 */
package com.rensalor.main.models.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.rensalor.main.R;
import com.rensalor.main.models.data.APISession;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MessageModel implements Serializable {

    private SessionModel sessionModel;
    /**
     * Defaults to none, which is what remains when the payload is empty, when the action text is
     * unknown, or when a deep link does not match.
     */
    private NotificationAction notificationAction = NotificationAction.none;
    private NotificationContentModel notificationContentModel;
    private NotificationCategoryInfoModel notificationCategoryInfoModel;
    /**
     * These key names are shared by the push data map and the Bundle, so both sources must use the
     * same keys.
     */
    private static final String Notification_action_KEY = "action";
    private static final String Notification_info_KEY = "info";
    private static final String Notification_notification_content_KEY = "notification_content";
    private static final String Notification_af_uninstall_tracking_key = "af-uinstall-tracking";
    /**
     * Stays false unless the payload holds the tracking key and its value parses as true, ignoring
     * case, via Boolean.parseBoolean.
     */
    private boolean appsflyerUninstallTracking;
    private String sessionId;

    public MessageModel(RemoteMessage remoteMessage) {
        Map<String, String> map = remoteMessage.getData();
        // An empty or missing data map leaves every field at its default: action none, models null
        // and tracking false.
        if (map != null && map.size() > 0) {
            String actionString = map.get(Notification_action_KEY);
            String notificationContentString = map.get(Notification_notification_content_KEY);
            String infoString = map.get(Notification_info_KEY);

            notificationAction = getActionForNotification(actionString);
            notificationContentModel = parseNotificationContentObject(notificationContentString);
            // The info JSON is read as category info only for openCategory and as a session only
            // for playSession; for any other action it is ignored.
            if (notificationAction == NotificationAction.openCategory) {
                notificationCategoryInfoModel = parseNotificationCategoryInfo(infoString);
            } else if (notificationAction == NotificationAction.playSession) {
                sessionModel = parseSessionItemObject(infoString);
            }

            String appsflyerUninstallTrackingString = map.get(Notification_af_uninstall_tracking_key);
            if (appsflyerUninstallTrackingString != null) {
                appsflyerUninstallTracking = Boolean.parseBoolean(appsflyerUninstallTrackingString);
            }
        }
    }

    /**
     * Does the same parsing as the push constructor, but Bundle.getString returns null for absent
     * keys, so no empty-map check is needed.
     */
    public MessageModel(Bundle bundle) {
        String actionString = bundle.getString(Notification_action_KEY);
        String notificationContentString = bundle.getString(Notification_notification_content_KEY);
        String infoString = bundle.getString(Notification_info_KEY);

        notificationAction = getActionForNotification(actionString);
        notificationContentModel = parseNotificationContentObject(notificationContentString);
        if (notificationAction == NotificationAction.openCategory) {
            notificationCategoryInfoModel = parseNotificationCategoryInfo(infoString);
        } else if (notificationAction == NotificationAction.playSession) {
            sessionModel = parseSessionItemObject(infoString);
        }

        String appsflyerUninstallTrackingString = bundle.getString(Notification_af_uninstall_tracking_key);
        if (appsflyerUninstallTrackingString != null) {
            appsflyerUninstallTracking = Boolean.parseBoolean(appsflyerUninstallTrackingString);
        }
    }

    public MessageModel(Context context, Uri deepLink) {

        String firebaseDynamicLinkHttpScheme = context.getResources().getString(R.string.firebase_dynamic_links_scheme_http);
        String firebaseDynamicLinkHttpsScheme = context.getResources().getString(R.string.firebase_dynamic_links_scheme_https);
        String deepLinkHost = context.getResources().getString(R.string.deep_link_host);

        // Only a link whose scheme matches either configured dynamic-link scheme, ignoring case,
        // and whose host matches the configured host is parsed; any other link leaves the action
        // at none.
        if (((firebaseDynamicLinkHttpScheme.equalsIgnoreCase(deepLink.getScheme()) || firebaseDynamicLinkHttpsScheme.equalsIgnoreCase(deepLink.getScheme()))
                && deepLinkHost.equalsIgnoreCase(deepLink.getHost()))) {
            parseNotificationFromDeepLink(deepLink);
        }
    }

    private void parseNotificationFromDeepLink(Uri deepLink) {

        String pathString = deepLink.getPath();
        if (pathString != null && !pathString.isEmpty()) {

            // Splitting a path such as /play_session/ gives an empty first piece, so empty pieces
            // are dropped and play_session becomes the first segment.
            String[] splitedItems = pathString.split("/");
            ArrayList<String> path = new ArrayList<>();
            for (String item : splitedItems) {
                if (!item.isEmpty()) {
                    path.add(item);
                }
            }
            if (path.size() > 0) {
                String first = path.get(0);
                // Unlike the action strings from payloads, this segment match is case-sensitive;
                // the session id comes from the id query parameter and is null if that parameter
                // is absent.
                if (first.equals("play_session")) {
                    notificationAction = NotificationAction.playSession;
                    sessionId = deepLink.getQueryParameter("id");
                }
            }
        }
    }

    /**
     * Maps action text to an enum, ignoring case: play_session, open_app and category are
     * recognized, and null or anything else gives none.
     */
    private NotificationAction getActionForNotification(String actionString) {
        NotificationAction action = NotificationAction.none;

        if (actionString != null) {
            if ("play_session".equalsIgnoreCase(actionString)) {
                action = NotificationAction.playSession;
            } else if ("open_app".equalsIgnoreCase(actionString)) {
                action = NotificationAction.openApp;
            } else if ("category".equalsIgnoreCase(actionString)) {
                action = NotificationAction.openCategory;
            }
        }
        return action;
    }

    /**
     * Returns null for a null string; malformed JSON makes Gson throw, and that exception
     * propagates out of the constructor.
     */
    private NotificationContentModel parseNotificationContentObject(String notificationContentString) {

        NotificationContentModel model = null;
        Gson gson = new Gson();
        Type type = new TypeToken<NotificationContentModel>() {
        }.getType();
        if (notificationContentString != null) {
            model = gson.fromJson(notificationContentString, type);
        }
        return model;
    }

    private NotificationCategoryInfoModel parseNotificationCategoryInfo(String infoString) {

        NotificationCategoryInfoModel model = null;
        Gson gson = new Gson();
        Type type = new TypeToken<NotificationCategoryInfoModel>() {
        }.getType();
        if (infoString != null) {
            model = gson.fromJson(infoString, type);
        }
        return model;
    }

    /**
     * Parses the info JSON as an APISession and wraps it in a SessionModel; returns null when the
     * string is null or when Gson yields no object, for example for an empty string.
     */
    private SessionModel parseSessionItemObject(String infoString) {
        APISession model = null;
        Gson gson = new Gson();
        Type type = new TypeToken<APISession>() {
        }.getType();
        if (infoString != null) {
            model = gson.fromJson(infoString, type);
        }
        SessionModel sessionItem = null;
        if (model != null) {
            sessionItem = new SessionModel(model);
        }
        return sessionItem;
    }


    public NotificationAction getNotificationAction() {
        return notificationAction;
    }

    public SessionModel getSessionModel() {
        return sessionModel;
    }

    /**
     * Falls back to an empty string only when no content object was parsed; a content object
     * without a title still returns null.
     */
    public String getNotificationTitle() {
        return notificationContentModel != null ? notificationContentModel.getTitle() : "";
    }

    public String getNotificationBody() {
        return notificationContentModel != null ? notificationContentModel.getBody() : "";
    }

    /**
     * Returns null, not an empty string, when no category info was parsed, which includes every
     * action other than openCategory.
     */
    public String getCategoryId() {
        return notificationCategoryInfoModel != null ? notificationCategoryInfoModel.getId() : null;
    }

    public boolean isAppsflyerUninstallTracking() {
        return appsflyerUninstallTracking;
    }

    public String getSessionId() {
        return sessionId;
    }

    private class NotificationContentModel implements Serializable {
        @SerializedName("body")
        @Expose
        private String body;
        @SerializedName("title")
        @Expose
        private String title;

        public String getBody() {
            return body;
        }

        public String getTitle() {
            return title;
        }
    }

    private class NotificationCategoryInfoModel implements Serializable {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("id")
        @Expose
        private String id;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public enum NotificationAction {
        none,
        playSession,
        openApp,
        openCategory
    }

}
