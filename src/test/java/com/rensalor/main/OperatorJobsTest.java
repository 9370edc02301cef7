/*
 * Exercises the operator (TPay) subscription screens against TestHost's server: choosing country,
 * operator and plan, entering a phone number, the PIN step and resend, and both cancellation flows
 * for a user whose premium comes from an operator. setUp registers a fresh user through the app's
 * own Retrofit service and saves its session, so each test starts logged in and not premium. Tests
 * set the SIM operator code before the selection screen is created, read screens through
 * TestHost.texts and tap plans by their label. Server refusals are checked by comparing
 * PremiumJobsTest.error for the activity with the expected message.
 */
package com.rensalor.main;

import static com.rensalor.main.TestHost.tap;
import static com.rensalor.main.PremiumJobsTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.data.body_requests.APIRegisterBodyRequest;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.views.activities.PremiumActivity;
import com.rensalor.main.views.activities.SelectOperatorActivity;
import com.rensalor.main.views.activities.TPayConfirmCancelSubscriptionActivity;
import com.rensalor.main.views.activities.TPaySubscriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J23 operator (TPay) subscription: choose, subscribe, PIN, resend, cancel. */
@RunWith(RobolectricTestRunner.class)
public class OperatorJobsTest {
    /**
     * The six one-digit PIN boxes in order; tests fill every one before submitting.
     */
    private static final int[] PIN = {R.id.first_code, R.id.second_code, R.id.third_code, R.id.fourth_code, R.id.fifth_code, R.id.sixth_code};
    /**
     * Read when the test instance is created, which happens before setUp runs TestHost.start().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // English is forced so the labels and server messages asserted below match.
        AppLanguageManager.getInstance().updateLanguageCode(app, "en");
        // System.nanoTime() in the email makes each run register a new account; execute() is
        // synchronous, so the session is saved before any test step runs.
        APIMembership member = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app)
                .performRegistration(new APIRegisterBodyRequest("Pat", "tpay" + System.nanoTime() + "@mail.com", "secret123")).execute().body();
        UserSharedPreferenceHelper.getInstance(app).saveUserSession(member.getToken(), member.getUserInfo().getId());
    }

    @Test
    public void operatorSubscriptionWithTheServerDefaultsSubscribesVerifiesAndResends() throws Exception {
        // With this SIM code the screen is expected to open on Jordan, its operator Petra Tel and
        // the 3 JOD plan.
        SelectOperatorActivity select = selectOperator("41677");
        View root = select.getWindow().getDecorView();
        assertTrue(TestHost.texts(root).containsAll(List.of("Jordan", "Petra Tel", "3 JOD")));
        select.findViewById(R.id.terms_and_conditions_text).performClick();
        // The terms link starts an intent whose URI uses the test server's port, so the terms page
        // is served by the same host as the API.
        assertEquals(TestHost.server.port(), android.net.Uri.parse(TestHost.nextStarted().getDataString()).getPort());
        // Continue stays disabled until a plan is tapped.
        assertFalse(select.findViewById(R.id.continue_button).isEnabled());
        tap(root, "3 JOD");
        select.findViewById(R.id.continue_button).performClick();

        TPaySubscriptionActivity subscribe = TestHost.follow(TPaySubscriptionActivity.class);
        View screen = subscribe.getWindow().getDecorView();
        // Texts 2 to 5 of the subscription screen, in order: operator, price, period and the
        // country's dial prefix.
        assertEquals(List.of("Petra Tel", "3 JOD", " / Monthly", "+962"), TestHost.texts(screen).subList(2, 6));
        ((TextView) subscribe.findViewById(R.id.phone_number_EditText)).setText("791234567");
        subscribe.findViewById(R.id.confirmation_button).performClick();
        // The PIN boxes show only after the phone number request succeeds.
        assertTrue(TestHost.waitFor(() -> subscribe.findViewById(R.id.confirmationCodeContainer).isShown()));

        for (int id : PIN) {
            ((TextView) subscribe.findViewById(id)).setText("4");
        }
        subscribe.findViewById(R.id.subscribe_button).performClick();
        // The contract id was kept: the server knows it and refuses only the PIN.
        assertTrue(TestHost.waitFor(() -> "The PIN code is not valid.".equals(error(subscribe))));
        subscribe.findViewById(R.id.resend_code_text).performClick();
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.tpay_successfully_send_confirmation_code).equals(ShadowToast.getTextOfLatestToast())));
        // A refused PIN must not make the user premium.
        assertFalse(UserInfoManager.getInstance(app).getIsUserPremium());
    }

    @Test
    public void phoneNumberRefusedByTheServerIsShownAndTheWizardStays() throws Exception {
        SelectOperatorActivity select = selectOperator("60299");
        // With this SIM code the 15 EGP plan is offered and chosen.
        tap(select.getWindow().getDecorView(), "15 EGP");
        select.findViewById(R.id.continue_button).performClick();
        TPaySubscriptionActivity subscribe = TestHost.follow(TPaySubscriptionActivity.class);
        ((TextView) subscribe.findViewById(R.id.phone_number_EditText)).setText("1234567");
        // The app keeps the button disabled for 1234567 but enables it for 0101-ABCD, which then
        // reaches the server and is refused there.
        assertFalse(subscribe.findViewById(R.id.confirmation_button).isEnabled());
        ((TextView) subscribe.findViewById(R.id.phone_number_EditText)).setText("0101-ABCD");
        subscribe.findViewById(R.id.confirmation_button).performClick();
        assertTrue(TestHost.waitFor(() -> "Please enter a valid phone number.".equals(error(subscribe))));
        // After the refusal the phone step stays on screen instead of moving on to the PIN step.
        assertTrue(subscribe.findViewById(R.id.phoneNumberContainer).isShown());
    }

    @Test
    public void withoutASimTheFirstCountryIsTakenAndChoosingAnotherShowsItsOperatorsAndPlans() throws Exception {
        // With no SIM operator the first country of the list, Egypt, is shown with its operator
        // and both plans.
        SelectOperatorActivity select = selectOperator(null);
        View root = select.getWindow().getDecorView();
        assertTrue(TestHost.texts(root).containsAll(List.of("Egypt", "Nile Mobile", "5 EGP", "15 EGP")));
        Spinner countries = select.findViewById(R.id.countriesList).findViewById(R.id.optionsSpinner);
        long now = SystemClock.uptimeMillis();
        // A touch is dispatched before setSelection so the change arrives as a user's pick would;
        // run(500) then lets the new lists appear.
        countries.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        countries.setSelection(1);
        TestHost.run(500);
        List<String> shown = TestHost.texts(root);
        assertTrue(shown.containsAll(List.of("Jordan", "Petra Tel", "3 JOD")));
        // The first country's operator and cheaper plan must be replaced, not kept beside the new
        // ones.
        assertFalse(shown.contains("Nile Mobile") || shown.contains("5 EGP"));
    }

    @Test
    public void operatorPremiumUserSeesThePlanAndRunsBothCancelFlows() throws Exception {
        // Cancellation flow 1 goes straight to the request: the refusal appears and no activity is
        // started.
        operatorPremium("1");
        PremiumActivity premium = openPlan();
        assertTrue(TestHost.texts(premium.findViewById(R.id.plan_view)).containsAll(List.of(
                "Nile Mobile", "5 EGP", " / Weekly", "Phone number: 20791234567", "Valid until 01/05/2030")));
        premium.findViewById(R.id.cancel_subscription_button).performClick();
        assertTrue(TestHost.waitFor(() -> "You have no operator subscription.".equals(error(premium))));
        assertNull(TestHost.nextStarted());

        // Flow 2 asks for confirmation in a dialog first; its right button confirms, closes the
        // dialog and leads to the same refusal.
        operatorPremium("2");
        PremiumActivity direct = openPlan();
        direct.findViewById(R.id.cancel_subscription_button).performClick();
        Dialog confirmCancel = ShadowDialog.getLatestDialog();
        confirmCancel.findViewById(R.id.btn_right_action).performClick();
        assertFalse(confirmCancel.isShowing());
        assertTrue(TestHost.waitFor(() -> "You have no operator subscription.".equals(error(direct))));

        // The PIN screen of the cancel flow is opened on its own; a refused PIN shows the server's
        // message and keeps the screen open.
        TPayConfirmCancelSubscriptionActivity confirm = (TPayConfirmCancelSubscriptionActivity) TestHost.launch(
                new Intent(app, TPayConfirmCancelSubscriptionActivity.class));
        for (int id : PIN) {
            ((TextView) confirm.findViewById(id)).setText("7");
        }
        confirm.findViewById(R.id.unsubscribe_button).performClick();
        assertTrue(TestHost.waitFor(() -> "You have no operator subscription.".equals(error(confirm))));
        assertFalse(confirm.isFinishing());
    }

    /** Opens operator selection on a device whose SIM has the given operator code (MCC+MNC), once the lists arrive. */
    private SelectOperatorActivity selectOperator(String simOperator) {
        ActivityController<SelectOperatorActivity> controller = Robolectric.buildActivity(SelectOperatorActivity.class);
        // The SIM operator is set on the shadow TelephonyManager before setup(), so it is in place
        // when the activity is created.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        SelectOperatorActivity select = controller.setup().get();
        // The loading indicator hides once the lists have arrived; the extra 200 ms lets the
        // screen finish filling.
        assertTrue(TestHost.waitFor(() -> !select.findViewById(R.id.progress_loading).isShown()));
        TestHost.run(200);
        return select;
    }

    /** Test code sets an operator-premium user, the way the app keeps a profile it fetched. */
    private void operatorPremium(String cancellationFlow) {
        // Gson reads the single-quoted JSON because fromJson parses leniently; the profile goes
        // straight into UserInfoManager with a weekly 5 EGP plan on Nile Mobile, phone
        // 20791234567, a fixed expiry and the given cancellation_flow.
        UserInfoManager.getInstance(app).setApiUserInfo(new Gson().fromJson("{'id':'1','premium':{'expiration_date':'2030-05-01',"
                + "'isCancelled':false,'operator':{'title':'Nile Mobile','cancellation_flow':'" + cancellationFlow + "','contract':"
                + "{'msisdn':'20791234567'},'subscriptionType':{'id':'tp-weekly','title':'Weekly','price':'5','currency':{'symbol':'EGP'}}}}}",
                APIUserInfo.class));
    }

    private PremiumActivity openPlan() throws Exception {
        PremiumActivity premium = (PremiumActivity) TestHost.launch(new Intent(app, PremiumActivity.class));
        // Tests tap the plan's buttons, so they wait until the plan view is shown.
        assertTrue(TestHost.waitFor(() -> premium.findViewById(R.id.plan_view).isShown()));
        return premium;
    }
}
