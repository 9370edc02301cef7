/*
 * Builds a settings-style menu as a vertical list whose first row is login or profile, depending
 * on whether the user is anonymous. Taps on other rows open a screen, an email composer or a
 * language bottom sheet. The list, the adapter and the sheet are all built in onCreateView. The
 * view model that loads notification settings is attached later, in onActivityCreated, and loaded
 * values flow from its observable into the notification row before the adapter reloads. Plain view
 * clicks from the close button and the sheet buttons go to onClick, while row taps and switch
 * changes come back through the adapter's listener methods.
 */
package com.rensalor.main.views.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APINotificationStatus;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.MoreItemModel;
import com.rensalor.main.utils.DeviceUtil;
import com.rensalor.main.viewModels.MainViewModel;
import com.rensalor.main.views.activities.DownloadsLibraryActivity;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.OurStoryActivity;
import com.rensalor.main.views.activities.PremiumActivity;
import com.rensalor.main.views.activities.PrivacyActivity;
import com.rensalor.main.views.activities.ProfileActivity;
import com.rensalor.main.views.activities.WelcomeActivity;
import com.rensalor.main.views.adapters.MoreRecyclerAdapter;
import com.rensalor.main.views.custom_views.PermissionDialog;

import java.util.ArrayList;
import java.util.Locale;

public class MoreFragment extends BaseFragment implements View.OnClickListener, MoreRecyclerAdapter.MoreRecyclerAdapterListener {

    //--------------------
    // MARK: - Members -
    //--------------------
    private ViewGroup blurView;

    private RecyclerView moreRV;
    /**
     * The adapter is given this same list, and onSettingsChanged edits the notification item in it
     * in place before asking the adapter to reload.
     */
    private ArrayList<MoreItemModel> moreItemModels;
    private MoreRecyclerAdapter moreRecyclerAdapter;

    private RelativeLayout closeContainer;
    /**
     * This stays null if building it in initializeSheetViews fails, which is why
     * openLanguageDialog and hideActionSheet check it before use.
     */
    private BottomSheetDialog languageSheetDialog;
    /**
     * These are assigned in initializeSheetViews and read by openLanguageDialog, so the sheet
     * views must be built before the language row can be tapped.
     */
    private ImageView arabicCheckIndicator, englishCheckIndicator;

    /**
     * This is set only in onActivityCreated, and fetchSettings and updateNotificationSettings both
     * rely on it being assigned by then.
     */
    private MainViewModel mainViewModel;


    //--------------------------
    // MARK: - life Cycle Fns -
    //--------------------------
    public MoreFragment() {
        // Required empty public constructor
    }

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);

        blurView = view.findViewById(R.id.blurView);
        closeContainer = view.findViewById(R.id.btn_close_container);
        closeContainer.setOnClickListener(this);

        // create more objects
        moreRV = view.findViewById(R.id.recycler_view_data_list);
        moreRV.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


        // One of login or profile is added, followed by nine fixed entries, so the list always
        // holds ten items, shown in the order they are added here.
        moreItemModels = new ArrayList<>();
        MoreItemModel loginItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.login);
        MoreItemModel profileItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.profile);
        MoreItemModel dowloadsItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.downloadsLibrary);
        MoreItemModel premiumItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.premium);
        MoreItemModel notificationItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.notification);
        MoreItemModel languageItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.language);
        MoreItemModel supportItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.support);
        MoreItemModel privacyItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.privacy);
        MoreItemModel termsItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.terms);
        MoreItemModel ourStoryItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.ourStory);
        MoreItemModel footerItem = new MoreItemModel(context, MoreItemModel.MoreItemTypes.footer);

        // The anonymous flag is read once per view creation, so the first row does not switch
        // between login and profile until the view is rebuilt.
        boolean isAnonymous = UserInfoManager.getInstance(app).getIsAnonymous();
        if(isAnonymous) {
            moreItemModels.add(loginItem);
        } else {
            moreItemModels.add(profileItem);
        }
        moreItemModels.add(dowloadsItem);
        moreItemModels.add(premiumItem);
        moreItemModels.add(notificationItem);
        moreItemModels.add(languageItem);
        moreItemModels.add(supportItem);
        moreItemModels.add(privacyItem);
        moreItemModels.add(termsItem);
        moreItemModels.add(ourStoryItem);
        moreItemModels.add(footerItem);

        // initilize sheet views
        initializeSheetViews();

        // The adapter gets this fragment as its listener, which is how onMoreItemTapped and
        // updateNotificationSettings are reached.
        moreRecyclerAdapter = new MoreRecyclerAdapter(context, moreItemModels,this);
        moreRV.setAdapter(moreRecyclerAdapter);

        // send open more event
        TrackingManager.getSharedInstance(context).sendOpenMoreEvent();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The observer must be registered before fetchSettings runs, and fetchSettings needs
        // mainViewModel, so these two calls cannot swap order.
        initializeViewModels();

        // fetch settings
        fetchSettings();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        sendScreenName();
    }


    @Override
    public void onClick(View v) {

        // This is shared by the close button and the three sheet buttons wired in
        // initializeSheetViews; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_close_container:
                hideMoreFragment();
                break;

            // These codes are the same ones openLanguageDialog compares against when placing the
            // check mark.
            case R.id.arabicActionButton:
                changeAppLanguage("ar");
                break;

            case R.id.englishActionButton:
                changeAppLanguage("en");
                break;

            case R.id.closeButton_language:
                hideActionSheet();
                break;
        }
    }

    private void hideMoreFragment() {

        // The sheet is dismissed first so it is not left showing after the menu closes.
        hideActionSheet();

        // The cast requires the hosting activity to be a MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.hideMoreFragment();
    }

    //--------------------------------------
    // region MoreRecyclerAdapterListener Methods
    //--------------------------------------


    @Override
    public void onMoreItemTapped(MoreItemModel moreItemModel) {

        // Notification and footer have no case, so tapping them does nothing here; the
        // notification switch reports through updateNotificationSettings instead.
        switch (moreItemModel.getItemType()) {
            case profile:
                openProfileActivity();
                break;
            case login:
                openLoginActivity();
                break;

            case downloadsLibrary:
                openDownloadLibraryActivity();
                break;

            case premium:
                openPremiumActivity();
                break;

            case support:
                openSupportActivity();
                break;

            case privacy:
                openPrivacyActivity();
                break;

            case terms:
                openTermsActivity();
                break;

            case ourStory:
                openOurStoryActivity();
                break;

            case language:
                openLanguageDialog();
                break;
        }
    }

    @Override
    public void updateNotificationSettings(boolean isOn) {
        // This plays a sound, hands the new value to the view model and logs the change; it does
        // not touch the list itself, which changes only through onSettingsChanged.
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.switchOnOff);

        mainViewModel.updateNotificationSettings(isOn);

        TrackingManager.getSharedInstance(context).sendNotificationStatusChangedEvent(isOn);
    }


    // end region


    //----------------------------------
    // region Private Actions Methods
    //----------------------------------
    private void openProfileActivity() {
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
        // Most navigation entries share one pattern: play a tap sound, start the screen, then
        // override the transition so it slides in from the right.
        Intent nextIntent = new Intent(context, ProfileActivity.class);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }


    private void openDownloadLibraryActivity() {
        // Anonymous users get a prompt to log in instead of the library, while logged-in users
        // open it directly.
        boolean isAnonymous = UserInfoManager.getInstance(app).getIsAnonymous();
        if(isAnonymous) {
            showLoginPermissionDialog();

        } else {
            SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
            Intent nextIntent = new Intent(context, DownloadsLibraryActivity.class);
            startActivity(nextIntent);
            activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    private void openSupportActivity() {
        // send contact us event
        TrackingManager.getSharedInstance(context).sendOpenSupportEvent();

        String recipient = "info@newlife.example";

        try {
            // ACTION_SENDTO with a mailto URI limits handlers to email apps. If none is installed,
            // startActivity throws ActivityNotFoundException, which is swallowed, so the tap has
            // no visible effect apart from the tracking event already sent.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + recipient));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.more_contact_us_subject_text));
            intent.putExtra(Intent.EXTRA_TEXT, getSupportTextMessage());
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
        }
    }

    private String getSupportTextMessage() {

        // The leading newlines leave blank space above the diagnostics for the user's message,
        // followed by the app label, the device name and the OS release, one per line. Uppercasing
        // with Locale.US gives the same text whatever the device locale.
        return "\n\n" + "\n" + "NewLife 1.3.0(32)"
                + "\n" +  DeviceUtil.getDeviceName()
                + "\n" +  "Android" + " " + Build.VERSION.RELEASE.toUpperCase(Locale.US);
    }


    private void openTermsActivity() {
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
        // Terms and privacy both open PrivacyActivity, and only the view-type extra differs
        // between them.
        Intent nextIntent = new Intent(context, PrivacyActivity.class);
        nextIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_SOURCE_INTENT_KEY, PrivacyActivity.PrivacyViewSource.fromMore);
        nextIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_TYPE_INTENT_KEY, PrivacyActivity.PrivacyViewType.termsAndCondition);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void openPrivacyActivity() {
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
        Intent nextIntent = new Intent(context, PrivacyActivity.class);
        nextIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_SOURCE_INTENT_KEY, PrivacyActivity.PrivacyViewSource.fromMore);
        nextIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_TYPE_INTENT_KEY, PrivacyActivity.PrivacyViewType.privacyPolicy);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void openOurStoryActivity() {
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
        Intent nextIntent = new Intent(context, OurStoryActivity.class);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }


    private void openPremiumActivity() {
        SoundsManager.getInstance(context).playSound(SoundsManager.AppSounds.Sound1);
        // Unlike the other screens, premium slides up from the bottom while the current screen
        // holds, and dismiss is passed as its next action.
        Intent nextIntent = new Intent(context, PremiumActivity.class);
        nextIntent.putExtra(PremiumActivity.Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY, PremiumActivity.NextAction.dismiss);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    private void initializeViewModels() {
        // ViewModelProviders.of(this) scopes the model to this fragment rather than to the hosting
        // activity.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        // listen to notification settings changes
        mainViewModel.getSettingsObservable().observe(this, new Observer<Resource<APINotificationStatus>>() {
            @Override
            public void onChanged(Resource<APINotificationStatus> apiNotificationStatusResource) {
                processSettingsChange(apiNotificationStatusResource);
            }
        });
    }

    private void fetchSettings() {
        // Results reach this screen only through the observer registered in initializeViewModels,
        // which is why that method must run first.
        mainViewModel.fetchNotificationSettings();
    }

    private void processSettingsChange(Resource<APINotificationStatus> apiNotificationStatusResource) {
        // A null resource, or one without data, is ignored, and the switch keeps its current
        // state.
        if(apiNotificationStatusResource != null) {
            APINotificationStatus apiNotificationStatusResponse = apiNotificationStatusResource.data;
            if(apiNotificationStatusResponse != null) {
                onSettingsChanged(apiNotificationStatusResponse.getNotificationOn());
            }
        }
    }

    public void onSettingsChanged(final boolean isOn) {
        // modify notification settings cell
        for(MoreItemModel item : moreItemModels) {
            if(item.getItemType() == MoreItemModel.MoreItemTypes.notification) {
                item.setNotificationOn(isOn);
                break;
            }
        }

        // The reload runs even if no notification item was found, redrawing the list from its
        // models.
        moreRecyclerAdapter.reloadData();
    }

    private void showLoginPermissionDialog() {

        // permissionDialog is captured by both listeners below, so each button dismisses the same
        // dialog.
        PermissionDialog permissionDialog = new PermissionDialog(this.context);
        permissionDialog.setDialogType(PermissionDialog.DialogType.anonymous, null);

        permissionDialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        permissionDialog.rightActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();

                // The dialog is dismissed before the welcome screen opens, so it is not left over
                // this fragment.
                openLoginActivity();
            }
        });

        permissionDialog.show();

    }

    private void openLoginActivity() {

        Intent nextIntent = new Intent(this.context, WelcomeActivity.class);
        nextIntent.putExtra(WelcomeActivity.WELCOME_ACTIVITY_SOURCE_INTENT_KEY, WelcomeActivity.WelcomeActivitySource.anonymousLogin);
        startActivity(nextIntent);
        activity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    private void openLanguageDialog() {
        // remove all selection indicator
        englishCheckIndicator.setVisibility(View.GONE);
        arabicCheckIndicator.setVisibility(View.GONE);

        // For "ar" or "en" exactly one indicator becomes visible, and any other stored code leaves
        // both hidden. The stored value must not be null, since equalsIgnoreCase is called on it.
        String selectedLanguage = AppLanguageManager.getInstance().getSelectedLanguage(this.context);
        if(selectedLanguage.equalsIgnoreCase("ar")) {
            arabicCheckIndicator.setVisibility(View.VISIBLE);

        } else if(selectedLanguage.equalsIgnoreCase("en")) {
            englishCheckIndicator.setVisibility(View.VISIBLE);
        }

        if(languageSheetDialog != null)
            languageSheetDialog.show();
    }


    private void initializeSheetViews() {

        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated with no parent because setContentView below attaches it to the
        // sheet dialog.
        final View view = inflater.inflate(R.layout.partial_bottom_sheet_dialog_language, null, false);

        AppCompatButton arabicActionButton = view.findViewById(R.id.arabicActionButton);
        AppCompatButton englishActionButton = view.findViewById(R.id.englishActionButton);

        AppCompatButton closeButton = view.findViewById(R.id.closeButton_language);

        arabicCheckIndicator = view.findViewById(R.id.selection_indicator_arabic);
        englishCheckIndicator = view.findViewById(R.id.selection_indicator_english);

        // set button click listeners
        arabicActionButton.setOnClickListener(this);
        // All three buttons route through onClick, which dispatches by view id.
        englishActionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A failure here is only logged. If the constructor throws, languageSheetDialog is not
        // assigned, and openLanguageDialog then shows nothing.
        try {
            languageSheetDialog = new BottomSheetDialog(this.context);
            languageSheetDialog.setContentView(view);
            languageSheetDialog.setCanceledOnTouchOutside(true);
                // design_bottom_sheet is the Material container that wraps the content, and
                // clearing its background lets the inflated layout's own background show.
                FrameLayout bottomSheet = languageSheetDialog.findViewById(R.id.design_bottom_sheet);
            if(bottomSheet != null) {
                bottomSheet.setBackground(null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideActionSheet() {
        // Nothing happens when the sheet was never built or is already closed, so callers need no
        // checks of their own.
        if(languageSheetDialog != null && languageSheetDialog.isShowing()) {
           languageSheetDialog.dismiss();
        }
    }

    private void changeAppLanguage(String languageCode) {
        // The sheet closes even when the chosen language is already active.
        hideActionSheet();

        AppLanguageManager appLanguageManager = AppLanguageManager.getInstance();
        String selectedLanguage = appLanguageManager.getSelectedLanguage(this.context);
        // The comparison ignores case, so choosing the current language (tapping English with "en"
        // stored) changes nothing and triggers no restart.
        if(!selectedLanguage.equalsIgnoreCase(languageCode)) {
            // modify language code
            appLanguageManager.updateLanguageCode(this.context, languageCode);
            // The new code is stored before the restart is triggered.
            app.restartAfterChangeLanguage();
        }
    }

    // endregion


    //-----------------------------
    // region Helper Methods
    //-----------------------------

    private void sendScreenName() {
    }


    // endregion
}
