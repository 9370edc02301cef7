/*
 * Drives the app's sign-in screens end to end under Robolectric against TestHost's server: splash
 * routing, registration, password and Facebook login, skipping login, password reset, goals and
 * onboarding. Each test builds real activities, types into their form fields through type, clicks
 * buttons, then polls with TestHost.waitFor until the expected activity start, text or visibility
 * appears. Accounts are made straight on the server through account and post, each under a fresh
 * address from email, so no two tests share a user. started drains TestHost's queue of started
 * intents, so every check sees only the starts made since the previous drain.
 */
package com.rensalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.ui.GoalItemModel;
import com.rensalor.main.views.activities.ForgetPasswordActivity;
import com.rensalor.main.views.activities.GoalsActivity;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.OnboardingActivity;
import com.rensalor.main.views.activities.SplashActivity;
import com.rensalor.main.views.activities.WelcomeActivity;
import com.rensalor.main.views.custom_views.membership.GoalsView;
import com.rensalor.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J1–J8: start routing, register, log in, Facebook, skip login, forgot password, goals, onboarding. */
@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest {
    private Application app;
    /**
     * The user preference helper; tests read the saved token, user id and login state from it, and
     * write sessions into it directly to skip the login screens.
     */
    private UserSharedPreferenceHelper prefs;

    @Before
    public void setUp() {
        // The host is started first, before the application and its preference helper are fetched.
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        prefs = UserSharedPreferenceHelper.getInstance(app);
    }

    @Test
    public void startGoesToWelcomeThenMainWhenLoggedIn() {
        // With no saved session, the splash screen is expected to start WelcomeActivity once 4500
        // ms have been run on the host.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.run(4500);
        assertTrue(started().contains(WelcomeActivity.class.getName()));

        String email = email();
        JsonObject membership = account(email, "secret1");
        // The token and user id of a server-made account are stored as the app's session, so the
        // second splash run finds a logged-in user and goes to MainActivity.
        prefs.saveUserSession(membership.get("token").getAsString(), membership.getAsJsonObject("user_info").get("id").getAsString());
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestHost.run(4500);
        assertTrue(started().contains(MainActivity.class.getName()));
        // The start of MainActivity is expected to come with the profile and the subscription
        // types already loaded into UserInfoManager.
        UserInfoManager info = UserInfoManager.getInstance(app);
        assertEquals(email, info.getApiUserInfo().getEmail());
        assertNotNull(info.getSubscriptionTypes());
    }

    @Test
    public void registerValidatesThenSavesSessionAndOpensGoals() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen's register button reveals the registration form inside
        // membershipView; the form has its own registerButton, which is why it is looked up on
        // form rather than on welcome.
        welcome.findViewById(R.id.registerButton).performClick();
        View form = welcome.findViewById(R.id.membershipView);
        type(form, R.id.register_name_field, "Rana");
        // This address is expected to be refused by the form's own check, which shows
        // register_validation_error_message.
        type(form, R.id.register_email_field, "rana@nowhere");
        type(form, R.id.register_password_field, "secret1");
        form.findViewById(R.id.registerButton).performClick();
        assertTrue(shows(welcome, app.getString(R.string.register_validation_error_message)));

        String email = email();
        // Only the email is retyped; the name and password keep their values from the first
        // attempt.
        type(form, R.id.register_email_field, email);
        form.findViewById(R.id.registerButton).performClick();
        assertTrue(waitStarted(GoalsActivity.class));
        assertEquals(email, UserInfoManager.getInstance(app).getApiUserInfo().getEmail());
        assertNotNull(prefs.getUserId());
        // A server-side login with the same password shows the account was really created there,
        // not only stored locally.
        assertNotNull(login(email, "secret1"));
    }

    @Test
    public void loginShowsServerMessageThenOpensMainForUserWithGoals() {
        String email = email();
        // The account is made and given goal 2 directly on the server, so after login the app
        // finds a user who already chose goals and opens MainActivity instead of GoalsActivity.
        String token = account(email, "secret1").get("token").getAsString();
        assertNotNull(post("v1/goals/update", "{\"goals\":[\"2\"]}", token));
        // The language is set to en before the screen is built, because the expected error text is
        // the English one.
        AppLanguageManager.getInstance().updateLanguageCode(app, "en");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.loginButton).performClick();
        View form = welcome.findViewById(R.id.membershipView);
        type(form, R.id.emailField, email);
        // A wrong password must show the server's message and leave no session saved.
        type(form, R.id.passwordField, "wrong12");
        form.findViewById(R.id.loginButton).performClick();
        assertTrue(shows(welcome, "The password is wrong."));
        assertFalse(prefs.isUserLogged());

        // Only the password is corrected; the email stays typed from before.
        type(form, R.id.passwordField, "secret1");
        form.findViewById(R.id.loginButton).performClick();
        assertTrue(waitStarted(MainActivity.class));
        assertTrue(prefs.isUserLogged());
        assertFalse(UserInfoManager.getInstance(app).getIsAnonymous());
    }

    @Test
    public void facebookLoginSavesSessionAndOpensGoals() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The Facebook button is reached through the login form, so the login form is opened
        // first.
        welcome.findViewById(R.id.loginButton).performClick();
        welcome.findViewById(R.id.facebookButton).performClick();
        assertTrue(waitStarted(GoalsActivity.class));
        assertTrue(prefs.isUserLogged());
        assertNotNull(UserInfoManager.getInstance(app).getApiUserInfo());
    }

    @Test
    public void skipLoginChoosesGoalsAsAnonymousThenMain() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skipping login opens GoalsActivity, which TestHost.follow returns as a running activity;
        // its goals view is hidden until the list is ready, hence the wait before tapping.
        welcome.findViewById(R.id.skipp_login_text_view).performClick();
        GoalsActivity goals = TestHost.follow(GoalsActivity.class);
        GoalsView view = goals.findViewById(R.id.goalsView);
        assertTrue(TestHost.waitFor(() -> view.getVisibility() == View.VISIBLE));
        goals.findViewById(R.id.select_all_container).performClick();
        goals.findViewById(R.id.continue_button).performClick();
        assertTrue(waitStarted(MainActivity.class));
        // An anonymous user gets the fixed token $AnonymousToken saved in place of a server
        // session.
        assertEquals("$AnonymousToken", prefs.getUserToken());
        assertTrue(UserInfoManager.getInstance(app).getIsAnonymous());
    }

    @Test
    public void forgotPasswordSetsNewPasswordWithEmailedCode() {
        String email = email();
        // The account starts with oldpass1 so the end can show that the old password no longer
        // works.
        account(email, "oldpass1");
        Activity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // At this step the field is found from the window's decor view, the root of the whole
        // screen.
        type(activity.getWindow().getDecorView(), R.id.forget_email_field, email);
        activity.findViewById(R.id.sendButton).performClick();
        View reset = activity.findViewById(R.id.form_reset_password);
        // The reset form appears only after the send request has been answered.
        assertTrue(TestHost.waitFor(() -> reset.getVisibility() == View.VISIBLE));
        // The code the server produced for the last reset request is typed, as a user would copy
        // it from the email.
        type(reset, R.id.reset_confirmation_code_field, StubServer.lastResetCode());
        type(reset, R.id.reset_password_field, "newpass1");
        // The new password field must mask its input: text class combined with the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) reset.findViewById(R.id.reset_password_field).findViewById(R.id.form_field_EditText)).getInputType());
        activity.findViewById(R.id.resetSubmitButton).performClick();
        // Success finishes the activity; then the server must accept the new password and refuse
        // the old one, since login returns null on any non-success status.
        assertTrue(TestHost.waitFor(activity::isFinishing));
        assertNotNull(login(email, "newpass1"));
        assertNull(login(email, "oldpass1"));
    }

    @Test
    public void goalsNeedASelectionAndAreSavedOnTheServer() throws Exception {
        JsonObject membership = account(email(), "secret1");
        // A fresh logged-in user with no goals, so the goals screen opens with nothing selected.
        prefs.saveUserSession(membership.get("token").getAsString(), membership.getAsJsonObject("user_info").get("id").getAsString());
        GoalsActivity goals = launchGoals();
        // Continue with nothing selected must show goals_empty_selection_error_message.
        goals.findViewById(R.id.continue_button).performClick();
        assertTrue(shows(goals, app.getString(R.string.goals_empty_selection_error_message)));

        // Items 0 and 2 are tapped through their inner container, the part that takes the click.
        goals.findViewById(R.id.goal_item_view_0).findViewById(R.id.container).performClick();
        goals.findViewById(R.id.goal_item_view_2).findViewById(R.id.container).performClick();
        goals.findViewById(R.id.continue_button).performClick();
        assertTrue(waitStarted(MainActivity.class));

        // Clearing the cached goals makes the reopened screen read the selection back from the
        // server; items 0 and 2 are expected to carry ids 1 and 3.
        UserInfoManager.getInstance(app).setApiGoals(null);
        List<String> selected = new ArrayList<>();
        for (GoalItemModel goal : ((GoalsView) launchGoals().findViewById(R.id.goalsView)).getSelectedGoals()) {
            selected.add(goal.getId());
        }
        assertEquals(Arrays.asList("1", "3"), selected);
    }

    @Test
    public void onboardingShowsOnFirstOpenOnly() {
        // On the first welcome screen of a fresh install onboarding is started; since started()
        // drained the queue, the second check sees only the second build's starts.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(started().contains(OnboardingActivity.class.getName()));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(started().contains(OnboardingActivity.class.getName()));
    }

    private GoalsActivity launchGoals() throws Exception {
        // The wait on the goals view makes sure its list is shown before any caller taps an item.
        GoalsActivity goals = (GoalsActivity) TestHost.launch(new Intent(app, GoalsActivity.class));
        assertTrue(TestHost.waitFor(() -> goals.findViewById(R.id.goalsView).getVisibility() == View.VISIBLE));
        return goals;
    }

    /** Class names of the activities started so far. */
    private static List<String> started() {
        // Each call consumes TestHost's queue until nextStarted returns null, so two calls never
        // report the same start; an intent with no component counts as an empty name.
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = TestHost.nextStarted()) != null) {
            names.add(next.getComponent() == null ? "" : next.getComponent().getClassName());
        }
        return names;
    }

    private static boolean waitStarted(Class<? extends Activity> type) {
        // Each poll drains the queue, so the wanted start has to be queued when some poll runs;
        // earlier polls discard whatever else was started.
        return TestHost.waitFor(() -> started().contains(type.getName()));
    }

    private static boolean shows(Activity activity, String text) {
        // True once the text appears anywhere in the window's view tree as TestHost.texts collects
        // it.
        return TestHost.waitFor(() -> TestHost.texts(activity.getWindow().getDecorView()).contains(text));
    }

    /**
     * Form fields are compound views: field names the wrapper and form_field_EditText the edit
     * text inside it.
     */
    private static void type(View root, int field, String text) {
        ((EditText) root.findViewById(field).findViewById(R.id.form_field_EditText)).setText(text);
    }

    private static String email() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
    }

    private static JsonObject account(String email, String password) {
        // Registers with the fixed name Tester; values are spliced into the JSON without escaping,
        // so they must not hold quotes or backslashes. The answer carries token and user_info.id,
        // or is null when refused.
        return post("v1/auth/register", "{\"name\":\"Tester\",\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
    }

    private static JsonObject login(String email, String password) {
        // Used to tell working credentials from refused ones: a refused login returns null.
        return post("v1/auth/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
    }

    /** Posts to the server replacement directly; the answer's JSON object, or null when refused. */
    private static JsonObject post(String path, String json, String token) {
        // The URL uses the port TestHost.server listens on, under its /api/ prefix.
        Request.Builder request = new Request.Builder()
                .url("http://localhost:" + TestHost.server.port() + "/api/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        // Only calls that act for a user, such as the goal update, pass a token; it is sent as a
        // Bearer header.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The response is closed by try-with-resources; a non-2xx answer becomes null, and a
        // transport failure is rethrown as AssertionError so the test fails instead of going on.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.isSuccessful() ? new JsonParser().parse(response.body().string()).getAsJsonObject() : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
