/*
 * Runs a purchase screen for a single discounted campaign product passed in the intent. onCreate
 * reads that item, copies the SKU id lists, wires the view models and records the offer as opened.
 * Subclasses start billing with initializeBillingClient once their views are bound. It connects,
 * then queries in-app and subscription details one after the other, and keeps the entry whose SKU
 * equals the campaign id to fill the price label. Pay launches the store flow, purchased items are
 * tracked and sent for server validation, and the validation observer closes the screen once the
 * user is premium.
 */
package com.rensalor.main.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.rensalor.main.R;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APISubscriptionTypeItem;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.event_bus.PremiumStatusEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SKUAppModel;
import com.rensalor.main.utils.GlobalKeys;
import com.rensalor.main.viewModels.MembershipViewModel;
import com.rensalor.main.viewModels.PremiumViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class CampaignBaseActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {


    /**
     * Intent extra key under which the caller passes the serialized campaign item.
     */
    public static String PREMIUM_DISCOUNT_CAMPAIGN = "DISCOUNT_CAMPAIGN";
    /**
     * Its id is matched against store SKUs, and its discount campaign id is recorded as opened.
     */
    protected APISubscriptionTypeItem campaignItem;

    private BillingClient billingClient;
    /**
     * In-app SKU ids copied from GlobalKeys, queried first.
     */
    private List<String> skuList;
    /**
     * Subscription SKU ids, queried only after the in-app query returns.
     */
    private List<String> subSkuList;

    /**
     * Store details plus server plan for the campaign SKU. It stays null until details arrive and
     * one matches, and every purchase and tracking path checks for that.
     */
    private SKUAppModel productForDiscount;
    private PremiumViewModel premiumViewModel;
    private MembershipViewModel membershipViewModel;

    /**
     * Bound by subclasses; the price, pay and progress helpers use these without null checks, so
     * they must be set before billing starts.
     */
    protected AppCompatTextView text_price_description;
    protected AppCompatButton payButton;
    protected ProgressBar loadingProgressBar;

    protected RelativeLayout btn_close_container;

    /**
     * This activity, kept for resources and toasts inside the anonymous callbacks.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent the item stays null and the opened-offer record below is
            // skipped.
            campaignItem = (APISubscriptionTypeItem) intent.getSerializableExtra(PREMIUM_DISCOUNT_CAMPAIGN);
        }

        skuList = new ArrayList<>();
        // The arrays are copied into ArrayLists, the List form that SkuDetailsParams takes.
        skuList.addAll(Arrays.asList(GlobalKeys.skuList));

        subSkuList = new ArrayList<>();
        subSkuList.addAll(Arrays.asList(GlobalKeys.subSkuList));

        initializeViewModels();
        if(campaignItem != null){
            // Records that this offer was shown, keyed by the campaign's discount id.
            DeviceSharedPreferenceHelper.getInstance(app).discountOfferOpened(campaignItem.getDiscountCampaign().getId());
        }
    }


    private void initializeViewModels() {
        membershipViewModel = ViewModelProviders.of(this).get(MembershipViewModel.class);
        premiumViewModel = ViewModelProviders.of(this).get(PremiumViewModel.class);
        // Bound to this activity's lifecycle, so validation results arrive only while the screen
        // is started.
        premiumViewModel.getPurchaseValidationDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                purchaseValidationResponseStatusChanged(responseBodyResource);
            }
        });

    }

    private void finishActivity() {
        // finishAfterTransition needs Lollipop; older versions close with a plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            finishAfterTransition();
        } else {
            // do something for phones running an SDK before lollipop
            finish();
        }
    }

    private void hideProgressBar() {
        loadingProgressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so subclasses must set this activity as the click listener on
        // the close container and the pay button.
        int id = v.getId();
        if (id == R.id.btn_close_container) {
            finishActivity();
        }else if (id == R.id.payButton) {
            startBillingFlow();
        }
    }

    @Override
    public void onDestroy() {
        // The billing connection ends with the screen, so neither it nor this listener outlives it.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    protected void initializeBillingClient() {
        showProgressBar();
        // This activity is the purchases listener, so the outcome of launchBillingFlow arrives in
        // onPurchasesUpdated; the billing library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Billing callbacks may run off the main thread, so each handler posts to the UI
                // thread before touching views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // Only OK continues loading, and the progress bar stays shown until
                            // both SKU queries have returned.
                            fetchPremiumPlansProducts();
                        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            showErrorMessage(mContext.getResources().getString(R.string.premium_billing_client_un_supported_error_message), true);
                            hideProgressBar();

                        } else {
                            showErrorMessage(mContext.getResources().getString(R.string.premium_billing_client_error_message), true);
                            hideProgressBar();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dropped connection shows the same error as a failed setup; nothing
                        // here reconnects.
                        showErrorMessage(mContext.getResources().getString(R.string.premium_billing_client_error_message), true);
                        hideProgressBar();
                    }
                });

            }
        });
    }

    private void fetchPremiumPlansProducts() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // First query: the in-app products from skuList.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     final List<SkuDetails> skuDetailsList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps the first result for the merge inside the nested callback.
                                // A failed first query gives a null list, which the merge skips.
                                final List<SkuDetails> inappSkuDetailsList = skuDetailsList;
                                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                                params.setSkusList(subSkuList).setType(BillingClient.SkuType.SUBS);

                                // The subscription query starts only after the in-app one returns,
                                // so both results meet in one place.
                                billingClient.querySkuDetailsAsync(params.build(),
                                        new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                                             final List<SkuDetails> subSkuDetailsList) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Progress hides whatever either response code was.
                                                        // An empty merged list leaves productForDiscount
                                                        // null and the label unchanged.
                                                        hideProgressBar();
                                                        ArrayList<SkuDetails> skuResults = new ArrayList<SkuDetails>();
                                                        if (inappSkuDetailsList != null) {
                                                            skuResults.addAll(inappSkuDetailsList);
                                                        }

                                                        if (subSkuDetailsList != null) {
                                                            skuResults.addAll(subSkuDetailsList);
                                                        }
                                                        // For example, two in-app entries and a null
                                                        // subscription list give two entries to scan.
                                                        displayIABProducts(skuResults);
                                                    }
                                                });
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    private void displayIABProducts(List<SkuDetails> skuDetailsList) {

        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        APISubscriptionTypes serverSubscriptionTypes = userInfoManager.getSubscriptionTypes();

        if (skuDetailsList != null) {
            for (SkuDetails productDetails : skuDetailsList) {
                // Keeps the store entry whose SKU equals the campaign id; if several match, the
                // last one scanned wins.
                if(productDetails.getSku().equals(campaignItem.getId())){
                    APISubscriptionTypeItem serverSubscriptionTypeItem = findSubscriptionForProduct(productDetails.getSku(), serverSubscriptionTypes);
                    productForDiscount = new SKUAppModel(mContext, productDetails, serverSubscriptionTypeItem);
                }
            }
        }
        // Runs even when nothing matched, and then does nothing.
        updatePriceLabel();
    }

    /**
     * Scans the server's full subscription list for the item whose id equals the SKU. It returns
     * null when the types or their items are missing, or nothing matches.
     */
    private APISubscriptionTypeItem findSubscriptionForProduct(String sku, APISubscriptionTypes serverSubscriptionTypes) {
        if (serverSubscriptionTypes != null && serverSubscriptionTypes.getItems() != null) {
            for (APISubscriptionTypeItem item : serverSubscriptionTypes.getItems().getAllItems().getItems()) {
                if (item.getId().equals(sku)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void updatePriceLabel() {
        if (productForDiscount != null) {
            String strInstead = mContext.getResources().getString(R.string.discount_price_description_instead);
            String strAutoRenew = mContext.getResources().getString(R.string.discount_price_description_auto_renweable);
            // For example, discount "$4.99" and original "$9.99" give "$4.99 " + instead text +
            // "$9.99 " + auto-renew text, with no space between the instead text and the original
            // price.
            String priceText = productForDiscount.getDiscountPrice()
                    + " " + strInstead + productForDiscount.getOriginalPrice()
                    + " " + strAutoRenew;

            text_price_description.setText(priceText);
        }

    }


    private void sendInAppPurchaseEvent(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // A purchase with no SKUs is tracked as "N/A".
            ArrayList<String> skus = purchase.getSkus();
            String sku = "N/A";
            if (skus.size() > 0) {
                sku = skus.get(0);
            }


            String price = "";
            String currency = "";
            String planName = "";

            // Price, currency and plan are filled only for the discounted product, once it is found.
            // Other SKUs are tracked with empty strings.
            if (productForDiscount != null && productForDiscount.getSkuDetails().getSku().equalsIgnoreCase(sku)) {
                price = productForDiscount.getSkuDetails().getPrice();
                currency = productForDiscount.getSkuDetails().getPriceCurrencyCode();
                planName = productForDiscount.getProductPlanDescription();
            }




            // One start-subscription event is sent per purchase passed in, matched or not.
            TrackingManager.getSharedInstance(this).sendStartSubscriptionEvent(sku, planName, price, currency);
        }
    }

    private void sendCancelSubscriptionEvent() {
        // Tracks a cancel or failure only once the campaign product is known, since the event
        // needs its SKU and plan.
        if (productForDiscount != null) {

            TrackingManager.getSharedInstance(this).sendTapCancelSubscriptionEvent(productForDiscount.getSkuDetails().getSku(), productForDiscount.getProductPlanDescription());
        }
    }

    private void sendPremiumStatusChangedNotification() {
        PremiumStatusEvent event = new PremiumStatusEvent();
        // Posted on the default EventBus, with no fields set on the event.
        EventBus.getDefault().post(event);
    }

    private void startBillingFlow() {

        // Pay does nothing until product details have loaded and matched.
        if (productForDiscount != null && productForDiscount.getSkuDetails() != null) {
            // Disabled so repeated taps cannot launch a second flow; onPurchasesUpdated re-enables
            // it on every outcome.
            payButton.setEnabled(false);
            showProgressBar();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(productForDiscount.getSkuDetails()).build();
            billingClient.launchBillingFlow(this, flowParams);
        }
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each outcome restores the button and hides progress before branching.
                hideProgressBar();
                payButton.setEnabled(true);
                int responseCode = billingResult.getResponseCode();
                // OK with a null purchase list falls through to the generic error branch.
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // Only PURCHASED items are tracked and validated. For example, one pending and
                    // one purchased item give a list of one.
                    ArrayList<Purchase> purchasedItems = getPurchasedStateItems(purchases);
                    sendInAppPurchaseEvent(purchasedItems);
                    verifyPurchases(purchasedItems);
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    showErrorMessage(mContext.getResources().getString(R.string.premium_purchase_canceled_message), true);
                    sendCancelSubscriptionEvent();
                } else {
                    showErrorMessage(mContext.getResources().getString(R.string.premium_purchase_error_message), true);
                    sendCancelSubscriptionEvent();
                }

            }
        });

    }

    /**
     * Keeps input order and returns a new list, empty when nothing is in the PURCHASED state.
     */
    private ArrayList<Purchase> getPurchasedStateItems(List<Purchase> purchases) {

        ArrayList<Purchase> purchasedItems = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                purchasedItems.add(purchase);
            }
        }
        return purchasedItems;
    }
    // VALIDATE PURCHASES HERE ...........................................
    //==========================================================================
    //==========================================================================

    private void verifyPurchases(List<Purchase> purchases) {
        // The server's answer comes back through the observer registered in initializeViewModels.
        premiumViewModel.validateNewPurchases(purchases);
        membershipViewModel.registerAppsflyer();
    }

    private void purchaseValidationResponseStatusChanged(Resource<ResponseBody> resource) {
        // Any error banner left from earlier is cleared on each status change.
        hideErrorView(true);
        if (resource != null) {
            if (resource.status == Resource.Status.LOADING) {
                showProgressBar();
            } else {
                hideProgressBar();
                UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
                // Success is judged from the stored premium flag, not the response body. Any
                // non-loading status, ERROR included, finishes the screen if the user is already
                // premium.
                if (userInfoManager.getIsUserPremium()) {

                    sendPremiumStatusChangedNotification();

                    Toast.makeText(mContext, R.string.premium_purchase_verification_success_message, Toast.LENGTH_LONG).show();

                    finishActivity();
                } else {
                    // The message is not empty, so when online the base class shows it unchanged;
                    // when offline the network error replaces it.
                    showErrorMessage(mContext.getResources().getString(R.string.premium_purchase_verification_failed_message), true);
                }
            }
        }
    }


}
