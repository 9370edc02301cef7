/*
 * Robolectric tests of switching the app language between Arabic and English, once from the
 * Welcome screen and once from the More tab. After a switch the app must restart at
 * SplashActivity, and the new screens must show the language's login label, layout direction and
 * font. loginMessage asks the server through the app's own classes, to check that its answers
 * follow the language too.
 */
package com.rensalor.main;

import static com.rensalor.main.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.SplashActivity;
import com.rensalor.main.views.activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job J20: the app language, chosen from Welcome or from More. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LanguageJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.start();
    }

    @Test
    public void fromWelcome() throws Exception {
        // Arabic by default: its strings, right to left, its fonts, and the server answers in it.
        WelcomeActivity welcome = (WelcomeActivity) TestHost.launch(new Intent(app, WelcomeActivity.class));
        // Welcome shows the Arabic login label, a right-to-left layout and the Arabic regular
        // font.
        assertShows(welcome, "تسجيل الدخول", View.LAYOUT_DIRECTION_RTL, R.font.kohinoor_arabic_regular);
        // The server's error for an unknown email also comes back in Arabic.
        assertEquals("لا يوجد حساب بهذا البريد الإلكتروني.", loginMessage());

        welcome.findViewById(R.id.change_language_text_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.englishActionButton).performClick();
        assertEquals("en", AppLanguageManager.getInstance().getSelectedLanguage(app));
        // The restart must go through SplashActivity with FLAG_ACTIVITY_CLEAR_TASK set, tested as
        // one bit of the flags, so no screen in the old language stays on the back stack.
        assertTrue((TestHost.follow(SplashActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Splash then leads to Welcome, now in English, left to right and in the other regular
        // font.
        assertShows(TestHost.follow(WelcomeActivity.class), "Log in", View.LAYOUT_DIRECTION_LTR, R.font.kohinoor_regular);
        assertEquals("No account uses this email.", loginMessage());
    }

    @Test
    public void fromMore() throws Exception {
        // This test starts from English so that picking English again is the case that starts
        // nothing.
        AppLanguageManager.getInstance().updateLanguageCode(app, "en");
        MainActivity main = (MainActivity) TestHost.launch(new Intent(app, MainActivity.class));
        // MainActivity fills its tabs asynchronously, so the More button is polled for.
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_more_container) != null));
        main.findViewById(R.id.btn_more_container).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.recycler_view_data_list) != null));
        RecyclerView more = main.findViewById(R.id.recycler_view_data_list);
        assertTrue(waitFor(() -> TestHost.texts(more).contains("English")));
        View row = null;
        for (int i = 0; i < more.getChildCount(); i++) {
            // The last attached row whose texts include Language is kept.
            if (TestHost.texts(more.getChildAt(i)).contains("Language")) row = more.getChildAt(i);
        }

        // The language in use only closes the sheet; the other one restarts the app in it.
        row.performClick();
        // Emptied here so the assertNull below sees only what the English button starts.
        while (TestHost.nextStarted() != null) {
            // what Main started on its own
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.englishActionButton).performClick();
        assertNull(TestHost.nextStarted());
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.arabicActionButton).performClick();
        // Arabic is saved before the restart, which again passes through SplashActivity.
        assertEquals("ar", AppLanguageManager.getInstance().getSelectedLanguage(app));
        TestHost.follow(SplashActivity.class);
        assertShows(TestHost.launch(new Intent(app, WelcomeActivity.class)), "تسجيل الدخول", View.LAYOUT_DIRECTION_RTL,
                R.font.kohinoor_arabic_regular);
    }

    private static void assertShows(Activity screen, String login, int direction, int font) {
        // Runs pending work for 500 ms so the screen finishes loading before it is read.
        TestHost.run(500);
        assertTrue(TestHost.texts(screen.getWindow().getDecorView()).toString(),
                TestHost.texts(screen.getWindow().getDecorView()).contains(login));
        assertEquals(direction, screen.getWindow().getDecorView().getLayoutDirection());
        TypedValue value = new TypedValue();
        // Resolving with references followed turns the theme's kohinoorRegular attribute into a
        // font resource id, which must be the expected font.
        assertTrue(screen.getTheme().resolveAttribute(R.attr.kohinoorRegular, value, true));
        assertEquals(font, value.resourceId);
    }

    /** The server's message for a log-in with an unknown email, through the app's own classes. */
    private String loginMessage() {
        // A new service is built on every call, so it is created after any language change made
        // earlier in the test.
        RetrofitAPIService api = new RetrofitAPIService(RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app));
        LiveData<Resource<APIMembership>> result = MembershipRepository.getInstance(api,
                UserSharedPreferenceHelper.getInstance(app), UserInfoManager.getInstance(app)).performLogin(app, "nobody@example.com", "secret1");
        // Waits for any status other than LOADING; the message then holds the server's error text.
        waitFor(() -> result.getValue().status != Resource.Status.LOADING);
        return result.getValue().message;
    }
}
