/*
 * Application entry point that sets up app-wide services and reacts to the whole app moving
 * between foreground and background. At startup it applies the chosen language to the base
 * context, installs MultiDex, registers one AppLifecycleHandler and activates Facebook app events.
 * configureAppsFlyer is called separately and must finish with startTracking after the identity
 * and uninstall settings. Logout and language change both stop audio and restart the task at a
 * fresh screen. The background/foreground callbacks coordinate the audio session manager with the
 * background sound manager.
 */
package com.rensalor.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.security.ProviderInstaller;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.BackgroundAudioManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.ui.MessageModel;
import com.rensalor.main.repositories.OfflineSessionsRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.views.activities.SplashActivity;
import com.rensalor.main.views.activities.WelcomeActivity;

public class LifeApp extends Application implements LifeCycleDelegate {

    private MessageModel messageModel;

    @Override
    public void onCreate() {
        super.onCreate();
        // One handler serves as both activity-lifecycle and component callbacks; it is created
        // with this app, which receives onAppBackgrounded and onAppForegrounded.
        LifeApp.this.registerLifecycleHandler(new AppLifecycleHandler(LifeApp.this));
        try {
            // A failure to update the security provider is only printed; startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppEventsLogger.activateApp(LifeApp.this);

        // Init sounds
        SoundsManager.getInstance(getApplicationContext());
    }

    /** Config AF */
    public void configureAppsFlyer() {
        // init comes first; the identity and uninstall settings below are applied before
        // startTracking starts reporting.
        AppsFlyerLib.getInstance().init(getString(R.string.appsFlyerDevKey), null, getApplicationContext());

        // User Id
        String userId = UserSharedPreferenceHelper.getInstance(LifeApp.this).getUserId();
        // A missing user id becomes an empty string, so sendUserId never receives null.
        if (userId == null) {
            userId = "";
        }

        // Android Id
        String android_id = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id != null) {
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        }

        // Send user identity
        TrackingManager.getSharedInstance(LifeApp.this).sendUserId(userId);

        // Uninstall
        AppsFlyerLib.getInstance().enableUninstallTracking(getString(R.string.fcm_sender_id));

        // Start tracking
        AppsFlyerLib.getInstance().startTracking(LifeApp.this);
    }

    /** Set defaul application language at startup */
    @Override
    protected void attachBaseContext(Context base) {
        // The language-adjusted context is passed to the superclass, so resources loaded later use
        // that locale.
        super.attachBaseContext(AppLanguageManager.getInstance().onAttach(base));
        // Installed in attachBaseContext so classes in secondary dex files are loadable before
        // onCreate runs.
        MultiDex.install(LifeApp.this);
    }

    /**
     * Tears down the signed-in state: stops audio, deletes every locally stored offline session,
     * resets user info and marks the FCM token as not yet sent, then opens the welcome screen as a
     * new task.
     */
    public void logoutFromApp() {

        // Stop
        AudioSessionManager.getInstance(getApplicationContext(), LifeApp.this).stopPlayingAudioSession(true);
        BackgroundAudioManager.getInstance(getApplicationContext()).stopAllSoundsWhenLogout();

        // Delete all offline session
        RetrofitAPIServiceInterface apiService =
                RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, LifeApp.this);
        // A Retrofit service is built on each logout just to obtain the repository instance used
        // for deletion.
        OfflineSessionsRepository.getInstance(LifeApp.this, new RetrofitAPIService(apiService)).deleteAllLocalSessions();

        UserInfoManager.getInstance(LifeApp.this).resetData();
        DeviceSharedPreferenceHelper.getInstance(LifeApp.this).updateFCMTokenSentToServerFlag(false);

        // Go to Welcome screen
        Intent intent = new Intent(LifeApp.this, WelcomeActivity.class);
        // CLEAR_TASK with NEW_TASK drops every existing activity, so Back cannot return to
        // signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(WelcomeActivity.WELCOME_ACTIVITY_SOURCE_INTENT_KEY, WelcomeActivity.WelcomeActivitySource.normal);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    /** Restarts the app after the user changes the language */
    public void restartAfterChangeLanguage() {
        // Clear info
        UserInfoManager.getInstance(LifeApp.this).resetWhenChangeLanguage();
        // Unlike logout, offline sessions and the FCM sent flag are kept; only language-dependent
        // user info is reset.
        AudioSessionManager.getInstance(getApplicationContext(), LifeApp.this).stopPlayingAudioSession(true);
        BackgroundAudioManager.getInstance(getApplicationContext()).stopAllSoundsWhenLogout();

        // Go to Splash screen
        Intent intent = new Intent(LifeApp.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
    }

    /**
     * App-wide holder for one MessageModel; null until setMessageModel is called.
     */
    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    private void registerLifecycleHandler(AppLifecycleHandler lifeHandler) {
        LifeApp.this.registerActivityLifecycleCallbacks(lifeHandler);
        LifeApp.this.registerComponentCallbacks(lifeHandler);
    }

    /**
     * If no audio session is playing, background sounds pause now; otherwise the session manager
     * is told to stop background audio once the session stops, so a playing session keeps going.
     */
    @Override
    public void onAppBackgrounded() {
        Log.d("Life_app", "onAppBackgrounded");

        AudioSessionManager audioSessionManager = AudioSessionManager.getInstance(getApplicationContext(), LifeApp.this);
        BackgroundAudioManager backgroundAudioManager = BackgroundAudioManager.getInstance(getApplicationContext());

        if (!audioSessionManager.isAudioSessionIsPlaying()) {
            backgroundAudioManager.pauseAllSoundsWhenBackgrounded();
        } else {
            audioSessionManager.setStopBackgroundAudioWhenSessionStopped(true);
        }
    }

    /**
     * Clears the stop-when-session-stops flag set on backgrounding, then starts the main
     * background track before resuming the sounds paused earlier.
     */
    @Override
    public void onAppForegrounded() {
        Log.d("Life_app", "onAppForegrounded");

        AudioSessionManager.getInstance(getApplicationContext(), LifeApp.this).setStopBackgroundAudioWhenSessionStopped(false);
        BackgroundAudioManager backgroundAudioManager = BackgroundAudioManager.getInstance(getApplicationContext());
        backgroundAudioManager.startMainBackgroundAudio();
        backgroundAudioManager.resumeAllSoundsWhenForegrounded();
    }
}
