/*
 * Robolectric tests that drive the premium screen and the discount-campaign screens through the
 * app's activities, against the API built by RetrofitServiceGenerator, with store purchases
 * supplied by TestPurchases. Each test registers a fresh user with signUp, saves its session
 * unless it is going to log in itself, then launches activities through TestHost and waits either
 * on view texts or on the LiveData values of PremiumViewModel. The user's state is held in
 * singletons (UserInfoManager, UserSharedPreferenceHelper) and in the TestPurchases store, and
 * emptyStore clears that store after every test. The helpers premium and openPremium set a cached
 * premium profile and open the screen once it has rendered something.
 */
package com.rensalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.TestPurchases;
import com.google.gson.Gson;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.data.APISubscriptionTypes;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.data.body_requests.APIRegisterBodyRequest;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.viewModels.PremiumViewModel;
import com.rensalor.main.views.activities.GoalsActivity;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.NormalCampaignActivity;
import com.rensalor.main.views.activities.PremiumActivity;
import com.rensalor.main.views.activities.RamadanCampainActivity;
import com.rensalor.main.views.activities.SelectOperatorActivity;
import com.rensalor.main.views.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J22 premium screen (store purchases, promo code, plan view) and J24 discount campaigns. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {
    /**
     * Product id of the monthly subscription. It serves as the store purchase in several tests, as
     * the plan's product_id, and as the sku expected in the store's cancel link.
     */
    static final String MONTHLY = "com.rensalor.apps.newlife.purchase.unlock.monthly";
    /**
     * Message that the validation results carry when a purchase is refused; tests compare the
     * observables' message field with it.
     */
    private static final String REFUSED = "The purchase couldn't be verified: the store can't be reached.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp, after TestHost.start. signUp uses it directly, and so do the tests that read
     * the subscription types.
     */
    private RetrofitAPIServiceInterface api;

    @Before
    public void setUp() {
        TestHost.start();
        // The language is fixed to English so that the literal texts asserted below, such as "Best
        // value" and "Pay with your mobile", match what the screens show.
        AppLanguageManager.getInstance().updateLanguageCode(app, "en");
        api = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app);
    }

    @After
    public void emptyStore() {
        // Without this, a purchase queued with TestPurchases.add in one test would still be found
        // by the next one.
        TestPurchases.clear();
    }

    @Test
    public void premiumScreenFromMoreListsServerPlansWithStorePricesAndPurchaseIsUnpaid() throws Exception {
        // The session is saved, so the More panel and the premium screen are seen as a logged-in
        // user.
        signUp(true);
        MainActivity main = (MainActivity) TestHost.launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.btn_more_container).performClick();
        // Gives the More fragment time to attach before its entry is tapped.
        TestHost.run(500);
        TestHost.tap(main.findViewById(R.id.moreFragmentContainer), app.getString(R.string.more_item_premium_title));
        // Returns the PremiumActivity that the tap asked to start.
        PremiumActivity premium = TestHost.follow(PremiumActivity.class);
        View root = premium.getWindow().getDecorView();
        ViewGroup products = premium.findViewById(R.id.products_container);
        // Only the two products in the "most popular" view are listed at first.
        assertTrue(TestHost.waitFor(() -> products.getChildCount() == 2));
        List<String> shown = TestHost.texts(products);
        // Most popular: yearly (discount 0.5: the store's 39.99 against 79.98) and monthly (no discount).
        assertEquals(List.of("39.99$", "79.98$", "year", "Best value", "4.99$", "month", "Billed every month"), shown);

        // Tapping the "all" label widens the list to six entries; containsAll checks only some of
        // their texts, including the mobile-payment entry.
        TestHost.tap(root, app.getString(R.string.partial_all));
        assertTrue(TestHost.waitFor(() -> products.getChildCount() == 6));
        assertTrue(TestHost.texts(products).containsAll(List.of("12.99$", "14.43$", "49.99$", "Pay with your mobile")));

        // Tapping the yearly price starts a store purchase that is never completed. The generic
        // purchase error appears, and the user stays non-premium.
        TestHost.tap(products, "39.99$");
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.premium_purchase_error_message).equals(error(premium))));
        assertFalse(UserInfoManager.getInstance(app).getIsUserPremium());

        TestHost.tap(products, "Pay with your mobile");
        // Mobile payment is checked through the class name of the next started intent, without
        // following it.
        assertEquals(SelectOperatorActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void promoCodeControlOpensTheDialogAndTheRefusalIsShown() throws Exception {
        signUp(true);
        PremiumActivity premium = openPremium();
        premium.findViewById(R.id.btn_promo_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.promo_code_editText)).setText(" SPRING50 ");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestHost.waitFor(() -> "This code is not valid.".equals(error(premium))));
        assertFalse(UserInfoManager.getInstance(app).getIsUserPremium());
    }

    @Test
    public void storePurchasesOnThePremiumScreenAreSentForValidationWhichRefuses() throws Exception {
        signUp(true);
        // The purchase is queued before the screen opens, so the purchase history the screen reads
        // on opening already contains it.
        TestPurchases.add(MONTHLY);
        PremiumActivity premium = openPremium();
        // The store's purchase was validated on opening; refused, the products are shown.
        assertTrue(TestHost.waitFor(() -> ViewModelProviders.of(premium).get(PremiumViewModel.class).getHistoryValidationDataObservable().getValue() != null
                && REFUSED.equals(ViewModelProviders.of(premium).get(PremiumViewModel.class).getHistoryValidationDataObservable().getValue().message)));
        // Buying the monthly plan (4.99$) yields a purchase that is sent for validation. Both the
        // screen's error text and the purchase-validation message must show the refusal.
        TestHost.tap(premium.findViewById(R.id.products_container), "4.99$");
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.premium_purchase_verification_failed_message).equals(error(premium))
                && REFUSED.equals(ViewModelProviders.of(premium).get(PremiumViewModel.class).getPurchaseValidationDataObservable().getValue().message)));
        assertFalse(UserInfoManager.getInstance(app).getIsUserPremium());
        // After a refusal the product list stays visible rather than the plan view.
        assertEquals(View.VISIBLE, premium.findViewById(R.id.products_view).getVisibility());
    }

    @Test
    public void purchasesFoundAtLoginAreSentForValidationBeforeGoingOn() throws Exception {
        // Without a saved session the account exists only on the server, so the login below goes
        // through WelcomeActivity.
        String email = signUp(false);
        TestPurchases.add(MONTHLY);
        WelcomeActivity welcome = (WelcomeActivity) TestHost.launch(new Intent(app, WelcomeActivity.class));
        welcome.performLogin(email, "secret123");
        // Reaching GoalsActivity shows that the login carried on after the refusal. The
        // history-validation result is then read from the view model scoped to the welcome screen.
        TestHost.follow(GoalsActivity.class);
        assertEquals(REFUSED, ViewModelProviders.of(welcome).get(PremiumViewModel.class).getHistoryValidationDataObservable().getValue().message);
        assertFalse(UserInfoManager.getInstance(app).getIsUserPremium());
    }

    @Test
    public void premiumUserSeesThePlanAndCancelsInTheStore() throws Exception {
        signUp(true);
        // A monthly plan that is not cancelled, so the plan view with a cancel button is shown
        // instead of products.
        premium("{'product_id':'" + MONTHLY + "','expiration_date':'2030-05-01','isCancelled':false}");
        PremiumActivity premium = openPremium();
        View plan = premium.findViewById(R.id.plan_view);
        assertEquals(List.of("Your current plan", "Monthly plan", "Valid until 01/05/2030", "Cancel subscription"), TestHost.texts(plan));
        premium.findViewById(R.id.cancel_subscription_button).performClick();
        // The confirming button of the dialog opens the store's subscription page, whose link
        // carries the product id as sku and the app's package name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_action).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + MONTHLY + "&package=com.rensalor.main",
                TestHost.nextStarted().getDataString());

        // A redeemed coupon can't be cancelled.
        premium("{'product_id':'com.rensalor.apps.newlife.purchase.unlock.coupon','expiration_date':'2030-05-01'}");
        // A new PremiumActivity is launched so that it reads the coupon profile just set.
        premium = openPremium();
        assertFalse(TestHost.texts(premium.findViewById(R.id.plan_view)).contains("Cancel subscription"));
    }

    @Test
    public void campaignOpensOnceFromMainWithItsTextsImageAndPricesAndPayingIsUnpaid() throws Exception {
        signUp(true);
        // Launches the app through its launcher intent; MainActivity and then the campaign screen
        // follow without any tap.
        TestHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        TestHost.follow(MainActivity.class);
        NormalCampaignActivity campaign = TestHost.follow(NormalCampaignActivity.class);
        ImageView image = campaign.findViewById(R.id.backgroundImageView);
        // Waits until both the price line and the downloaded background image are in place.
        assertTrue(TestHost.waitFor(() -> TestHost.texts(campaign.getWindow().getDecorView()).contains(
                "39.99$ instead of 79.98$ per period, renews automatically.") && image.getDrawable() != null));
        List<String> shown = TestHost.texts(campaign.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("50% off the yearly plan", "For a short time only")));
        // The campaign's purchase is never completed by the store, so the generic purchase error
        // appears.
        campaign.findViewById(R.id.payButton).performClick();
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.premium_purchase_error_message).equals(error(campaign))));

        // A second start of MainActivity must not open the campaign again, because it is shown
        // only once.
        TestHost.launch(new Intent(app, MainActivity.class));
        assertNull(started(NormalCampaignActivity.class));
    }

    @Test
    public void campaignPurchaseCompletingBeforeItsProductIsFoundIsSentForValidation() throws Exception {
        signUp(true);
        // Round-tripping the server's subscription types through Gson lets a plain string replace
        // rename the yearly product. The campaign's product is then not found in the store.
        UserInfoManager.getInstance(app).setSubscriptionTypes(new Gson().fromJson(new Gson().toJson(api.getSubscriptionsTypes().execute().body())
                .replace(".unlock.yearly", ".unlock.gone"), APISubscriptionTypes.class));
        // The active campaign is passed in the extra that the activity reads.
        NormalCampaignActivity campaign = (NormalCampaignActivity) TestHost.launch(new Intent(app, NormalCampaignActivity.class)
                .putExtra(NormalCampaignActivity.PREMIUM_DISCOUNT_CAMPAIGN, UserInfoManager.getInstance(app).getActiveCampaign()));
        // A monthly purchase is delivered to the campaign screen directly, before any product
        // lookup could succeed.
        TestPurchases.complete(campaign, MONTHLY);
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.premium_purchase_verification_failed_message).equals(error(campaign))));
    }

    @Test
    public void ramadanCampaignOpensItsOwnScreenAndPremiumUsersGetNone() throws Exception {
        signUp(true);
        // Two string replaces flip isRamadan on and swap "spring-50" for a value unique to this
        // run, which keeps it apart from the campaign of the other tests.
        APISubscriptionTypes types = new Gson().fromJson(new Gson().toJson(api.getSubscriptionsTypes().execute().body())
                .replace("\"isRamadan\":false", "\"isRamadan\":true").replace("spring-50", "ramadan-" + System.nanoTime()), APISubscriptionTypes.class);
        UserInfoManager.getInstance(app).setSubscriptionTypes(types);
        // While the user is premium, MainActivity starts no Ramadan screen.
        premium("{'product_id':'" + MONTHLY + "','expiration_date':'2030-05-01'}");
        TestHost.launch(new Intent(app, MainActivity.class));
        assertNull(started(RamadanCampainActivity.class));

        // Clearing the cached profile makes the user non-premium, so the next start of
        // MainActivity opens the Ramadan screen.
        UserInfoManager.getInstance(app).setApiUserInfo(null);
        TestHost.launch(new Intent(app, MainActivity.class));
        RamadanCampainActivity campaign = TestHost.follow(RamadanCampainActivity.class);
        assertTrue(TestHost.waitFor(() -> TestHost.texts(campaign.getWindow().getDecorView()).containsAll(List.of(
                "50% off the yearly plan", "For a short time only", "39.99$ instead of 79.98$ per period, renews automatically."))));
    }

    /** Registers a new user on the server; with login, the app holds its session. Returns the email. */
    private String signUp(boolean login) throws Exception {
        // nanoTime makes each email unique, so registrations never collide with accounts made by
        // earlier tests.
        String email = "premium" + System.nanoTime() + "@mail.com";
        // execute makes the call synchronously on the test thread; body() is the parsed
        // membership.
        APIMembership member = api.performRegistration(new APIRegisterBodyRequest("Pat", email, "secret123")).execute().body();
        if (login) {
            // The token and the user id are saved only when login is asked for.
            UserSharedPreferenceHelper.getInstance(app).saveUserSession(member.getToken(), member.getUserInfo().getId());
        }
        return email;
    }

    /** Test code sets the user premium, the way the app keeps a profile it fetched. */
    private void premium(String premiumJson) {
        // The premium object is wrapped in a user with id '1'. The JSON is single-quoted, which
        // Gson's fromJson accepts.
        UserInfoManager.getInstance(app).setApiUserInfo(new Gson().fromJson("{'id':'1','premium':" + premiumJson + "}", APIUserInfo.class));
    }

    private PremiumActivity openPremium() throws Exception {
        PremiumActivity premium = (PremiumActivity) TestHost.launch(new Intent(app, PremiumActivity.class));
        // Accepts either products or a visible plan view, so openPremium serves both premium and
        // non-premium users.
        assertTrue(TestHost.waitFor(() -> ((ViewGroup) premium.findViewById(R.id.products_container)).getChildCount() > 0
                || premium.findViewById(R.id.plan_view).getVisibility() == View.VISIBLE));
        return premium;
    }

    static String error(Activity activity) {
        // The premium and campaign screens both use error_textView, so one helper serves both.
        return ((TextView) activity.findViewById(R.id.error_textView)).getText().toString();
    }

    /** The intent of the given activity the app asked to start (after running the looper a while), or null. */
    static Intent started(Class<? extends Activity> type) {
        // Runs the looper for a second so that pending activity starts are recorded.
        TestHost.run(1000);
        // Drains the queue of started intents. Intents that do not match, and those without a
        // component, are consumed and dropped, so a later nextStarted will not see them.
        for (Intent next; (next = TestHost.nextStarted()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }
}
