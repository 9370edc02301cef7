/*
 * Runs the premium screen. It either shows the user's current plan or lets them buy or redeem a
 * plan. Loading is a chain of LiveData callbacks: fetchUserInfo in onCreate leads to
 * processUserProfileDataChanged, then fetchSubscriptionTypes, then startPremiumFlow. From there it
 * connects to Play Billing, queries owned purchases and validates them on the server, then fetches
 * SKU details and builds the product list. Store purchases come back through onPurchasesUpdated.
 * TPay purchases and cancellations go through separate activities and view-model calls. After each
 * server reply, premium status is read from UserInfoManager, not from the response body, and
 * nextAction decides whether leaving opens MainActivity or just finishes.
 */
package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensalor.main.R;
import com.rensalor.main.enums.ProductType;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APIPremium;
import com.rensalor.main.models.data.APISubscriptionTypeItem;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APISubscriptionTypesList;
import com.rensalor.main.models.data.APITPayOperatorPremiumInfo;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.event_bus.PremiumStatusEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SKUAppModel;
import com.rensalor.main.utils.GlobalKeys;
import com.rensalor.main.viewModels.MembershipViewModel;
import com.rensalor.main.viewModels.PremiumViewModel;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.viewModels.TPaySubscriptionsViewModel;
import com.rensalor.main.views.custom_views.PermissionDialog;
import com.rensalor.main.views.custom_views.PromoCodeDialog;
import com.rensalor.main.views.custom_views.premium.CustomPremiumPlanView;
import com.rensalor.main.views.custom_views.premium.CustomPremiumProductsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the billing client's purchase listener and as the callback target of the plan view,
 * the products view and the promo code dialog, so all user actions and billing results come back
 * into this one activity.
 */
public class PremiumActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener, CustomPremiumPlanView.PlanViewInterface, CustomPremiumProductsView.ProductsViewInterface, PromoCodeDialog.PromoCodeDialogInterface {

    /**
     * Extra key whose value must be a serialized NextAction; when the extra is absent the screen
     * uses dismiss.
     */
    public static String Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY = "NEXT_ACTION";

    private ProgressBar loadingProgressBar;
    private RelativeLayout btn_close_container;
    private CustomPremiumProductsView products_view;
    private CustomPremiumPlanView plan_view;

    private UserInfoManager userInfoManager;

    //Billing client
    private BillingClient billingClient;
    /**
     * SKU ids queried as in-app products; subSkuList holds the ids queried as subscriptions, both
     * copied from GlobalKeys in onCreate.
     */
    private List<String> skuList;
    private List<String> subSkuList;
    /**
     * Products currently shown, rebuilt by displayIABProducts; the tracking methods also search it
     * to find the price and plan description of a purchased or cancelled SKU.
     */
    private ArrayList<SKUAppModel> productsList;
    /**
     * Play SKU details from both the in-app and the subscription query; cleared at the start of
     * each fetch and searched by findSKUProductForItem.
     */
    private ArrayList<SkuDetails> allItemsFromPlayStore;
    private Context mContext;
    /**
     * Decides where the user goes on leaving: mainView opens MainActivity, any other value
     * finishes this screen.
     */
    private NextAction nextAction;
    /**
     * Dialog shown while a TPay cancellation request is loading; each LOADING emission replaces
     * it, and hideLoadingDialog dismisses only the one held here.
     */
    private ProgressDialog loadingDialog;

    /*****TPAY*/
    private int LAUNCH_TPAY_ACTIVITY = 986;
    /**
     * Request code for the cancellation confirmation activity; it differs from
     * LAUNCH_TPAY_ACTIVITY so onActivityResult can tell which activity returned.
     */
    private int LAUNCH_TPAY_CANCEL_ACTIVITY = 985;
    private TPaySubscriptionsViewModel subscriptionsViewModel;

    /*********View Models*************/
    private PremiumViewModel premiumViewModel;
    private MembershipViewModel membershipViewModel;
    private ProfileViewModel profileViewModel;

    /**
     * SKU passed to the last billing flow, kept so a cancelled or failed purchase can be reported
     * with its SKU; sendCancelSubscriptionEvent resets it to null.
     */
    private SkuDetails selectedSKUItem;

    /**
     * Binds the views, copies the SKU id arrays, reads the next action from the intent and
     * registers the observers. It then starts the load chain by fetching user info; everything
     * shown afterwards is driven by the observer callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        mContext = this;

        btn_close_container = findViewById(R.id.btn_close_container);
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.error_view);
        products_view = findViewById(R.id.products_view);
        plan_view = findViewById(R.id.plan_view);

        userInfoManager = UserInfoManager.getInstance(app);

        /**Init data*/
        skuList = new ArrayList<>();
        skuList.addAll(Arrays.asList(GlobalKeys.skuList));

        subSkuList = new ArrayList<String>();
        subSkuList.addAll(Arrays.asList(GlobalKeys.subSkuList));

        /*********init next action***********/
        Intent intent = getIntent();
        this.nextAction = NextAction.dismiss;
        // Only a present extra overrides the default, so an activity started without the key
        // closes with the dismiss animation.
        if (intent != null && intent.getSerializableExtra(PremiumActivity.Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY) != null) {
            this.nextAction = (NextAction) intent.getSerializableExtra(PremiumActivity.Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY);
        }

        btn_close_container.setVisibility(View.VISIBLE);
        btn_close_container.setOnClickListener(this);
        // The dialog receives this activity as its interface, so the entered code comes back
        // through submitButtonTapped.
        findViewById(R.id.btn_promo_code).setOnClickListener(v -> new PromoCodeDialog(this, this).show());

        //Setup productList
        productsList = new ArrayList<>();

        allItemsFromPlayStore = new ArrayList<>();

        initializeViews();
        initializeViewModels();
        // The profile result leads to processUserProfileDataChanged, which fetches subscription
        // types, which in turn starts the premium flow.
        this.profileViewModel.fetchUserInfo(true);

        TrackingManager.getSharedInstance(this).sendOpenPremiumEvent();
    }

    /**
     * Both panels start hidden. startPremiumFlow, displayIABProducts or
     * displayCurrentSubscriptionPlan later decides which one becomes visible.
     */
    private void initializeViews() {
        plan_view.setVisibility(View.GONE);
        products_view.setVisibility(View.GONE);
        plan_view.setViewInterface(this);
        products_view.setViewInterface(this);
    }

    /**
     * Each observer forwards its Resource to one handler below. The observers are bound to this
     * activity's lifecycle, so callbacks stop once it is destroyed.
     */
    private void initializeViewModels() {
        membershipViewModel = ViewModelProviders.of(this).get(MembershipViewModel.class);

        premiumViewModel = ViewModelProviders.of(this).get(PremiumViewModel.class);
        premiumViewModel.getHistoryValidationDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                historyValidationResponseStatusChanges(responseBodyResource);
            }
        });

        premiumViewModel.getPurchaseValidationDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                purchaseValidationResponseStatusChanged(responseBodyResource);
            }
        });

        premiumViewModel.getRedeemDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                redeemCouponsResponseStatusChanged(responseBodyResource);
            }
        });

        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        profileViewModel.getProfileDataObservable().observe(this, new Observer<Resource<APIUserInfo>>() {
            @Override
            public void onChanged(Resource<APIUserInfo> apiUserInfoResource) {
                processUserProfileDataChanged(apiUserInfoResource);
            }
        });

        profileViewModel.getSubscriptionTypesObservable().observe(this, new Observer<Resource<APISubscriptionTypes>>() {
            @Override public void onChanged(Resource<APISubscriptionTypes> apiSubscriptionTypesResource) {
                processSubscriptionTypesDataChanged(apiSubscriptionTypesResource);
            }
        });

        subscriptionsViewModel = ViewModelProviders.of(this).get(TPaySubscriptionsViewModel.class);
        subscriptionsViewModel.getTpayCancelSubscriptionObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override public void onChanged(Resource<ResponseBody> responseBodyResource) {
               processTpayCancelSubscriptionResponseStatusChange(responseBodyResource);
            }
        });

        subscriptionsViewModel.getTpayDirectCancelSubscriptionObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override public void onChanged(Resource<ResponseBody> responseBodyResource) {
                processTpayDirectCancelSubscriptionResponseStatusChange(responseBodyResource);
            }
        });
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close_container) {
            closeButtonTapped();
        }
    }

    /***********************************To display loading message***********************************************/
    private void hideProgressBar() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * TPay items open operator selection instead of Play Billing; store items launch the billing
     * flow with their SkuDetails. A null item skips purchasing and leaves the screen through
     * continueToTheApp.
     */
    @Override
    public void continueButtonTapped(SKUAppModel itemModel) {
        if (itemModel != null) {
            if (itemModel.getProductType() == ProductType.TPAY) {
                openTpayActivity();
            } else {
                this.startBillingFlow(itemModel.getSkuDetails());
            }
        } else {
            this.continueToTheApp();
        }
    }

    @Override
    public void termsAndConditionsButtonTapped() {
        Intent privacyIntent = new Intent(this, PrivacyActivity.class);
        privacyIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_SOURCE_INTENT_KEY, PrivacyActivity.PrivacyViewSource.fromWelcome);
        privacyIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_TYPE_INTENT_KEY, PrivacyActivity.PrivacyViewType.termsAndCondition);
        startActivity(privacyIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    @Override
    public void privacyPolicyButtonTapped() {
        Intent privacyIntent = new Intent(this, PrivacyActivity.class);
        privacyIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_SOURCE_INTENT_KEY, PrivacyActivity.PrivacyViewSource.fromWelcome);
        privacyIntent.putExtra(PrivacyActivity.PRIVACY_VIEW_TYPE_INTENT_KEY, PrivacyActivity.PrivacyViewType.privacyPolicy);
        startActivity(privacyIntent);
        this.overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    /**
     * Rebuilds the list for the new segment from the SKU details already cached in
     * allItemsFromPlayStore, without querying Play again.
     */
    @Override
    public void selectedSegmentDidChange() {
        this.displayIABProducts();
    }

    @Override
    public void submitButtonTapped(String promoCode) {
        premiumViewModel.redeemCoupons(promoCode);
    }

    /**
     * Chooses the cancellation route. Without TPay info the store dialog opens and links to Play
     * subscription management. With TPay info, flow "2" asks for confirmation and then calls
     * direct cancel. Flow "1" sends the cancel request at once; its success opens the confirmation
     * activity. Any other flow value does nothing.
     */
    @Override
    public void cancelSubscriptionButtonTapped(String productId, APITPayOperatorPremiumInfo tpay_user_info) {
        if(tpay_user_info != null) {
            String cancellation_flow = tpay_user_info.getCancellation_flow();
            if("2".equalsIgnoreCase(cancellation_flow)) {
                showTPayCancelSubsciptionConfirmationDialog();
            } else if("1".equalsIgnoreCase(cancellation_flow)) {
                sendCancelTpaySupscription();
            }
        } else {
            showCancelSubscriptionDialogDialog(productId);
        }
    }

    /***************************************Other methods******************************************************/
    /**Move to the next view based on next action state**/
    private void continueToTheApp() {
        if (this.nextAction == NextAction.mainView) {
            this.showMainView();
        } else {
            this.finishActivity();
        }
    }

    /**
     * Sends a different tracking event for each route: skip when heading to the main view, close
     * otherwise. Both then go through continueToTheApp.
     */
    private void closeButtonTapped() {
        if (this.nextAction == PremiumActivity.NextAction.mainView) {
            TrackingManager.getSharedInstance(this).sendSkipPremiumEvent();
        } else {
            TrackingManager.getSharedInstance(this).sendClosePremiumEvent();
        }
        this.continueToTheApp();
    }

    /**
     * The sound and slide-down exit play only for dismiss; on the mainView route, showMainView has
     * already set its own transition.
     */
    @Override
    public void finish() {
        super.finish();
        if (this.nextAction == NextAction.dismiss) {
            SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound1);
            this.overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
        }
    }

    /**
     * On API 21 and above, finishAfterTransition lets any shared-element transition run before the
     * activity closes.
     */
    private void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.finishAfterTransition();
        } else {
            this.finish();
        }
    }

    /**Show main view as activity**/
    private void showMainView() {
        // Starts MainActivity before finishing this screen, so the user lands on the main view and
        // not on whatever was below this activity.
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.LaunchToHome);
        Intent mainViewIntent = new Intent(this, MainActivity.class);
        this.startActivity(mainViewIntent);
        this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        this.finishActivity();
    }

    /***************************************Billing implementation methods*************************************/
    private void startPremiumFlow() {
        if (this.userInfoManager.getIsUserPremium()) {
            this.displayCurrentSubscriptionPlan();
        } else {
            this.initializeBillingClient();
        }
    }

    /**
     * The Billing library requires enablePendingPurchases before build(). Setup callbacks are
     * posted to the UI thread because they touch views. Only an OK result goes on to the purchase
     * history check. A disconnect, BILLING_UNAVAILABLE or any other code shows an error but still
     * tries to load the product list.
     */
    private void initializeBillingClient() {
        /**Show loading view*/
        this.showProgressBar();
        this.products_view.setVisibility(View.VISIBLE);
        billingClient = BillingClient.newBuilder(PremiumActivity.this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                PremiumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PremiumActivity.this.showErrorMessage(PremiumActivity.this.mContext.getResources().getString(R.string.premium_billing_client_error_message), true);
                        PremiumActivity.this.hideProgressBar();
                        PremiumActivity.this.fetchPremiumPlansProducts();
                    }
                });
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PremiumActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Debug log showing which thread the setup result is handled on.
                        Log.d("TestThread", "Thread -  " + Thread.currentThread().getName());
                        int billingResponseCode = billingResult.getResponseCode();
                        if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                            fetchHistoryPurchases();
                        } else if (billingResponseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            //show not supported message
                            PremiumActivity.this.showErrorMessage(PremiumActivity.this.mContext.getResources().getString(R.string.premium_billing_client_un_supported_error_message), true);
                            PremiumActivity.this.hideProgressBar();
                            PremiumActivity.this.fetchPremiumPlansProducts();
                        } else {
                            //show error
                            PremiumActivity.this.showErrorMessage(PremiumActivity.this.mContext.getResources().getString(R.string.premium_billing_client_error_message), true);
                            PremiumActivity.this.hideProgressBar();
                            PremiumActivity.this.fetchPremiumPlansProducts();
                        }
                    }
                });

            }
        });
    }

    /**
     * The subscription query is nested inside the in-app callback, so both lists exist together
     * when the results are merged. A null list counts as empty. Only items in the PURCHASED state
     * go to verification; an empty result skips the server and shows products.
     */
    private void fetchHistoryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult inAppBillingResult, List<Purchase> inAppPurchasesList) {
                // Continue fetching subscriptions:
                PremiumActivity.this.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult responseCode, List<Purchase> subPurchasesList) {
                        // The result now contains both subscriptions and in-app purchases:
                        PremiumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hide progress bar
                                PremiumActivity.this.hideProgressBar();
                                // In-app purchases come first and subscriptions after; the order
                                // carries through to the list sent for validation.
                                ArrayList<Purchase> results = new ArrayList<>();
                                if (inAppPurchasesList != null) {
                                    results.addAll(inAppPurchasesList);
                                }
                                if (subPurchasesList != null) {
                                    results.addAll(subPurchasesList);
                                }
                                ArrayList<Purchase> validPurchases = PremiumActivity.this.getPurchasedStateItems(results);
                                PremiumActivity.this.verifyPurchasesHistory(validPurchases);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Queries in-app SKUs and then subscription SKUs one after the other, and the inner callback
     * keeps the in-app result. Both lists are appended on the UI thread and the products are built
     * once. Response codes are not inspected; a null list just adds nothing.
     */
    private void fetchPremiumPlansProducts() {
        this.showProgressBar();
        //Clear products list
        productsList.clear();
        //clear local data list
        allItemsFromPlayStore.clear();

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult inapBillingResult, List<SkuDetails> inapSkuDetailsList) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(subSkuList).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> subSkuDetailsList) {
                                PremiumActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hide progress bar
                                        PremiumActivity.this.hideProgressBar();
                                        if (inapSkuDetailsList != null) {
                                            allItemsFromPlayStore.addAll(inapSkuDetailsList);
                                        }
                                        if (subSkuDetailsList != null) {
                                            allItemsFromPlayStore.addAll(subSkuDetailsList);
                                        }
                                        //Process products
                                        PremiumActivity.this.displayIABProducts();
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    /**
     * The progress bar stays visible until onPurchasesUpdated hides it. The SKU is remembered so
     * that a cancelled purchase can be reported.
     */
    private void startBillingFlow(SkuDetails skuToPurchase) {
        //Show loading
        this.showProgressBar();
        this.selectedSKUItem = skuToPurchase;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(this.selectedSKUItem).build();
        billingClient.launchBillingFlow(PremiumActivity.this, flowParams);
    }

    /**
     * Sends one start-subscription event per purchase, using its first SKU, or "N/A" when it has
     * none. Price, currency and plan description come from the matching entry in productsList; the
     * last match wins, and no match leaves them as empty strings. Example: a purchase with SKUs
     * ["x"] but no shown product "x" reports sku "x" with an empty price.
     */
    private void sendInAppPurchaseEvent(List<Purchase> purchasesList) {
        for (Purchase purchaseItem : purchasesList) {
            ArrayList<String> itemSkuList = purchaseItem.getSkus();
            String sku = "N/A";
            if (itemSkuList.size() > 0) {
                sku = itemSkuList.get(0);
            }
            String price = "";
            String currency = "";
            String planDescription = "";
            for (SKUAppModel item : productsList) {
                if ((item.getSkuDetails() != null) && (item.getSkuDetails().getSku().equalsIgnoreCase(sku))) {
                    price = item.getSkuDetails().getPrice();
                    currency = item.getSkuDetails().getPriceCurrencyCode();
                    planDescription = item.getProductPlanDescription();
                }
            }
            TrackingManager.getSharedInstance(this).sendStartSubscriptionEvent(sku, planDescription, price, currency);
        }
    }

    /**
     * selectedSKUItem is cleared even when it was already null, so a later cancel event cannot
     * reuse an older SKU.
     */
    private void sendCancelSubscriptionEvent() {
        if (this.selectedSKUItem != null) {
            String sku = this.selectedSKUItem.getSku();
            String planDescription = "";
            for (SKUAppModel item : productsList) {
                if ((item.getSkuDetails() != null) && (item.getSkuDetails().getSku().equalsIgnoreCase(sku))) {
                    planDescription = item.getProductPlanDescription();
                }
            }
            TrackingManager.getSharedInstance(this).sendTapCancelSubscriptionEvent(sku, planDescription);
        }
        this.selectedSKUItem = null;
    }

    /**The notification that new puchases are made*/
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Billing results are handled on the UI thread. On OK with a list, only PURCHASED items
        // are tracked and sent to the server; pending ones are left out here. USER_CANCELED and
        // all other codes show an error, clear the product selection and report a cancel event.
        PremiumActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PremiumActivity.this.hideProgressBar();
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    ArrayList<Purchase> validPurchases = PremiumActivity.this.getPurchasedStateItems(purchases);
                    //Send valid purchases event
                    PremiumActivity.this.sendInAppPurchaseEvent(validPurchases);
                    PremiumActivity.this.verifyPurchases(validPurchases);
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    PremiumActivity.this.showErrorMessage(PremiumActivity.this.mContext.getResources().getString(R.string.premium_purchase_canceled_message), true);
                    PremiumActivity.this.products_view.resetSelection();
                    PremiumActivity.this.sendCancelSubscriptionEvent();
                } else {
                    PremiumActivity.this.showErrorMessage(PremiumActivity.this.mContext.getResources().getString(R.string.premium_purchase_error_message), true);
                    PremiumActivity.this.products_view.resetSelection();
                    PremiumActivity.this.sendCancelSubscriptionEvent();
                }
            }
        });
    }

    /**************************products display **************************/
    private ArrayList<APISubscriptionTypeItem> getSubscriptionItemsForDisplay() {
        // The selected segment picks either the mostPopular list or the full list from the cached
        // subscription types in UserInfoManager. A missing response, items group or list gives an
        // empty result rather than null.
        CustomPremiumProductsView.ProductSegments selectedSegment = products_view.getSelectedSegment();
        ArrayList<APISubscriptionTypeItem> displayProductItems = new ArrayList<>();
        APISubscriptionTypes response = UserInfoManager.getInstance(this.app).getSubscriptionTypes();
        if (response != null && response.getItems() != null) {
            APISubscriptionTypesList selectedSubscriptionTypesList;
            if (selectedSegment == CustomPremiumProductsView.ProductSegments.mostPopular) {
                selectedSubscriptionTypesList = response.getItems().getMostPopular();
            } else {
                selectedSubscriptionTypesList = response.getItems().getAllItems();
            }
            if ((selectedSubscriptionTypesList != null) && (selectedSubscriptionTypesList.getItems() != null)) {
                displayProductItems.addAll(selectedSubscriptionTypesList.getItems());
            }
        }
        return displayProductItems;
    }

    /**
     * Returns the first Play SKU whose id matches the server item's id, ignoring case, or null
     * when Play did not return that SKU.
     */
    private SkuDetails findSKUProductForItem(APISubscriptionTypeItem item) {
        SkuDetails sku = null;
        for (SkuDetails localItem : this.allItemsFromPlayStore) {
            if (localItem.getSku().equalsIgnoreCase(item.getId())) {
                sku = localItem;
                break;
            }
        }
        return sku;
    }

    /**
     * TPay items are added without Play details. Other server items appear only if Play returned a
     * matching SKU. Example: the server lists A (TPay), B and C, and Play returns only B, so A and
     * B are shown. An empty result shows an error and leaves the panels' visibility as it was.
     */
    private void displayIABProducts() {
        //Clear old items
        productsList.clear();

        ArrayList<APISubscriptionTypeItem> subscriptionItemList = getSubscriptionItemsForDisplay();
        for (APISubscriptionTypeItem item : subscriptionItemList) {
            if (item.getTpay() == true) {
                SKUAppModel appModelItem = new SKUAppModel(this.mContext, item);
                productsList.add(appModelItem);
                continue;
            }

            SkuDetails sku = this.findSKUProductForItem(item);
            if (sku != null) {
                SKUAppModel appModelItem = new SKUAppModel(this.mContext, sku, item);
                productsList.add(appModelItem);
            }
        }

        if (productsList.size() > 0) {
            products_view.setVisibility(View.VISIBLE);
            plan_view.setVisibility(View.GONE);
            products_view.loadProductsData(productsList);
        } else {
            //Show Error
            this.showErrorMessage(mContext.getResources().getString(R.string.premium_empty_product_list_error_message), true);
        }
    }

    /**
     * Shows the premium data cached in UserInfoManager, so it reflects whatever the last server
     * update stored there.
     */
    private void displayCurrentSubscriptionPlan() {
        products_view.setVisibility(View.GONE);
        plan_view.setVisibility(View.VISIBLE);
        APIPremium premium = this.userInfoManager.getUserPremiumData();
        plan_view.loadPlanData(premium);
    }

    /*******************************Valid purchases*********************************/
    private ArrayList<Purchase> getPurchasedStateItems(List<Purchase> itemsToCheck) {
        // Keeps only purchases in the PURCHASED state, in their original order. Pending or
        // unspecified purchases are not validated or tracked.
        ArrayList<Purchase> results = new ArrayList<>();
        for (Purchase item : itemsToCheck) {
            if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                results.add(item);
            }
        }
        return results;
    }

    /*************************************Purchase verification*********************************************/
    private void verifyPurchases(List<Purchase> validPurchases) {
        // The server's answer arrives in purchaseValidationResponseStatusChanged through the
        // observer registered in initializeViewModels.
        premiumViewModel.validateNewPurchases(validPurchases);
        membershipViewModel.registerAppsflyer();
    }

    /**
     * With no owned purchases the server check is skipped and the product list loads directly.
     */
    private void verifyPurchasesHistory(List<Purchase> validPurchases) {
        if (validPurchases.size() > 0) {
            premiumViewModel.validateHistoryPurchases(validPurchases);
        } else {
            this.fetchPremiumPlansProducts();
        }
    }

    /************************************response methods********************************************************/
    private void historyValidationResponseStatusChanges(Resource<ResponseBody> historyValidationResource) {
        //Hide error
        this.hideErrorView(true);
        // Success and error are handled the same way: premium status is read from UserInfoManager,
        // and a non-premium user goes on to the product list.
        if (historyValidationResource != null) {
            if (historyValidationResource.status == Resource.Status.LOADING) {
                this.showProgressBar();
            } else {
                this.hideProgressBar();
                if (this.userInfoManager.getIsUserPremium()) {
                    this.displayCurrentSubscriptionPlan();
                    this.sendPremiumStatusChangedNotification();
                } else {
                    this.fetchPremiumPlansProducts();
                }
            }
        }
    }

    private void purchaseValidationResponseStatusChanged(Resource<ResponseBody> purchaesValidationResource) {
        //Hide error
        this.hideErrorView(true);
        // A successful validation shows the plan, posts the status event, shows a toast and leaves
        // the screen through continueToTheApp. If the user is still not premium, an error is shown
        // and they stay on the product list.
        if (purchaesValidationResource != null) {
            if (purchaesValidationResource.status == Resource.Status.LOADING) {
                this.showProgressBar();
            } else {
                this.hideProgressBar();
                if (this.userInfoManager.getIsUserPremium()) {
                    this.displayCurrentSubscriptionPlan();
                    this.sendPremiumStatusChangedNotification();
                    Toast.makeText(this, R.string.premium_purchase_verification_success_message, Toast.LENGTH_LONG).show();
                    this.continueToTheApp();
                } else {
                    this.showErrorMessage(this.mContext.getResources().getString(R.string.premium_purchase_verification_failed_message), true);
                }
            }
        }
    }

    private void redeemCouponsResponseStatusChanged(Resource<ResponseBody> redeemCouponsResponseResource) {
        this.hideErrorView(true);
        // On failure the error text is the message carried by the Resource, not a local string.
        if (redeemCouponsResponseResource != null) {
            if (redeemCouponsResponseResource.status == Resource.Status.LOADING) {
                this.showProgressBar();
            } else {
                this.hideProgressBar();
                if (this.userInfoManager.getIsUserPremium()) {
                    this.displayCurrentSubscriptionPlan();
                    this.sendPremiumStatusChangedNotification();
                    Toast.makeText(this, R.string.premium_purchase_promo_code_success_message, Toast.LENGTH_LONG).show();
                    this.continueToTheApp();
                } else {
                    this.showErrorMessage(redeemCouponsResponseResource.message, true);
                }
            }
        }
    }

    /**
     * Every emission runs startPremiumFlow whatever its status. The product list reads
     * subscription types from UserInfoManager, not from this resource.
     */
    private void processSubscriptionTypesDataChanged(Resource<APISubscriptionTypes> apiSubscriptionTypesResource) {
        this.hideProgressBar();
        this.startPremiumFlow();
    }

    /**
     * LOADING shows the spinner; any other status, including an error, still goes on to fetch
     * subscription types.
     */
    private void processUserProfileDataChanged(Resource<APIUserInfo> userProfileResource) {
        if (userProfileResource != null) {
            if (userProfileResource.status == Resource.Status.LOADING) {
                this.showProgressBar();
            } else {
                /**
                 * The purpose of this screen is:
                 * 1- check if its premuim or if it have premuim history
                 * 2- if it have premuim history to display
                 * 3- if its not it will i have start next screen flow
                 * 2 and  3 depends on get the subscriptions that are avabile
                 */
                this.profileViewModel.fetchSubscriptionTypes(true);
            }
        }
    }

    /**
     * Posts an empty PremiumStatusEvent on the default EventBus so any registered subscriber can
     * refresh its premium state.
     */
    private void sendPremiumStatusChangedNotification() {
        PremiumStatusEvent statusEvent = new PremiumStatusEvent();
        EventBus.getDefault().post(statusEvent);
    }

    /***** Cancel Dialog *****/
    private void showCancelSubscriptionDialogDialog(final String productId) {
        // Confirming opens Play subscription management for this product; the close button only
        // dismisses the dialog.
        final PermissionDialog permissionDialog = new PermissionDialog(this);
        permissionDialog.setDialogType(PermissionDialog.DialogType.cancelSubscription, null);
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
                //Open google play link
                PremiumActivity.this.openGooglePlaySubscriptionManagement(productId);
            }
        });
        permissionDialog.show();
    }

    /**
     * With a product id, the link opens that subscription on Play's management page for this
     * package; with null, it opens the app's store page. If no app can handle the intent, nothing
     * happens.
     */
    private void openGooglePlaySubscriptionManagement(String productId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (productId != null) {
            intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + getPackageName()));
        } else {
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No app can open the link
        }
    }

    /*****TPay cancel*/
    private void openTpayActivity() {
        // The result returns to onActivityResult under LAUNCH_TPAY_ACTIVITY.
        Intent intent = new Intent(this, SelectOperatorActivity.class);
        startActivityForResult(intent, this.LAUNCH_TPAY_ACTIVITY);
    }

    private void openTpayConfirmCancelSubscriptionActivity() {
        Intent intent = new Intent(this, TPayConfirmCancelSubscriptionActivity.class);
        startActivityForResult(intent, this.LAUNCH_TPAY_CANCEL_ACTIVITY);
    }

    /**
     * After operator selection, the product selection is always cleared; the plan is shown only
     * for RESULT_OK when UserInfoManager reports premium. A RESULT_OK from the cancellation
     * confirmation redisplays the plan without re-checking status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.LAUNCH_TPAY_ACTIVITY) {
            this.products_view.resetSelection();
            //Check if the response is ok and user is premium
            if(resultCode == BaseActivity.RESULT_OK) {
                if (this.userInfoManager.getIsUserPremium()) {
                    this.displayCurrentSubscriptionPlan();
                    this.sendPremiumStatusChangedNotification();
                }
            }


        } else if(requestCode == this.LAUNCH_TPAY_CANCEL_ACTIVITY) {
            if(resultCode == BaseActivity.RESULT_OK) {
                this.displayCurrentSubscriptionPlan();
            }
        }
    }

    private void sendCancelTpaySupscription() {
        // The response is handled by processTpayCancelSubscriptionResponseStatusChange.
        this.subscriptionsViewModel.tpayCancelSubscription();
    }

    private void showTPayCancelSubsciptionConfirmationDialog() {
        final PermissionDialog permissionDialog = new PermissionDialog(this);
        // Confirming sends the direct cancel request; closing leaves the subscription unchanged.
        permissionDialog.setDialogType(PermissionDialog.DialogType.cancelTPaySubscription, "");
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
                PremiumActivity.this.sendDirectCancelTpaySupscription();
            }
        });
        permissionDialog.show();
    }

    private void sendDirectCancelTpaySupscription() {
        this.subscriptionsViewModel.tpayDirectCancelSubscription();
    }

    /**
     * SUCCESS opens the cancellation confirmation activity, whose result comes back under
     * LAUNCH_TPAY_CANCEL_ACTIVITY; ERROR shows the Resource message.
     */
    private void processTpayCancelSubscriptionResponseStatusChange(Resource<ResponseBody> cancelSubscriptionResource) {
        //Hide error
        this.hideErrorView(true);
        if (cancelSubscriptionResource != null) {
            if (cancelSubscriptionResource.status == Resource.Status.LOADING) {
                // A new dialog is created for each LOADING emission and stored so that the next
                // non-loading emission can dismiss it.
                this.loadingDialog = this.createProgressDialog(this.getResources().getString(R.string.dialog_waiting));
            } else {
                this.hideLoadingDialog();
                if(cancelSubscriptionResource.status == Resource.Status.SUCCESS) {
                    this.openTpayConfirmCancelSubscriptionActivity();
                } else if(cancelSubscriptionResource.status == Resource.Status.ERROR) {
                    this.showErrorMessage(cancelSubscriptionResource.message, true);
                }
            }
        }
    }

    /**
     * SUCCESS redisplays the plan from the cached premium data; ERROR shows the Resource message.
     */
    private void processTpayDirectCancelSubscriptionResponseStatusChange(Resource<ResponseBody> cancelDirectSubscriptionResource) {
        //Hide error
        this.hideErrorView(true);
        if (cancelDirectSubscriptionResource != null) {
            if (cancelDirectSubscriptionResource.status == Resource.Status.LOADING) {
                this.loadingDialog = this.createProgressDialog(this.getResources().getString(R.string.dialog_waiting));
            } else {
                this.hideLoadingDialog();
                if(cancelDirectSubscriptionResource.status == Resource.Status.SUCCESS) {
                    this.displayCurrentSubscriptionPlan();
                } else if(cancelDirectSubscriptionResource.status == Resource.Status.ERROR) {
                    this.showErrorMessage(cancelDirectSubscriptionResource.message, true);
                }
            }
        }
    }

    private ProgressDialog createProgressDialog(String message) {
        // ProgressDialog.show already displays the dialog. The message is aligned to the start,
        // and the dialog cannot be cancelled, so it closes only when a response arrives.
        final ProgressDialog loadingDialog = ProgressDialog.show(this, null, message, true);
        TextView messageTextView = loadingDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.START);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    private void hideLoadingDialog() {
        // The field stays null until the first LOADING emission creates a dialog.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }
    /**********************************Enums**********************************/

    public enum NextAction {
        /**
         * dismiss finishes this screen with the slide-down exit; mainView opens MainActivity and
         * then finishes.
         */
        dismiss, mainView
    }
}
