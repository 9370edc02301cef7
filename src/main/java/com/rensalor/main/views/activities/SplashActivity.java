package com.rensalor.main.views.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.event_bus.DynamicLinkEvent;
import com.rensalor.main.models.ui.MessageModel;
import com.rensalor.main.viewModels.MembershipViewModel;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.views.custom_views.SplashGlowView;
import com.rensalor.main.views.custom_views.SplashSloganView;

import org.greenrobot.eventbus.EventBus;

/**
 * Splash screen. After SPLASH_TIME_OUT it replaces itself with the main or welcome activity,
 * depending on the stored login state. Notification and dynamic-link data are stored on the
 * application object.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Both navigation timers wait this long (4000 ms). The background transition, a 1000 ms delay
     * plus 3000 ms, ends exactly at this point.
     */
    private static int SPLASH_TIME_OUT = 4000;
    /**
     * These flags record a navigation that came due while the activity was paused, so onResume can
     * replay it. Each pending flag is cleared before it is replayed.
     */
    volatile boolean isActivityPaused = false;
    volatile boolean attemptToShowMainActivityWhilePaused = false;
    volatile boolean attemptToShowWelcomeActivityWhilePaused = false;

    private RelativeLayout contentBackground;
    private RelativeLayout imageContainer;
    private SplashSloganView sloganView;
    private SplashGlowView glowView;

    private GradientDrawable initialDrawable;
    private GradientDrawable destinationDrawable;

    private ProfileViewModel profileViewModel;
    private MembershipViewModel membershipViewModel;

    //ACTIVITY's overridden Method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_splash);

        contentBackground = findViewById(R.id.contentBackground);
        imageContainer = findViewById(R.id.imageContainer);
        sloganView = findViewById(R.id.sloganView);
        glowView = findViewById(R.id.glowView);

        // Any audio session still playing is stopped before the splash starts.
        AudioSessionManager.getInstance(this, app).stopPlayingAudioSession(true);

        //initialize
        initializeView();

        //fire base DL
        handleFireBaseDynamicLinks();

        //Handle notification messages
        checkForRemoteNotification();

        //start verification of whether the welcome screen will be shown
        //or the main view
        showAppropriateView();

        //fetch any cached data
        fetchCachedData();

        //start animating the views
        startViewAnimations();

        //setup and register appsflyer
        app.configureAppsFlyer();
        // This needs membershipViewModel, which is assigned only in fetchCachedData. The call must
        // stay after that method.
        membershipViewModel.registerAppsflyer();

    }
    //END - Activity's overridden Methods

    private void fetchCachedData() {
        membershipViewModel = ViewModelProviders.of(this).get(MembershipViewModel.class);
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        profileViewModel.fetchUserInfo(false);
        profileViewModel.fetchSubscriptionTypes(true);
    }

    /**
     * function responsible for initializing all data and view needed for the
     * to use in its life cycle
     */
    private void initializeView() {
        //initialize background color
        int[] destinationColors = {
                getResources().getColor(R.color.duskyBlue),
                getResources().getColor(R.color.iris),
                getResources().getColor(R.color.wisteria),
                getResources().getColor(R.color.peachyPink),
        };
        int[] initialColors = {
                getResources().getColor(R.color.midnight),
                getResources().getColor(R.color.darkBlueGrey),
                getResources().getColor(R.color.darkGreyBlue),
                getResources().getColor(R.color.grape),
        };
        initialDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, initialColors);
        initialDrawable.setCornerRadius(0f);

        destinationDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, destinationColors);
        destinationDrawable.setCornerRadius(0f);

        sloganView.setAlpha(0);
    }

    /**
     * Checks if we received a notification message and stores it if we did
     */
    private void checkForRemoteNotification() {
        // A null model is stored too, replacing any message set earlier. When a deep link is
        // found, parseDeepLink later overwrites what is stored here.
        // The explicit "remote_message" extra wins. Otherwise, extras are turned into a
        // MessageModel only when "from" matches the FCM sender id, ignoring case; a missing "from"
        // never matches.
        MessageModel messageModel = (MessageModel) getIntent().getSerializableExtra("remote_message");
        if (messageModel == null) {
            Bundle bundle = getIntent().getExtras();
            Log.d("Life_app", bundle+"");
            if (bundle != null) {
                String from = bundle.getString("from");
                if (getResources().getString(R.string.fcm_sender_id)
                        .equalsIgnoreCase(from)) {
                    messageModel = new MessageModel(bundle);
                }
            }
        }

        //store message model is requried
        app.setMessageModel(messageModel);
    }

    /**
     * Responsible for handling firebase dynamic link that was used to open the app
     * if there were any
     */
    private void handleFireBaseDynamicLinks() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null) {
                                String deepLinkString = deepLink.toString();
                                if ((deepLinkString != null) && !deepLinkString.isEmpty()) {
                                    // The host text is rewritten before the link is parsed. A link
                                    // without that text passes through unchanged.
                                    deepLinkString = deepLinkString.replace("www.sampleapp.example","sampleappdp");
                                }
                                if ((deepLinkString != null) && !deepLinkString.isEmpty()) {
                                    deepLink = Uri.parse(deepLinkString);
                                    parseDeepLink(deepLink);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup is only logged. The navigation timers started in
                        // onCreate still run.
                        Log.w("Life_app", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Run checks for the deep link to see the target, extract any needed data from them and
     * prepare the app to open to it's proper location
     * @param deepLink
     * The deep link performed on the app
     */
    private void parseDeepLink(final Uri deepLink) {
        Log.w("Life_app", "deepLink = " + deepLink);
        MessageModel messageModel = null;
        if (deepLink != null) {
            messageModel = new MessageModel(this, deepLink);
        }

        app.setMessageModel(messageModel);

        if (messageModel != null) {
            // The event carries no arguments. Receivers find the model on the application object.
            EventBus.getDefault().post(new DynamicLinkEvent());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * this function checks whether the user is logged in so that it
     * determines what screen to be shown to the user
     */
    private void showAppropriateView() {
        // The route is decided once, at creation, from the stored login state.
        if (UserSharedPreferenceHelper.getInstance( getApplication())
            .isUserLogged()) {
            showMainView();
        }
        else {
            showWelcomeView();
        }
    }

    /**
     * This function creates timer to show the main activity after a certain delay
     * the timer task will start the mainActivity if this activity was not paused, otherwise
     * it will set a flag that when this activity gets to running state, the task to start the mainActivity
     * will be executed
     */
    private void showMainView() {
        //show main view after a certain delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the timer fires while paused, no activity is started. The navigation is
                // deferred until onResume.
                if (!isActivityPaused) {
                    startMainActivity();
                }
                else {
                    attemptToShowMainActivityWhilePaused = true;
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * This function creates a timer to show the Welcome activity after a certain delay
     * the timer task will start the welcomeActivity if this activity was not paused, otherwise
     * it will set a flag that when this activity gets running, the task to start the welcomeActivity
     * will be executed
     */
    private void showWelcomeView() {
        //show Welcome view after a certain delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActivityPaused) {
                    startWelcomeActivity();
                }
                else {
                    attemptToShowWelcomeActivityWhilePaused = true;
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Starts the home activity and finishes this activity
     */
    private void startMainActivity () {
        SoundsManager soundsManager = SoundsManager.getInstance(this);
        soundsManager.playSound(SoundsManager.AppSounds.LaunchToHome);

        Intent intent = new Intent(this, MainActivity.class);
        // These flags clear the whole task, so the splash does not remain behind the new screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);

        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    /**
     * Starts the Welcome activity and finishes this activity
     */
    private void startWelcomeActivity () {
        SoundsManager soundsManager = SoundsManager.getInstance(this);
        soundsManager.playSound(SoundsManager.AppSounds.Sound3);

        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(WelcomeActivity.WELCOME_ACTIVITY_SOURCE_INTENT_KEY, WelcomeActivity.WelcomeActivitySource.normal);

        intent.putExtra("EXIT",true);

        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Only a navigation that was deferred while paused is replayed here. Each flag is reset
        // first, so it starts at most once.
        isActivityPaused = false;
        if (attemptToShowMainActivityWhilePaused) {
            attemptToShowMainActivityWhilePaused = false;
            startMainActivity();
        }
        if (attemptToShowWelcomeActivityWhilePaused) {
            attemptToShowWelcomeActivityWhilePaused = false;
            startWelcomeActivity();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before super so a timer firing from now on defers instead of navigating.
        isActivityPaused = true;
        super.onPause();
    }

    /**
     * function responsible for starting the various animations in the view
     */
    private void startViewAnimations() {
        // Timings: the logo takes 3500 ms, the background waits 1000 ms then fades for 3000 ms,
        // the slogan takes 2000 ms, and the halo fades in over 2000 ms.
        startLogoAnimation(3500);
        startBackgroundAnimation(3000, 1000);
        glowView.animateLights();
        sloganView.startViwAnimation(2000, 0);
        animateGlowView();
    }

    /**
     * animate the background transaction from initial colors to the final colors needed
     * @param duration
     * the time for the animation to complete
     * @param delay
     * any delay before starting the animation
     */
    private void startBackgroundAnimation(final int duration, final int delay) {
        // Layer 0 shows first. startTransition fades layer 1, the destination gradient, over it.
        final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                initialDrawable, destinationDrawable
        });
        contentBackground.setBackground(transition);

        //start the animation
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transition.startTransition( duration );
            }
        }, delay);
    }

    /**
     * animate the logo prensent in the background
     * @param duration
     * the total duration for the animation
     */
    private void startLogoAnimation(int duration) {
        AnimationSet animationSet = new AnimationSet(true);

        //rotation animation
        RotateAnimation rotationAnim = new RotateAnimation(-45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnim.setDuration(duration);
        animationSet.addAnimation(rotationAnim);

        //translate animation
        TranslateAnimation txAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0);
        txAnim.setDuration(duration);
        animationSet.addAnimation(txAnim);

        //Alpha animation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);

        //start the animation
        animationSet.setInterpolator(new DecelerateInterpolator(2));
        imageContainer.startAnimation(animationSet);
    }

    /**
     * animates the halo appearing behind the logo
     */
    private void animateGlowView() {
        AlphaAnimation anim = new AlphaAnimation( 0f, 1f );
        anim.setDuration(2000);
        // The final alpha of 1 stays applied after the animation ends.
        anim.setFillAfter(true);
        glowView.startAnimation(anim);
    }
}
