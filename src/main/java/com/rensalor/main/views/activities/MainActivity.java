/*
 * Runs the app's main screen: a bottom tab bar whose five tabs swap cached category fragments in
 * one container, a mini player bar, and a More panel that slides up into a second container.
 * onCreate wires the views, registers with EventBus, builds the tabs and view models, and shows
 * the current tab's fragment. It then runs the storage-permission check, the device-token send,
 * any pending notification, the rate prompt and at most one of the discount or onboarding screens.
 * Notifications and dynamic links end either in the session player, in a session fetch whose
 * result arrives through SessionViewModel's observer, or in a tab selection.
 */
package com.rensalor.main.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.RateAppManager;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APISubscriptionTypeItem;
import com.rensalor.main.models.event_bus.DeviceTokenEvent;
import com.rensalor.main.models.event_bus.DynamicLinkEvent;
import com.rensalor.main.models.event_bus.PlayerBarEvent;
import com.rensalor.main.models.event_bus.SessionInterruptionEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.BottomTabItemModel;
import com.rensalor.main.models.ui.CategoryModel;
import com.rensalor.main.models.ui.MessageModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.utils.DeviceUtil;
import com.rensalor.main.viewModels.MainViewModel;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.viewModels.SessionViewModel;
import com.rensalor.main.views.custom_views.RateAppDialog;
import com.rensalor.main.views.custom_views.main.MainBottomTabsView;
import com.rensalor.main.views.custom_views.main.PlayerBarView;
import com.rensalor.main.views.fragments.BaseFragment;
import com.rensalor.main.views.fragments.CategoryBaseFragment;
import com.rensalor.main.views.fragments.ChildrenFragment;
import com.rensalor.main.views.fragments.HomeFragment;
import com.rensalor.main.views.fragments.MeditationsFragment;
import com.rensalor.main.views.fragments.MoreFragment;
import com.rensalor.main.views.fragments.MyBodyFragment;
import com.rensalor.main.views.fragments.MySoulFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives tab selections from MainBottomTabsView, tap and stop callbacks from PlayerBarView, and
 * rate-prompt callbacks from RateAppManager, besides EventBus events delivered on the main thread.
 */
public class MainActivity extends BaseActivity implements MainBottomTabsView.MainBottomTabsViewInterface, PlayerBarView.PlayerBarViewInterface
        ,RateAppManager.RateAppManagerInterface
{
    /**
     * Tab fragments are created lazily by getFragmentToAdd and kept in these fields, so returning
     * to a tab re-adds the same instance instead of building a new one.
     */
    private HomeFragment homeFragment;
    private MeditationsFragment meditationsFragment;
    private ChildrenFragment childrenFragment;
    private MyBodyFragment myBodyFragment;
    private MySoulFragment mySoulFragment;
    /**
     * Shown over the tab content in moreFragmentContainer; it is not part of tab switching and is
     * closed by hideMoreFragment or the back button.
     */
    private MoreFragment moreFragment;
    private MainBottomTabsView mainBottomTabsView;
    /**
     * Holds a BottomTabItemType value, not a list index; it starts at home and changes only after
     * a tab swap, and updateGradientContainerVisibility reads it to decide whether the gradient
     * may show.
     */
    private int currentTab = BottomTabItemModel.BottomTabItemType.home.getValue();
    private PlayerBarView playerBar;
    private MainViewModel mainViewModel;
    private ProfileViewModel profileViewModel;
    private SessionViewModel sessionViewModel;
    /**
     * Set when the user is sent to the app's system settings page, so onPostResume re-checks the
     * storage permission when the user comes back.
     */
    private boolean sentToSettings = false;
    /**
     * Request code that onRequestPermissionsResult matches before reading the grant results.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 200;
    /**
     * Request code passed with the app-settings intent from the storage-permission dialog.
     */
    private static final int REQUEST_PERMISSION_SETTING = 201;
    private LinearLayout gradientContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        mainBottomTabsView = findViewById(R.id.bottom_navigation);
        gradientContainer = findViewById(R.id.gradientContainer);
        playerBar = findViewById(R.id.playerBar);
        // errorView is inherited from BaseActivity and must be assigned here before
        // processFetchSessionResponseStatusChange hides or shows errors through it.
        errorView = findViewById(R.id.error_view);

        // The player bar starts hidden and appears only when a PlayerBarEvent with the show action
        // arrives.
        playerBar.setVisibility(View.GONE);
        playerBar.setViewInterface(this, app);

        // Setting event bus
        registerEventBus();

        configureTabBarView();

        // Must run before sendDeviceTokenIfNeeded and processNotificationIfNeeded, which use
        // mainViewModel and, through a fetched session id, sessionViewModel.
        initializeViewModels();

        // Uses currentTab, which is still home at this point, so the first screen is the home
        // fragment.
        initializeFragment();

        // With currentTab on home this hides the gradient, whatever the flag says.
        updateGradientContainerVisibility(true);

        checkStoragePermission();

        sendDeviceTokenIfNeeded();

        processNotificationIfNeeded();

        RateAppManager rateAppManager = new RateAppManager(this, this);
        // The four thresholds are handed to RateAppManager as given; this activity only supplies
        // the showRateDialog callback that builds the dialog.
        rateAppManager.setPromptMinimums(5, 3,14, 30);
        rateAppManager.run();

        // Shows the discount campaign screen or the onboarding screen, never both in one call.
        showAppropiatePopupActivityIfNeeded();
    }

    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber registers
     * twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from keeping a reference to a destroyed activity and
        // delivering UI events to it.
        unregisterEventBus();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Only the granted case is handled on return from settings; a still-denied permission
        // shows nothing more here.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                processAfterPermissionGranted(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The list order here is the order the tabs are handed to the tab bar: home, my body,
     * meditations, my soul, children; there is no tab for the More panel.
     */
    private void configureTabBarView() {
        BottomTabItemModel homeTab = new BottomTabItemModel(this, BottomTabItemModel.BottomTabItemType.home);
        BottomTabItemModel myBodyTab = new BottomTabItemModel(this, BottomTabItemModel.BottomTabItemType.myBody);
        BottomTabItemModel meditationsTab = new BottomTabItemModel(this, BottomTabItemModel.BottomTabItemType.meditations);
        BottomTabItemModel mySoulTab = new BottomTabItemModel(this, BottomTabItemModel.BottomTabItemType.mySoul);
        BottomTabItemModel childrenTab = new BottomTabItemModel(this, BottomTabItemModel.BottomTabItemType.children);
        ArrayList<BottomTabItemModel> tabs = new ArrayList<>();
        tabs.add(homeTab);
        tabs.add(myBodyTab);
        tabs.add(meditationsTab);
        tabs.add(mySoulTab);
        tabs.add(childrenTab);

        // This activity is set as the listener so tab taps arrive in onMainTabSelected.
        mainBottomTabsView.setViewInterface(this);
        mainBottomTabsView.populateMainsTabs(tabs);
    }

    /**
     * Reads the pending message kept on the application object and handles it half a second later
     * on the main thread, then clears it so a later dynamic-link event or call does not run the
     * same action twice.
     */
    private void processNotificationIfNeeded() {
        // Get the message model (if any)
        MessageModel messageModel = app.getMessageModel();
        // With no pending message nothing is scheduled, so calling this on every dynamic-link
        // event is harmless.
        if (messageModel != null) {

            // Handle the notification after a short delay
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    // Execute the notification action
                    handleNotification(messageModel);

                    // Set the app's message model to null in order to not handle it again
                    app.setMessageModel(null);
                }
            }, 500);
        }

    }

    /**
     * Uses replace, so anything already in the container is removed before the current tab's
     * fragment is added.
     */
    private void initializeFragment() {
        // Show the fragment of the current tab
        Fragment fragment = getFragmentToAdd(currentTab);
        FragmentManager manage = getSupportFragmentManager();
        FragmentTransaction ft = manage.beginTransaction();
        ft.replace(R.id.mainActivityFragmentContainer, fragment);
        ft.commit();
    }

    /**
     * Adds the new tab's fragment with a fade-in and removes the outgoing one with a fade-out in
     * two separate transactions; for example, on home and tapping my body, MyBodyFragment is
     * added, HomeFragment is removed, currentTab becomes the my-body value and the gradient turns
     * visible.
     */
    private void showSelectedFragment(int tabId) {
        Fragment fragmentToAdd = getFragmentToAdd(tabId);
        // Looked up before the add is committed, so it is the fragment currently on screen rather
        // than the one being added.
        Fragment fragmentToRemove = getFragmentToRemove();

        addFragmentWithFadeInAnimation(fragmentToAdd);
        removeWithFadeOutFragment(fragmentToRemove);
        currentTab = tabId;

        updateGradientContainerVisibility(true);
    }

    /**
     * Maps a tab value to its cached fragment, creating it on first use; a value that matches none
     * of the five types returns null.
     */
    private Fragment getFragmentToAdd(int tabId) {
        BaseFragment fragment = null;

        if (tabId == BottomTabItemModel.BottomTabItemType.home.getValue()) {
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance();
            }

            fragment = homeFragment;
        }
        else if (tabId == BottomTabItemModel.BottomTabItemType.myBody.getValue()) {
            if (myBodyFragment == null) {
                myBodyFragment = MyBodyFragment.newInstance();
            }

            fragment = myBodyFragment;
        }
        else if (tabId == BottomTabItemModel.BottomTabItemType.meditations.getValue()) {
            if (meditationsFragment == null) {
                meditationsFragment = MeditationsFragment.newInstance();
            }
            fragment = meditationsFragment;
        }
        else if (tabId == BottomTabItemModel.BottomTabItemType.mySoul.getValue()) {
            if (mySoulFragment == null) {
                mySoulFragment = MySoulFragment.newInstance();
            }
            fragment = mySoulFragment;
        }
        else if (tabId == BottomTabItemModel.BottomTabItemType.children.getValue()) {
            if (childrenFragment == null) {
                childrenFragment = ChildrenFragment.newInstance();
            }
            fragment = childrenFragment;
        }

        return fragment;
    }

    /**
     * Returns whatever fragment currently sits in the main container, or null when it is empty.
     */
    private Fragment getFragmentToRemove() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragmentToRemove = fm.findFragmentById(R.id.mainActivityFragmentContainer);
        return fragmentToRemove;
    }

    /**
     * Slide-out removal uses only an exit animation; commitAllowingStateLoss lets the removal be
     * committed even after the activity state has been saved, where commit would throw.
     */
    private void removeWithSlideOutFragment(Fragment fragmentToRemove) {
        FragmentManager manage = getSupportFragmentManager();
        FragmentTransaction ftRemove = manage.beginTransaction();
        ftRemove.setCustomAnimations(0, R.anim.exit_to_bottom);
        ftRemove.remove(fragmentToRemove);
        // The same state-loss rule applies to the fade-out removal below, which tab switching
        // uses.
        ftRemove.commitAllowingStateLoss();
    }

    private void removeWithFadeOutFragment(Fragment fragmentToRemove) {
        FragmentManager manage = getSupportFragmentManager();
        FragmentTransaction ftRemove = manage.beginTransaction();
        ftRemove.setCustomAnimations(0, R.anim.fade_out);
        ftRemove.remove(fragmentToRemove);
        ftRemove.commitAllowingStateLoss();
    }

    /**
     * The isAdded check skips an instance that is already attached, since adding the same fragment
     * twice makes the fragment manager throw.
     */
    private void addFragmentWithSlideInAnimation(Fragment fragmentToAdd) {
        if (!fragmentToAdd.isAdded()) {
            FragmentManager manage = getSupportFragmentManager();
            FragmentTransaction ft = manage.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_bottom, 0);
            ft.add(R.id.mainActivityFragmentContainer, fragmentToAdd);
            ft.commit();
        }
    }

    /**
     * Fade-in counterpart used by showSelectedFragment; a cached fragment that is still attached
     * is left as it is.
     */
    private void addFragmentWithFadeInAnimation(Fragment fragmentToAdd) {
        if (!fragmentToAdd.isAdded()) {
            FragmentManager manage = getSupportFragmentManager();
            FragmentTransaction ft = manage.beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, 0);
            ft.add(R.id.mainActivityFragmentContainer, fragmentToAdd);
            ft.commit();
        }
    }

    /**
     * ViewModelProviders.of(this) scopes all three view models to this activity, so they survive
     * configuration changes and are shared by anything else that asks with the same activity.
     */
    private void initializeViewModels() {
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        // Profile viewmodel
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        profileViewModel.fetchUserInfo(false);

        // Session info
        sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        // Observing with this activity as lifecycle owner delivers changes only while it is
        // started and drops the observer when it is destroyed.
        sessionViewModel.getSessionInfoDataObservable().observe(this, new Observer<Resource<SessionModel>>() {
            @Override
            public void onChanged(@Nullable Resource<SessionModel> response) {
                processFetchSessionResponseStatusChange(response);
            }
        });
    }

    /**
     * Clears any earlier error first; null or LOADING responses then do nothing, SUCCESS opens the
     * player with the fetched session and ERROR shows the cannot-play message, while any other
     * status leaves the screen unchanged.
     */
    private void processFetchSessionResponseStatusChange(@Nullable Resource<SessionModel> response) {
        hideErrorView(true);

        if (response != null && response.status != Resource.Status.LOADING) {
            if (response.status == Resource.Status.SUCCESS) {
                openSessionPlayerActivity(response.data);
            } else {
                if (response.status == Resource.Status.ERROR) {
                    showErrorMessage(getResources().getString(R.string.cannotPlaySessionErrorTitle),
                            true);
                }
            }
        }
    }

    /**
     * Delegates to mainViewModel; it runs once on create and again whenever a DeviceTokenEvent
     * arrives.
     */
    private void sendDeviceTokenIfNeeded() {
        mainViewModel.sendDeviceFCMToken();
    }


    /**
     * Only two actions are handled; any other notification action is ignored.
     */
    private void handleNotification(MessageModel messageModel) {
        // Get the message model's notification action
        MessageModel.NotificationAction notificationAction = messageModel.getNotificationAction();
        if (notificationAction == MessageModel.NotificationAction.playSession) {
            // Get the session object
            SessionModel session = messageModel.getSessionModel();
            // A full session model is preferred; with only an id the session is fetched and opened
            // later through the observer, and with neither nothing happens.
            String sessionId = messageModel.getSessionId();

            if (session != null) {
                openSessionPlayerActivity(session);
            } else {
                if (sessionId != null) {
                    processPlaySessionFromDynamicLink(sessionId);
                }
            }
        }
        else if (notificationAction == MessageModel.NotificationAction.openCategory) {
            String categoryId = messageModel.getCategoryId();
            showCategoryTab(categoryId);
        }
    }

    /**
     * Converts the tapped tab to its type value, the same key getFragmentToAdd and currentTab use.
     */
    @Override
    public void onMainTabSelected(BottomTabItemModel tab) {
        showSelectedFragment(tab.getType().getValue());
    }

    /**
     * Plays the tab sound, then slides the cached More fragment up into its own container above
     * the tab content.
     */
    public void showMoreFragment() {
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound2);
        if (moreFragment == null) {
            moreFragment = MoreFragment.newInstance();
        }

        FragmentManager manage = getSupportFragmentManager();
        FragmentTransaction ft = manage.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_bottom, 0);
        ft.add(R.id.moreFragmentContainer, moreFragment);
        ft.commit();
    }

    /**
     * Removes whatever fragment is in the More container with a slide-down exit; the sound plays
     * even when that container is already empty.
     */
    public void hideMoreFragment() {
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound2);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.moreFragmentContainer);

        if (fragment != null) {
            FragmentTransaction ftRemove = manager.beginTransaction();
            ftRemove.setCustomAnimations(0, R.anim.exit_to_bottom);
            ftRemove.remove(fragment);
            ftRemove.commitAllowingStateLoss();
        }
    }

    /**
     * Back handling closes layers in order: a sound-effects view in the current tab and the More
     * panel are both checked, and either one being closed consumes the press. Only when neither
     * was open does a visible player bar stop the audio session and hide, and only with no player
     * bar does the default back behaviour run. For example, with More open and the player bar
     * showing, one press closes More and the audio keeps playing.
     */
    @Override
    public void onBackPressed() {
        boolean soundsEffectsViewVisible = false;
        boolean moreFragmentVisible = false;
        boolean isPlayerBarVisible = false;

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.mainActivityFragmentContainer);

        if (fragment != null) {
            // A true result from hideSoundsEffectsViewIfVisible is treated as having closed a
            // view, which consumes the back press.
            if (fragment instanceof HomeFragment && ((HomeFragment)fragment).hideSoundsEffectsViewIfVisible()) {
                soundsEffectsViewVisible = true;
            }
            else if (fragment instanceof  CategoryBaseFragment &&
                    ((CategoryBaseFragment)fragment).hideSoundsEffectsViewIfVisible()) {
                soundsEffectsViewVisible = true;
            }
        }

        // This check runs even when a sound-effects view was just closed, so one press can close
        // both.
        fragment = manager.findFragmentById(R.id.moreFragmentContainer);

        if (fragment != null) {
            moreFragmentVisible = true;

            hideMoreFragment();
        }

        isPlayerBarVisible = playerBar.getVisibility() == View.VISIBLE;

        if (!soundsEffectsViewVisible && !moreFragmentVisible) {
            if (isPlayerBarVisible) {
                AudioSessionManager.getInstance(this, app).stopPlayingAudioSession(true);
                playerBar.hidePlayerBar();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * On the home tab the gradient is always hidden; on any other tab it follows the flag, so
     * updateGradientContainerVisibility(false) on my body hides it and true shows it.
     */
    private void updateGradientContainerVisibility(boolean isVisible) {
        if (currentTab == BottomTabItemModel.BottomTabItemType.home.getValue()) {
            gradientContainer.setVisibility(View.GONE);
        } else {
            if (isVisible) {
                gradientContainer.setVisibility(View.VISIBLE);
            } else {
                gradientContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses animateTabBarWhenLoad: shows the gradient where allowed, re-enables the tabs, fades
     * the tab bar in over one second and makes the player bar opaque and clickable again.
     */
    public void animateTabBarWhenClose() {
        updateGradientContainerVisibility(true);
        mainBottomTabsView.enableTabLayout(true);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setFillAfter(true);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Resets the view's own alpha when the fade starts, because an animation's alpha
                // is combined with the view's alpha property.
                mainBottomTabsView.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // fillAfter keeps the final full opacity applied after the animation ends.
        mainBottomTabsView.startAnimation(fadeInAnimation);
        playerBar.setAlpha(1.0f);

        DeviceUtil.enableDisableViewGroup(playerBar, true);
    }

    /**
     * Hides the gradient on non-home tabs, disables the tabs, fades the tab bar out over 750 ms
     * with a decelerating curve, and hides and disables the player bar at once.
     */
    public void animateTabBarWhenLoad() {
        updateGradientContainerVisibility(false);
        mainBottomTabsView.enableTabLayout(false);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(750);
        // Without fillAfter the tab bar would snap back to full opacity when the fade-out ends.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator(2.0f));

        mainBottomTabsView.startAnimation(fadeOutAnimation);
        playerBar.setAlpha(0.0f);

        // Disabling the player bar's child views stops taps from reaching controls that are now
        // transparent.
        DeviceUtil.enableDisableViewGroup(playerBar, false);
    }

    /**
     * Three paths when write-storage is missing: if the system says a rationale is due, an
     * explanation dialog leads to the request; if the saved flag shows it was asked before and no
     * rationale is due, a dialog offers the app settings page; otherwise the permission is
     * requested directly. For example, the first launch has no saved flag and goes straight to the
     * request, and a later launch after the user blocked further prompts reaches the settings
     * dialog.
     */
    private void checkStoragePermission() {
        // Check for permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Allow triggers the system request and Deny only shows the denial toast.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.storage_permission_dialog_title);
                alertBuilder.setMessage(R.string.storage_permission_dialog_desc);
                alertBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });

                alertBuilder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        processAfterPermissionGranted(false);
                    }
                });
                alertBuilder.show();
            } else if (getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The settings dialog joins the usual explanation and the settings hint with a
                // blank line between them.
                String storagePermissionMessage = getResources().getString(R.string.storage_permission_dialog_desc);
                String storagePermissionSettingsMessage = getResources().getString(R.string.storage_permission_settings_dialog_desc);
                storagePermissionMessage += "\n\n" + storagePermissionSettingsMessage;

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.storage_permission_dialog_title);
                alertBuilder.setMessage(storagePermissionMessage);
                alertBuilder.setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        MainActivity.this.sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Opens this app's system details page; sentToSettings makes onPostResume
                        // re-check the permission on return.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                });

                alertBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        processAfterPermissionGranted(false);
                    }
                });
                alertBuilder.show();
            } else {
                // just request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // The asked-before flag is saved in every not-granted path, before the user answers,
            // so the next missing-permission launch without a rationale takes the settings branch.
            savePermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        } else {
            // permission has been granted.
            processAfterPermissionGranted(true);
        }
    }

    /**
     * Stores per-permission flags through DeviceSharedPreferenceHelper so they persist across
     * launches.
     */
    private void savePermissionStatus(String permissionName, boolean status) {
        DeviceSharedPreferenceHelper deviceSP = DeviceSharedPreferenceHelper.getInstance(app);
        deviceSP.savePermissionStatus(permissionName, status);
    }

    private boolean getPermissionStatus(String permissionName) {
        DeviceSharedPreferenceHelper deviceSP = DeviceSharedPreferenceHelper.getInstance(app);
        return deviceSP.getPermissionStatus(permissionName);
    }

    /**
     * Only the first grant result is read, since a single permission is requested; an empty result
     * array, as when the request is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // permission has been granted.
                processAfterPermissionGranted(true);
            } else {
                // permission has not been granted.
                processAfterPermissionGranted(false);
            }
        }
    }

    /**
     * Only a denial has a visible effect, a long toast; a grant does nothing further here.
     */
    private void processAfterPermissionGranted(boolean isPermissionGranted) {
        if (!isPermissionGranted) {
            Toast.makeText(this, R.string.storage_permission_denied_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dynamic links reuse the notification path, so they act only when a message model has been
     * placed on the application object before the event arrives.
     */
    private void didReceiveDynamicLink() {
        processNotificationIfNeeded();
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, so these handlers may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicLinkEvent(DynamicLinkEvent event) {
        didReceiveDynamicLink();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceTokenEvent(DeviceTokenEvent event) {
        sendDeviceTokenIfNeeded();
    }

    // MARK: - player bar
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerBarEvent(PlayerBarEvent event) {
        // Any action other than show hides the bar.
        if (event.getActionTyp() == PlayerBarEvent.ActionType.show) {
            playerBar.showPlayerBar();
        }
        else {
            playerBar.hidePlayerBar();
        }
    }

    // MARK: - session interruption
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionInterruptionEvent(SessionInterruptionEvent event) {
        // A session interruption always leads to the premium screen.
        openPremiumActivity();
    }

    // MARK: - PlayerBarViewInterface
    @Override
    public void playerBarViewTapped() {
        // Passing null opens the player without a session extra.
        performOpenSessionActivity(null);
    }

    @Override
    public void playerBarViewStopped(SessionModel session) {
        // Call to show rate session activity
        if (session != null && DeviceSharedPreferenceHelper.getInstance(app).canRateSession(session.getId())) {
            // The rate screen appears only when a session is given and the helper still allows
            // rating that session id.
            showRateSessionActivity(session);
        }
    }

    @Override
    public void interruptSessionForPremiumActivityFromMiniPlayer() {
        openPremiumActivity();
    }

    /**
     * The premium screen receives NextAction.dismiss and slides in from the bottom using the hold
     * exit animation.
     */
    private void openPremiumActivity() {
        Intent nextIntent = new Intent(this, PremiumActivity.class);
        nextIntent.putExtra(PremiumActivity.Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY, PremiumActivity.NextAction.dismiss);
        this.startActivity(nextIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    /**
     * The session is passed as an intent extra, so SessionModel must be Serializable or Parcelable
     * for putExtra to accept it.
     */
    private void showRateSessionActivity(SessionModel session) {
        Intent nextIntent = new Intent(this, RateSessionActivity.class);
        nextIntent.putExtra("session_to_share", session);
        this.startActivity(nextIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    /**
     * Wrapper shared by fetched sessions, notification sessions and the SUCCESS branch of the
     * session observer.
     */
    private void openSessionPlayerActivity(SessionModel session) {
        performOpenSessionActivity(session);
    }

    /**
     * A null session leaves out the player_session extra, which is the case used when the mini
     * player is tapped.
     */
    private void performOpenSessionActivity(SessionModel session) {
        Intent nextIntent = new Intent(this, SessionPlayerActivity.class);

        if (session != null) {
            nextIntent.putExtra("player_session", session);
        }

        this.startActivity(nextIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    // MARK: - RateAppManagerInterface
    @Override
    public void showRateDialog() {
        // Close only dismisses the dialog; Rate dismisses it first and then runs
        // handleRateAppAction.
        final RateAppDialog rateDialog = new RateAppDialog(this);

        // hook up buttons
        rateDialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });

        rateDialog.rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
                handleRateAppAction();
            }
        });

        rateDialog.show();
    }

    /**
     * The tracking event is sent before the store intent is tried, so it is counted even when no
     * app can handle the market: URI built from this package name.
     */
    private void handleRateAppAction() {
        // send tracking event
        TrackingManager.getSharedInstance(this).sendRateAppEvent();
        // open play store
        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + this.getPackageName()));
        // ActivityNotFoundException is swallowed, so on a device without a handler the tap simply
        // closes the dialog.
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app can open the store link
        }
    }

    /**
     * The result comes back through the sessionViewModel observer set in initializeViewModels,
     * which opens the player on success.
     */
    private void processPlaySessionFromDynamicLink(String sessionId) {
        // fetch session model
        sessionViewModel.fetchSessionInfo(sessionId);
    }

    /**
     * The discount screen needs all three: an active campaign, a first offer for that campaign's
     * id, and a non-premium user; failing any one falls through to the onboarding check.
     */
    private void showAppropiatePopupActivityIfNeeded() {
        DeviceSharedPreferenceHelper deviceSP = DeviceSharedPreferenceHelper.getInstance(app);
        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        boolean isPremium = userInfoManager.getIsUserPremium();
        APISubscriptionTypeItem activeCampaign = userInfoManager.getActiveCampaign();

        if (activeCampaign != null &&
                deviceSP.isFirstDiscountOffer(activeCampaign.getDiscountCampaign().getId()) && !isPremium) {
            showDiscountActivity(activeCampaign);
        } else {
            showOnboardingActivityIfNeeded();
        }
    }

    /**
     * Onboarding launches only while the helper reports a first app open, and the flag is updated
     * right after so it is shown once.
     */
    private void showOnboardingActivityIfNeeded() {
        DeviceSharedPreferenceHelper deviceSP = DeviceSharedPreferenceHelper.getInstance(app);

        if (deviceSP.isFirstAppOpen()) {
            showOnboardingActivity();
            deviceSP.updateIsAppOpenedFlag(true);
        }
    }

    /**
     * Slides the onboarding screen in from the bottom over this activity.
     */
    private void showOnboardingActivity() {
        Intent nextIntent = new Intent(this, OnboardingActivity.class);
        this.startActivity(nextIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    /**
     * The campaign's Ramadan flag picks which screen opens; both receive the campaign under the
     * same NormalCampaignActivity key.
     */
    private void showDiscountActivity(APISubscriptionTypeItem activeCampaign) {
        // show discount view (ramadan or normal campaign)
        Intent nextIntent;

        if (activeCampaign.getDiscountCampaign().getIsRamadan()) {
            nextIntent = new Intent(this, RamadanCampainActivity.class);
        } else  {
            nextIntent = new Intent(this, NormalCampaignActivity.class);
        }

        nextIntent.putExtra(NormalCampaignActivity.PREMIUM_DISCOUNT_CAMPAIGN, activeCampaign);

        this.startActivity(nextIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);

        // set flag
        DeviceSharedPreferenceHelper deviceSP = DeviceSharedPreferenceHelper.getInstance(app);
        // Sets the same app-opened flag the onboarding path updates, so a launch that shows the
        // discount also counts as the first open.
        deviceSP.updateIsAppOpenedFlag(true);
    }

    /**
     * Compares the id without regard to case against four category ids; a null, empty, home or
     * unknown id leaves the selected tab unchanged.
     */
    public void showCategoryTab(String categoryId) {
        if (categoryId != null && !categoryId.isEmpty()) {
            if (categoryId.equalsIgnoreCase(CategoryModel.CategoryIds.children.getValue())) {
                mainBottomTabsView.selectTabItem(BottomTabItemModel.BottomTabItemType.children);
            } else if (categoryId.equalsIgnoreCase(CategoryModel.CategoryIds.mySoul.getValue())) {
                mainBottomTabsView.selectTabItem(BottomTabItemModel.BottomTabItemType.mySoul);
            } else if (categoryId.equalsIgnoreCase(CategoryModel.CategoryIds.myBody.getValue())) {
                mainBottomTabsView.selectTabItem(BottomTabItemModel.BottomTabItemType.myBody);
            } else if (categoryId.equalsIgnoreCase(CategoryModel.CategoryIds.meditations.getValue())) {
                mainBottomTabsView.selectTabItem(BottomTabItemModel.BottomTabItemType.meditations);
            }
        }
    }

}
