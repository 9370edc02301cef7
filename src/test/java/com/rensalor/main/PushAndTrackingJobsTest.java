/*
 * Robolectric tests that drive push messages, deep links and tracking calls into the running app
 * and then check what came out: posted notifications, activity start requests, Main's fragment and
 * on-screen text, the recorded calls of the AppsFlyer, Firebase and Facebook classes, and the
 * server's user store. TestHost is started before each test and is shared by every helper here; it
 * launches activities, polls with waitFor and hands out started intents one at a time. Most tests
 * first log in with a fresh Facebook identity so that the server user they read back belongs to
 * that test alone. Server state is read and written by reflection on private fields, under the
 * store's monitor.
 */
package com.rensalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.rensalor.main.fcm.MyFirebaseMessagingService;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.ui.MessageModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.viewModels.GoalsViewModel;
import com.rensalor.main.viewModels.MembershipViewModel;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.main.views.activities.SplashActivity;
import com.rensalor.main.views.fragments.MySoulFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/** J25 push notifications, J26 deep links, J28 tracking. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTrackingJobsTest {
    /**
     * The Robolectric application cast to LifeApp, fetched again before every test.
     */
    private LifeApp app;

    @Before
    public void setUp() {
        // TestHost must be started before the application and server are used, so this comes
        // first.
        TestHost.start();
        app = (LifeApp) RuntimeEnvironment.getApplication();
    }

    /** J25: a play_session push is shown; tapping it goes Splash → Main → the player on that session. */
    @Test
    public void pushPlaySessionOpensPlayerThroughSplash() throws Exception {
        // The nanoTime suffix keeps the identity unique, because the server store maps Facebook
        // identities to users and a reused identity would match another test's user.
        login("push-play-" + System.nanoTime());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The id 101 in info is what the player must open later; the title and body checked below
        // come from notification_content in message(), not from the "Calm mind" title in info.
        service.onMessageReceived(message("play_session", "{\"id\":\"101\",\"title\":\"Calm mind\"}", null));

        Notification notification = notifications()[0];
        assertEquals("Calm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Breathe now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Launching the PendingIntent's saved intent stands for the user's tap; after following
        // Main, playerSession() finds the player intent among the start requests.
        TestHost.launch(shadowOf(notification.contentIntent).getSavedIntent());
        TestHost.follow(MainActivity.class);
        assertEquals("101", playerSession().getId());
    }

    /**
     * J25: another sender's message and AppsFlyer's uninstall tracking post nothing; a category push
     * that the system showed (its data in the launcher intent's extras) switches Main to that tab.
     */
    @Test
    public void pushFiltersAndCategoryFromSystemTray() throws Exception {
        login("push-category-" + System.nanoTime());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle foreign = new Bundle();
        // A sender id other than the app's fcm_sender_id, so this message must post nothing.
        foreign.putString("from", "123456789");
        foreign.putString("action", "open_app");
        service.onMessageReceived(new RemoteMessage(foreign));
        // The app's own sender with af-uinstall-tracking set to "true" must also post nothing,
        // which leaves the count at zero.
        service.onMessageReceived(message("open_app", null, "true"));
        assertEquals(0, notifications().length);

        // When the system tray shows the push, the data comes back as extras on the launcher
        // intent rather than through onMessageReceived.
        Intent tray = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        tray.putExtra("from", app.getString(R.string.fcm_sender_id)).putExtra("action", "category").putExtra("info", "{\"id\":\"36\"}");
        TestHost.launch(tray);
        MainActivity main = TestHost.follow(MainActivity.class);
        assertTrue(TestHost.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentById(R.id.mainActivityFragmentContainer) instanceof MySoulFragment));
        // The message model must be cleared once Main has acted on it.
        assertNull(app.getMessageModel());
    }

    /** J25: a new token reaches the running Main and is sent once, and again after logout. */
    @Test
    public void tokenIsSentOnceAndAgainAfterLogout() throws Exception {
        String identity = "push-token-" + System.nanoTime();
        login(identity);
        TestHost.launch(new Intent(app, MainActivity.class));
        // The token arrives while Main is running, so it can be sent right away.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-" + identity);
        assertEquals("token-" + identity, AppsFlyerLib.getInstance().getSentValues().get("uninstallToken"));
        assertTrue(TestHost.waitFor(() -> ("token-" + identity).equals(serverUser(identity, "fcmToken"))));
        assertTrue(TestHost.waitFor(() -> DeviceSharedPreferenceHelper.getInstance(app).isDeviceFCMTokenSentToServer()));

        // Clearing the token on the server and relaunching Main for 1000 ms checks that it is not
        // sent again while the device flag says it was sent.
        setServerUser(identity, "fcmToken", null);
        TestHost.launch(new Intent(app, MainActivity.class));
        TestHost.run(1000);
        assertNull(serverUser(identity, "fcmToken"));

        // After logout and a fresh login with the same identity, the test expects the token to
        // reach the server once more.
        app.logoutFromApp();
        login(identity);
        TestHost.launch(new Intent(app, MainActivity.class));
        assertTrue(TestHost.waitFor(() -> ("token-" + identity).equals(serverUser(identity, "fcmToken"))));
    }

    /** J26: a dynamic link to the app's host opens Splash → Main, which plays that session by id. */
    @Test
    public void deepLinkPlaysSessionById() throws Exception {
        login("deep-link-" + System.nanoTime());
        TestHost.launch(link("https://www.sampleapp.example/play_session?id=102"));
        TestHost.follow(MainActivity.class);
        SessionModel session = playerSession();
        assertEquals("102", session.getId());
        // An id alone is not enough; the session passed to the player must carry an audio URL.
        assertNotNull(session.getAudioUrl());
    }

    /** J26: which links count; a link to an unknown session shows Main's error and opens no player. */
    @Test
    public void deepLinkRules() throws Exception {
        // Scheme and host match regardless of case, and the extra slashes before and after
        // play_session are tolerated; a different host, an ftp scheme or an extra path segment
        // gives the action none.
        assertEquals("7", new MessageModel(app, Uri.parse("HTTP://SampleAppDP//play_session/?id=7")).getSessionId());
        assertEquals(MessageModel.NotificationAction.none,
                new MessageModel(app, Uri.parse("https://other.example/play_session?id=7")).getNotificationAction());
        assertEquals(MessageModel.NotificationAction.none,
                new MessageModel(app, Uri.parse("ftp://sampleappdp/play_session?id=7")).getNotificationAction());
        assertEquals(MessageModel.NotificationAction.none,
                new MessageModel(app, Uri.parse("https://sampleappdp/open/play_session?id=7")).getNotificationAction());

        login("deep-link-unknown-" + System.nanoTime());
        TestHost.launch(link("https://www.sampleapp.example/play_session?id=999999"));
        MainActivity main = TestHost.follow(MainActivity.class);
        String error = main.getString(R.string.cannotPlaySessionErrorTitle);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(main.getWindow().getDecorView()).contains(error)));
        // Time is let run after the error appears, so a late start of the player would still be
        // caught by started().
        TestHost.run(2000);
        assertNull(started(SessionPlayerActivity.class));
        assertNull(app.getMessageModel());
    }

    /** J28: events, the user id and the AppsFlyer registration reach the stand-ins and the server. */
    @Test
    public void trackingReachesServicesAndServer() throws Exception {
        // Both recorders are cleared so that index 0 below is this test's first event.
        AppsFlyerLib.getInstance().getTrackedEvents().clear();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        analytics.getLoggedEvents().clear();
        String identity = "tracking-" + System.nanoTime();
        login(identity);
        TestHost.launch(new Intent(app, SplashActivity.class));

        String userId = UserSharedPreferenceHelper.getInstance(app).getUserId();
        assertEquals(userId, AppsFlyerLib.getInstance().getSentValues().get("customerUserId"));
        assertEquals(userId, analytics.getUserId());
        Pair<String, Map<String, Object>> event = AppsFlyerLib.getInstance().getTrackedEvents().get(0);
        assertEquals("af_complete_registration", event.first);
        assertEquals("Facebook", event.second.get("af_registration_method"));
        assertEquals("sign_up", analytics.getLoggedEvents().get(0).first);
        assertEquals("Facebook", analytics.getLoggedEvents().get(0).second.getString("method"));
        assertTrue(AppEventsLogger.getLoggedEvents().contains("fb_mobile_activate_app"));

        // The advertising id is read on a separate thread, because AdvertisingIdClient refuses
        // calls on the main thread; read.get() blocks until it is done.
        FutureTask<String> read = new FutureTask<>(() -> AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
        new Thread(read).start();
        String advertisingId = read.get();
        assertTrue(TestHost.waitFor(() -> advertisingId.equals(analytics.getUserProperties().get("idfa"))));
        assertTrue(TestHost.waitFor(() -> advertisingId.equals(serverUser(identity, "advertisingId"))));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), serverUser(identity, "appsFlyerId"));
    }

    /** J28: an anonymous user is tracked but not registered with AppsFlyer on the server. */
    @Test
    public void anonymousUserIsNotRegisteredWithAppsFlyer() throws Exception {
        // Earlier events are not cleared here, so the last tracked event is the one this call
        // made.
        new GoalsViewModel(app).saveAnonymousToken();
        List<Pair<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().getTrackedEvents();
        Pair<String, Map<String, Object>> event = events.get(events.size() - 1);
        assertEquals("Anonymous", event.second.get("af_registration_method"));
        new MembershipViewModel(app).registerAppsflyer();
        TestHost.run(2000);
        // Null holds both when the device has no guest entry and when the guest has no
        // appsFlyerId.
        assertNull(guest("appsFlyerId"));
    }

    private void login(String facebookIdentity) {
        // Logs in through the view model's Facebook path and waits until the preferences report a
        // logged user, failing the test otherwise.
        new MembershipViewModel(app).performFacebookLogin(app, facebookIdentity);
        assertTrue(TestHost.waitFor(() -> UserSharedPreferenceHelper.getInstance(app).isUserLogged()));
    }

    /** The link as a browser hands it on: to the activity whose manifest entry takes it. */
    private Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity chooses the manifest entry that accepts a browsable VIEW intent; with no
        // match it returns null and this line throws.
        ActivityInfo activity = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(activity.packageName, activity.name);
    }

    /**
     * Null arguments are still put into the bundle as null values; notification_content is fixed,
     * so every notification reads "Calm" and "Breathe now".
     */
    private RemoteMessage message(String action, String info, String uninstallTracking) {
        Bundle data = new Bundle();
        data.putString("from", app.getString(R.string.fcm_sender_id));
        data.putString("action", action);
        data.putString("info", info);
        data.putString("af-uinstall-tracking", uninstallTracking);
        data.putString("notification_content", "{\"title\":\"Calm\",\"body\":\"Breathe now\"}");
        return new RemoteMessage(data);
    }

    private Notification[] notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
    }

    /** The session the app opened the player on. */
    private static SessionModel playerSession() {
        Intent[] found = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found; the result of waitFor is
        // ignored so that assertNotNull can fail with a clear message.
        TestHost.waitFor(() -> (found[0] = started(SessionPlayerActivity.class)) != null);
        assertNotNull("player not opened", found[0]);
        return (SessionModel) found[0].getSerializableExtra("player_session");
    }

    /** The first activity of that class the app has asked to start since the last look, or null. */
    private static Intent started(Class<?> type) {
        Intent next;
        // Each call consumes the queue up to and including the match, and non-matching intents are
        // dropped, so a later call never sees them.
        while ((next = TestHost.nextStarted()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * A field of the server replacement's user of that Facebook identity, read from its store (the
     * API gives the push token and the AppsFlyer ids no read-back).
     */
    private static Object serverUser(String facebookIdentity, String field) {
        Object store = get(TestHost.server, "store");
        // The store's monitor is held for the whole read of the map and the user field.
        synchronized (store) {
            // An identity with no user gives null here, and get() then throws a
            // NullPointerException on it.
            return get(((Map<?, ?>) get(store, "usersByFacebook")).get(facebookIdentity), field);
        }
    }

    private static void setServerUser(String facebookIdentity, String field, Object value) throws Exception {
        Object store = get(TestHost.server, "store");
        synchronized (store) {
            Object user = ((Map<?, ?>) get(store, "usersByFacebook")).get(facebookIdentity);
            // getDeclaredField finds only fields declared on the user's own class, not inherited
            // ones.
            Field f = user.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(user, value);
        }
    }

    private Object guest(String field) {
        Object store = get(TestHost.server, "store");
        synchronized (store) {
            // Guests are keyed by the same device id the app sends in its request header; with no
            // guest, null is returned rather than an error.
            String deviceId = DeviceSharedPreferenceHelper.getInstance(app).getDeviceIDForRequestHeader();
            Object user = ((Map<?, ?>) get(store, "guests")).get(deviceId);
            return user == null ? null : get(user, field);
        }
    }

    /**
     * Reads a private field declared on the owner's runtime class; reflective failures are wrapped
     * in IllegalStateException, so callers need no throws clause.
     */
    private static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
