/*
 * Runs the welcome screen: an intro video, register and login buttons, a skip-login link, a terms
 * link and a language bottom sheet, plus a membership form view that reports user actions back
 * through MembershipViewInterface. Email, sign-up and Facebook logins go to MembershipViewModel,
 * and the result it publishes drives a loading dialog, an error message or, on success, a Google
 * Play Billing check. That check queries in-app and subscription purchases, keeps the purchased
 * ones and hands them to PremiumViewModel. Once the check ends, whatever its outcome, the screen
 * moves on to the goals or main screen. The source extra decides whether the screen acts as a
 * login sheet over another screen (anonymousLogin) or as the normal entry screen.
 */
package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.HomeVideoModel;
import com.rensalor.main.viewModels.MembershipViewModel;
import com.rensalor.main.viewModels.PremiumViewModel;
import com.rensalor.main.views.custom_views.home.CustomVideoView;
import com.rensalor.main.views.custom_views.membership.MembershipView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Acts as the click listener for its own buttons and the language sheet, as the Play Billing
 * purchase listener, and as the callback target of the embedded MembershipView.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener, MembershipView.MembershipViewInterface {

    // const
    public static String WELCOME_ACTIVITY_SOURCE_INTENT_KEY = "WELCOME_SOURCE";

    /**
     * Tells how the screen was opened: anonymousLogin opens the login form at once, plays a sound
     * on back and slides out downward on finish, while normal behaves as the regular entry screen.
     */
    public enum WelcomeActivitySource {
        anonymousLogin, normal
    }

    // UI objects
    private AppCompatButton registerButton;
    /**
     * Views are looked up once in initializeUIOBjects, which must run before any method that
     * touches them.
     */
    private AppCompatButton loginButton;
    private MembershipView membershipView;
    private AppCompatTextView title_terms_textView;
    private CustomVideoView videoContainer;
    private AppCompatTextView skipp_login_text_view;
    private AppCompatTextView change_language_text_view;


    // vars
    private CallbackManager mCallbackManager;
    private BottomSheetDialog languageSheetDialog;
    private ImageView arabicCheckIndicator;
    private ImageView englishCheckIndicator;
    /**
     * Each view model is observed once in initializeViewModels, and its observer callbacks carry
     * login and purchase-validation results back into this screen.
     */
    private MembershipViewModel membershipViewModel;
    private PremiumViewModel premiumViewModel;
    /**
     * Read once in onCreate from the intent extra and compared against anonymousLogin in finish,
     * onBackPressed and isAnonymousLoginSource.
     */
    private WelcomeActivitySource viewSource;


    // Google play billing
    private BillingClient billingClient;
    /**
     * Holds only the most recently created progress dialog, because each LOADING state and each
     * billing start replaces it; hideLoadingDialog dismisses whichever one is stored here.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // UI objects come first because initializeView and the sheet setup dereference them, and
        // Facebook comes next so mCallbackManager exists before any activity result can arrive.
        initializeUIOBjects();
        initializeFB();

        // get activity source intent
        viewSource = WelcomeActivitySource.normal;
        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            // getSerializableExtra returns null when the extra is missing, and any value other
            // than anonymousLogin, null included, follows the normal path in the checks below.
            viewSource = (WelcomeActivitySource) sourceIntent.getSerializableExtra(WELCOME_ACTIVITY_SOURCE_INTENT_KEY);
        }

        initializeViewModels();
        // initializeView sets the membership view to GONE, so the anonymous-login form must be
        // opened after it or it would be hidden again.
        initializeView();

        if (viewSource == WelcomeActivitySource.anonymousLogin) {
            showMembershipView(MembershipView.ViewType.login);
        }

        initializeSheetViews();
        // Runs last, so the onboarding screen starts on top of a fully set-up welcome screen.
        showOnboardingActivityIfNeeded();
    }

    private void initializeView() {
        // membership view
        membershipView.setVisibility(View.GONE);
        // Connects the form view to this activity, which then receives its login, sign-up,
        // Facebook, terms and error callbacks.
        membershipView.setViewInterface(this);

        // setup video view
        HomeVideoModel introVideoModel = new HomeVideoModel(this, R.raw._1);
        videoContainer.setVideoUri(introVideoModel.getVideoUri());

        // setup terms and conditions title
        String textColorPart1 = getResources().getString(R.string.terms_and_condition_text_part1);
        String textColorPart2 = getResources().getString(R.string.terms_and_condition_text_part2);
        String value = textColorPart1 + " " + textColorPart2;

        Spannable wordtoSpan = new SpannableString(value);
        // Only the first part of the terms text gets the white64 color; the second part, after the
        // joining space, keeps the view's default color.
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white64)), 0, textColorPart1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title_terms_textView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

        // setup the title for register button
        float fontSize = getResources().getDimension(R.dimen._11sdp);
        String string = getResources().getString(R.string.welcome_register_button_title);
        Spannable spannable = new SpannableString(string);
        // Sets an absolute pixel size, taken from the _11sdp dimension, on the first 16 characters
        // of the register title; the rest of the title keeps the button's own size.
        spannable.setSpan(new AbsoluteSizeSpan((int) fontSize), 0, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        registerButton.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the Facebook login callback manager, whatever its result
        // code, so a cancelled or failed login reaches the registered callback too.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The billing connection ends with the screen, so neither it nor this listener outlives it.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Plays the intro video each time the screen resumes, including the first time after
        // onCreate.
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The language sheet buttons register this activity as their listener too, so their ids
        // are handled here alongside the screen's own buttons.
        switch (view.getId()) {
            case R.id.registerButton:
                showMembershipView(MembershipView.ViewType.register);
                break;
            case R.id.loginButton:
                showMembershipView(MembershipView.ViewType.login);
                break;
            case R.id.skipp_login_text_view:
                // Skipping login opens goals without clearing the task, so this screen stays on
                // the back stack.
                showGoalsView(false);
                break;
            case R.id.change_language_text_view:
                openLanguageDialog();
                break;
            case R.id.title_terms_textView:
                showTermsAndConditionsView();
                break;
            case R.id.closeButton_language:
                hideActionSheet();
                break;
            case R.id.arabicActionButton:
                changeAppLanguage("ar");
                break;
            case R.id.englishActionButton:
                changeAppLanguage("en");
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When this screen was opened as a login sheet, it leaves by sliding down while the screen
        // below stays put.
        if (viewSource == WelcomeActivitySource.anonymousLogin) {
            overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
        }
    }

    private void finishActivity() {
        // On Lollipop and above, finishAfterTransition runs any exit transition before finishing;
        // older versions finish directly, and both paths reach the finish override above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In anonymous mode the whole screen is the login sheet, so back closes it; in normal mode
        // back first closes an open form and clears its error, and only then leaves.
        if (viewSource == WelcomeActivitySource.anonymousLogin) {
            SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound2);
            super.onBackPressed();
        } else {
            if (membershipView.isMemberShipViewVisible()) {
                membershipView.closeMembershipView();
                hideErrorView(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    // Video stuff
    private void playVideo() {
        videoContainer.playVideo(0);
    }

    @Override
    public void termsButtonTapped() {
        showTermsAndConditionsView();
    }

    @Override
    public void showValidationErrorView(String message) {
        showValidationErrorMessage(message, true);
    }

    @Override
    public void formViewSwitchTapped() {
        hideErrorView(true);
    }

    @Override
    public void performLogin(String email, String password) {
        // The outcome arrives asynchronously through the membership observable and is handled in
        // processResponseStatusChange.
        membershipViewModel.performLogin(this, email, password);
    }

    @Override
    public void performSignUp(String userName, String email, String password) {
        membershipViewModel.performRegistration(this, userName, email, password);
    }

    @Override
    public boolean isAnonymousLoginSource() {
        return viewSource == WelcomeActivitySource.anonymousLogin;
    }

    @Override
    public void closeMembershipViewWhenAnonymousLogin() {
        // Goes through finishActivity so the exit transition and the anonymous slide-down
        // animation both apply.
        finishActivity();
    }


    private void showTermsAndConditionsView() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra(PrivacyActivity.PRIVACY_VIEW_TYPE_INTENT_KEY, PrivacyActivity.PrivacyViewType.termsAndCondition);
        intent.putExtra(PrivacyActivity.PRIVACY_VIEW_SOURCE_INTENT_KEY, PrivacyActivity.PrivacyViewSource.fromWelcome);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    private void showMembershipView(MembershipView.ViewType viewType) {
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound1);
        membershipView.showMembershipView(viewType);
    }

    // facebook stuff
    private void initializeFB() {
        if (FacebookSdk.isInitialized()) {
            Log.d("Life_app", "");
        }
        mCallbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager and is reached through
        // mCallbackManager from onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success only the access token string is forwarded; the server login and what
                // follows run through the membership view model.
                performFBLogin(loginResult);
            }

            @Override
            public void onCancel() {
                showErrorMessage(getResources().getString(R.string.facebook_login_canceled), true);
            }

            @Override
            public void onError(FacebookException error) {

                showErrorMessage(error.getLocalizedMessage(), true);
            }
        });
    }

    @Override
    public void facebookButtonTapped() {
        hideErrorView(true);
        // Asks for the public_profile and email read permissions; the result comes back through
        // onActivityResult to the callback registered in initializeFB.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void forgetPasswordButtonTapped() {
        hideErrorView(true);
        startActivity(new Intent(this, ForgetPasswordActivity.class));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void performFBLogin(LoginResult loginResult) {
        membershipViewModel.performFacebookLogin(this, loginResult.getAccessToken().getToken());
    }

    // Navigation
    private void showAppropriateView() {

        // Sends the FCM token before navigating, on every finished purchase check, including when
        // billing was unavailable or validation failed.
        membershipViewModel.sendDeviceFCMToken();
        // A user who has already chosen goals goes straight to the main screen; otherwise goals
        // opens and this screen is finished.
        if (UserSharedPreferenceHelper.getInstance(getApplication()).getUserHasSelectGoals()) {
            showMainView();
        } else {
            showGoalsView(true);
        }
    }

    private void showGoalsView(boolean shouldFinish) {
        Intent intent = new Intent(this, GoalsActivity.class);
        if (shouldFinish) {
            // After a login the task is cleared, so back from goals cannot return to the welcome
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EXIT", true);
            intent.putExtra(GoalsActivity.GOALS_ACTIVITY_SOURCE_INTENT_KEY, GoalsActivity.GoalsActivitySource.fromMembership);
        } else {
            intent.putExtra(GoalsActivity.GOALS_ACTIVITY_SOURCE_INTENT_KEY, GoalsActivity.GoalsActivitySource.fromWelcome);
        }
        startActivity(intent);

        overridePendingTransition(R.anim.goals_fade_in, R.anim.hold);
        if (shouldFinish) {
            finish();
        }
    }

    private void showMainView() {
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.LaunchToHome);
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the whole task so the main screen becomes its only activity, then finishes this
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    // login and registration things
    private void initializeViewModels() {
        // memebership view model
        membershipViewModel = ViewModelProviders.of(this).get(MembershipViewModel.class);
        // Every state change of a login, sign-up or Facebook request lands in
        // processResponseStatusChange.
        membershipViewModel.getMembershipObservable().observe(this, new Observer<Resource<APIMembership>>() {
            @Override
            public void onChanged(Resource<APIMembership> apiMembershipResource) {
                processResponseStatusChange(apiMembershipResource);
            }
        });

        // premium view Model
        premiumViewModel = ViewModelProviders.of(this).get(PremiumViewModel.class);
        // Purchase validation results, success or failure, end the flow through
        // historyValidationResponseStatusChanges.
        premiumViewModel.getHistoryValidationDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                historyValidationResponseStatusChanges(responseBodyResource);
            }
        });
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    private void processResponseStatusChange(Resource<APIMembership> apiMembershipResource) {

        // The error view is cleared on every state change, including LOADING, so a stale message
        // never shows beside a new request.
        hideErrorView(true);
        if (apiMembershipResource == null) return;

        if (apiMembershipResource.status == Resource.Status.LOADING) {
            loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
        } else {
            hideLoadingDialog();
            if (apiMembershipResource.status == Resource.Status.SUCCESS) {
                // A successful login does not navigate directly; it first checks Play purchases,
                // and navigation happens when that check ends.
                validatePurchasesHistory();
            } else if (apiMembershipResource.status == Resource.Status.ERROR) {
                showErrorMessage(apiMembershipResource.message, true);
            }
        }
    }

    // loading dialog
    private ProgressDialog createProgressDialog(String messageString) {
        // The dialog is indeterminate and not cancelable, so the user cannot dismiss it and must
        // wait for the next state to hide it.
        ProgressDialog progressDialog = ProgressDialog.show(this, null, messageString, true);
        TextView textView = progressDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.START);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }


    private void validatePurchasesHistory() {
        initializeBillingClient();
    }

    private void initializeBillingClient() {
        // The dialog stays up through both purchase queries and is hidden when the queries return
        // or in restorePurchasesDidFinish.
        loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
        // To get all In app purchase products and Subscription historical products
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build(); // required setListener to call onPurchasesUpdated

        // Start the billing client connection
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int responseCode = billingResult.getResponseCode();
                        // Only an OK setup queries purchases; BILLING_UNAVAILABLE and every other
                        // code skip the check and continue to navigation in the same way.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            fetchHistoryPurchases(); // Call query history purchases
                        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            restorePurchasesDidFinish();
                        } else {
                            restorePurchasesDidFinish();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restorePurchasesDidFinish();
                    }
                });
            }
        });
    }

    private void fetchHistoryPurchases() {

        // The subscription query is started only inside the in-app callback, so both lists are in
        // scope when the merged result is built.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> inAppPurchasesList) {

                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> subsPurchasesList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ArrayList<Purchase> purchases = new ArrayList<>();
                                // A null list from either query adds nothing; for example, two
                                // in-app purchases and a null subscription list give a merged list
                                // of two.
                                if (inAppPurchasesList != null) {
                                    purchases.addAll(inAppPurchasesList);
                                }
                                if (subsPurchasesList != null) {
                                    purchases.addAll(subsPurchasesList);
                                }
                                ArrayList<Purchase> purchasedStateItems = getPurchasedStateItems(purchases);

                                verifyPurchasesHistory(purchasedStateItems);
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Returns a new list holding only purchases whose state is 1; pending and unspecified
     * purchases are left out and are not sent for validation.
     */
    private ArrayList<Purchase> getPurchasedStateItems(ArrayList<Purchase> purchasesList) {
        ArrayList<Purchase> purchasesPurchasedState = new ArrayList<>();
        for (Purchase purchase : purchasesList) {
            int purchaseState = purchase.getPurchaseState(); // 0 => unspecified state, 1 => purchased, 2 => pending
            if (purchaseState == 1) {
                purchasesPurchasedState.add(purchase);
            }
        }
        return purchasesPurchasedState;
    }

    private void verifyPurchasesHistory(List<Purchase> list) {
        // An empty list, such as a user with no purchases, skips the server call and navigates at
        // once.
        if (list.size() > 0) {
            premiumViewModel.validateHistoryPurchases(list);
        } else {
            restorePurchasesDidFinish();
        }
    }

    /**
     * The common end of every purchase-check path: billing setup failure, disconnection, no
     * purchases, or a finished validation.
     */
    private void restorePurchasesDidFinish() {
        hideLoadingDialog();
        showAppropriateView();
    }

    private void historyValidationResponseStatusChanges(Resource<ResponseBody> resource) {
        hideErrorView(true);
        if (resource == null) return;
        // Only LOADING keeps the flow waiting; any other status, whether success or error, ends
        // the check and navigates, so a failed validation never blocks the user.
        if (resource.status == Resource.Status.LOADING) {
            loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
        } else {
            restorePurchasesDidFinish();
        }
    }

    /**
     * No purchase flow is started from this screen, so purchase updates are ignored; the listener
     * exists because the billing client builder needs one.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
    }

    // onBoarding activity
    private void showOnboardingActivityIfNeeded() {
        DeviceSharedPreferenceHelper preferenceHelper = DeviceSharedPreferenceHelper.getInstance(app);
        boolean isFirstAppOpen = preferenceHelper.isFirstAppOpen();
        // The flag is updated right after onboarding is started, so onboarding appears only on the
        // first launch that reaches this screen.
        if (isFirstAppOpen) {
            showOnboardingActivity();
            // update is app opend flag
            preferenceHelper.updateIsAppOpenedFlag(true);
        }
    }

    private void showOnboardingActivity() {
        startActivity(new Intent(this, OnboardingActivity.class));

        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    //  ***********************   action sheet ************************

    private void openLanguageDialog() {
        // Both indicators are hidden first, so a stored language other than ar or en shows no
        // check mark at all.
        englishCheckIndicator.setVisibility(View.GONE);
        arabicCheckIndicator.setVisibility(View.GONE);

        // fetch current language
        String languageCode = AppLanguageManager.getInstance().getSelectedLanguage(this);

        // Highlight the selected language
        if (languageCode.equalsIgnoreCase("ar")) {
            arabicCheckIndicator.setVisibility(View.VISIBLE);
        } else if (languageCode.equalsIgnoreCase("en")) {
            englishCheckIndicator.setVisibility(View.VISIBLE);
        }

        // The dialog can be null when building it in initializeSheetViews threw, in which case
        // tapping the language link does nothing.
        if (languageSheetDialog != null) {
            languageSheetDialog.show();
        }
    }

    private void initializeSheetViews() {
        // fetch inflated view
        LayoutInflater inflater = getLayoutInflater();
        // The sheet layout is inflated once in onCreate and reused each time the dialog opens;
        // only the check marks are refreshed per opening.
        View inflatedView = inflater.inflate(R.layout.partial_bottom_sheet_dialog_language, null, false);

        // intialize views
        AppCompatButton arabicActionButton = inflatedView.findViewById(R.id.arabicActionButton);
        AppCompatButton englishActionButton = inflatedView.findViewById(R.id.englishActionButton);
        AppCompatButton closeButton = inflatedView.findViewById(R.id.closeButton_language);

        arabicCheckIndicator = inflatedView.findViewById(R.id.selection_indicator_arabic);
        englishCheckIndicator = inflatedView.findViewById(R.id.selection_indicator_english);


        arabicActionButton.setOnClickListener(this);
        englishActionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        try {
            languageSheetDialog = new BottomSheetDialog(this);
            languageSheetDialog.setContentView(inflatedView);
            languageSheetDialog.setCanceledOnTouchOutside(true);
            FrameLayout bottomSheet = languageSheetDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Clearing the container background lets the inflated layout's own background show
                // through.
                bottomSheet.setBackground(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideActionSheet() {
        if (languageSheetDialog != null && languageSheetDialog.isShowing()) {
            languageSheetDialog.dismiss();
        }
    }

    private void changeAppLanguage(String languageCode) {
        // dismiss dialog
        hideActionSheet();

        AppLanguageManager languageManager = AppLanguageManager.getInstance();
        String currentLang = languageManager.getSelectedLanguage(this);
        // Choosing the language already in use only closes the sheet; a different code is saved
        // and the app is restarted so the new language takes effect.
        if (!currentLang.equalsIgnoreCase(languageCode)) {
            languageManager.updateLanguageCode(this, languageCode);
            // restart app to apply the new language
            app.restartAfterChangeLanguage();
        }
    }

    private void initializeUIOBjects() {

        // objects
        skipp_login_text_view = findViewById(R.id.skipp_login_text_view);
        change_language_text_view = findViewById(R.id.change_language_text_view);
        registerButton = findViewById(R.id.registerButton);
        loginButton = findViewById(R.id.loginButton);
        title_terms_textView = findViewById(R.id.title_terms_textView);
        videoContainer = findViewById(R.id.videoContainer);
        membershipView = findViewById(R.id.membershipView);
        errorView = findViewById(R.id.errorView);

        // click listener
        skipp_login_text_view.setOnClickListener(this);
        change_language_text_view.setOnClickListener(this);
        title_terms_textView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

}
