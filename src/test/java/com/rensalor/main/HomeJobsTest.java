/*
 * Robolectric tests of the home feed, section details and category tabs on a tall 360 by 1600 dp
 * screen. Each test registers a fresh user on the test server, logs in through the app's
 * MembershipRepository, then opens MainActivity or SectionDetailsActivity and reads what is shown
 * through TestHost helpers that collect texts and tap views by their text. A separate Retrofit
 * service queries the server directly to check what the app saved there. Started intents are read
 * from TestHost's queue, which openHome empties first.
 */
package com.rensalor.main;

import static com.rensalor.main.TestHost.find;
import static com.rensalor.main.TestHost.tap;
import static com.rensalor.main.TestHost.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIFeelingItem;
import com.rensalor.main.models.data.APIHomeSection;
import com.rensalor.main.models.data.APIPremium;
import com.rensalor.main.models.data.body_requests.APIRegisterBodyRequest;
import com.rensalor.main.models.event_bus.PremiumStatusEvent;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.HomeSectionModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.SectionDetailsActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** J9 home feed, J10 section details, J11 category tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeJobsTest {

    private Application app;
    /**
     * Built from the app's own service generator but used apart from any screen, to register users
     * and read the server's state.
     */
    private RetrofitAPIServiceInterface api;

    @Before
    public void setUp() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        // The tests match English texts and one of them switches to Arabic, so each test starts
        // from English.
        AppLanguageManager.getInstance().updateLanguageCode(app, "en");
        api = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app);
    }

    /** J9: welcome row, the three section styles, the video header; a session opens the player, a section its tab or details. */
    @Test
    public void homeShowsItsFeedAndOpensWhatIsTapped() throws Exception {
        logIn("Mona");
        View root = openHome();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Mirrors the greeting's hour ranges: 5 to 11 is morning, 12 to 16 afternoon, and anything
        // else, such as 4 or 20, evening.
        String greeting = hour >= 5 && hour < 12 ? "Good morning" : hour >= 12 && hour < 17 ? "Good afternoon" : "Good evening";
        // The whole text list is the failure message, so a missing label can be spotted among what
        // was shown.
        assertTrue(texts(root).toString(), texts(root).containsAll(asList(greeting, "Mona", "Anxious", "Happy",
                "Meditations", "Breathe and relax", "Start here", "Thank you", "For your body", "Soft stretch")));
        ViewPager videos = root.findViewById(R.id.videos_view_pager);
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(1, videos.getCurrentItem());

        tap(root, "Thank you");
        // A session in the feed starts the player for session 361.
        assertEquals("361", startedSession());

        // A section tied to a category switches to that category's tab instead of opening details;
        // Home switches back.
        tap(root, "For children");
        assertTrue(TestHost.waitFor(() -> texts(root).contains("Bedtime stories")));
        tap(root, "Home");
        assertTrue(TestHost.waitFor(() -> texts(root).contains("Start here")));

        View row = find(root, "Start here");
        // Walks up from the section title to the first ancestor that holds a More link, which is
        // the section's row.
        while (row.findViewById(R.id.text_more) == null) {
            row = (View) row.getParent();
        }
        ((RecyclerView) row.findViewById(R.id.recycler_view_list)).scrollBy(10000, 0);
        assertTrue(row.findViewById(R.id.text_more).isShown());
        row.findViewById(R.id.text_more).performClick();
        Intent details = TestHost.nextStarted();
        // More opens the details screen for the tapped section, here the one with id 2.
        assertEquals("2", ((HomeSectionModel) details.getSerializableExtra(SectionDetailsActivity.HOME_SECTION_INTENT_KEY)).getId());

        // In Arabic (right to left) a feeling chip shows its title inside it.
        AppLanguageManager.getInstance().updateLanguageCode(app, "ar");
        // A new activity is built so the Arabic setting takes effect in its layout.
        View arabic = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Waits for the first chip to be laid out, since with a width of 0 the bounds check below
        // could only pass at 0.
        assertTrue(TestHost.waitFor(() -> chipTitle(arabic) != null && ((View) chipTitle(arabic).getParent()).getWidth() > 0));
        View chipTitle = chipTitle(arabic);
        int chipWidth = ((View) chipTitle.getParent()).getWidth();
        // The title's left edge, relative to its chip, must lie between 0 and the chip's width;
        // the failure message gives both numbers.
        assertTrue(chipTitle.getLeft() + " in " + chipWidth, chipTitle.getLeft() >= 0 && chipTitle.getLeft() <= chipWidth);
    }

    /** J9: a picked feeling is saved on the server and its sessions shown; "change" clears it. */
    @Test
    public void pickedFeelingIsSavedAndShowsItsSessionsUntilChanged() throws Exception {
        logIn("Sami");
        View root = openHome();
        tap(root, "Sad");
        View feelingSessions = root.findViewById(R.id.feelingsSessionsView);
        assertTrue(TestHost.waitFor(() -> texts(feelingSessions).containsAll(
                asList("Sessions for feeling Sad", "Be kind to yourself", "Let it go"))));
        // The server now marks only feeling 3 as selected, read back through selectedFeelings.
        assertEquals(asList("3"), selectedFeelings());

        tap(root, "Change");
        assertTrue(TestHost.waitFor(() -> texts(root).containsAll(asList("How are you feeling today?", "Sad"))));
        // Change brings the question back and also clears the selection on the server.
        assertTrue(TestHost.waitFor(() -> selectedFeelings().isEmpty()));
    }

    /** J9/J11: the bottom tabs show each category (header, sub-category tabs) and home again. */
    @Test
    public void bottomTabsSwitchBetweenHomeAndTheCategories() throws Exception {
        logIn("Lina");
        View root = openHome();
        // Pairs of a bottom tab label and a text expected once that tab has loaded; Home comes
        // last to check the way back.
        String[][] tabs = {{"My Body", "Relax your body"}, {"Meditations", "Breathing"}, {"My Soul", "Gratitude"},
                {"Children", "Bedtime stories"}, {"Home", "Start here"}};
        for (String[] tab : tabs) {
            tap(root, tab[0]);
            assertTrue(tab[1], TestHost.waitFor(() -> texts(root).contains(tab[1])));
            // The header title is compared only for the category tabs.
            if (!tab[0].equals("Home")) {
                assertEquals(tab[0], ((TextView) root.findViewById(R.id.text_header_title)).getText().toString());
            }
        }
    }

    /** J11: pages of 20 load on reaching the end and stop after a short page; a sub-category tab shows its sessions. */
    @Test
    public void categoryTabPagesItsSessionsAndSwitchesSubCategories() throws Exception {
        logIn("Omar");
        View root = openHome();
        tap(root, "Meditations");
        assertTrue(TestHost.waitFor(() -> texts(root).containsAll(asList("Breathing", "Mindfulness", "Focus", "Breath 1"))));
        RecyclerView list = root.findViewById(R.id.recycler_view_category_session_list);
        View loadMore = root.findViewById(R.id.loadMoreView);
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        // Scrolling to the end shows the load-more indicator while the next page is fetched.
        assertTrue(loadMore.isShown());
        // The second page brings 5 more, 25 in all, and the indicator hides once they are added.
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getItemCount() == 25 && !loadMore.isShown()));
        list.scrollBy(0, 100000);
        assertTrue(texts(root).contains("Breath 25"));
        // Since 5 is fewer than a page of 20, reaching the end again loads nothing more and the
        // indicator stays hidden.
        assertTrue(!loadMore.isShown());

        tap(root, "Mindfulness");
        // Gives the sub-category request time to answer before counting; Mindfulness has 2
        // sessions.
        TestHost.run(300);
        assertEquals(2, list.getAdapter().getItemCount());
        tap(root, "Let it go");
        assertEquals("102", startedSession());
    }

    /** J10: a section's sessions, locks on paid ones until the user is premium; a session opens the player. */
    @Test
    public void sectionDetailsListsSessionsWithLocksForNonPremium() throws Exception {
        logIn("Huda");
        // The second home section, index 1, is read from the server and opened directly in the
        // details screen.
        View root = openSection(api.fetchHomeSections().execute().body().getSections().get(1));
        assertTrue(TestHost.waitFor(() -> texts(root).containsAll(asList("Start here", "Calm mind", "Deep work"))));
        // Only the paid sessions show a lock for a user without premium.
        assertEquals(asList("The little boat", "Deep work"), lockedTitles(root));

        UserSharedPreferenceHelper.getInstance(app).savePremiumData(new APIPremium());
        // The event follows the saved premium data, and the screen must then drop every lock.
        EventBus.getDefault().post(new PremiumStatusEvent());
        assertTrue(TestHost.waitFor(() -> lockedTitles(root).isEmpty()));

        tap(root, "Deep work");
        assertEquals("104", startedSession());
    }

    /** J9: offline, the sections' error stays shown when a feelings answer comes after it. */
    @Test
    public void sectionsErrorStaysWhenTheFeelingsAnswerLater() throws Exception {
        logIn("Rami");
        openHome();
        // The port is kept so the finally block can restart the server where the other tests
        // expect it.
        int port = TestHost.server.port();
        TestHost.server.stop();
        try {
            View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            // The error view is looked up inside the main fragment container so it is the home
            // screen's own one.
            View error = root.findViewById(R.id.mainActivityFragmentContainer).findViewById(R.id.error_view);
            assertTrue(TestHost.waitFor(error::isShown));
            tap(root, "Sad");
            // Gives the feelings request time to end; the sections' error must still be shown
            // afterwards.
            TestHost.run(300);
            assertTrue(error.isShown());
        } finally {
            // Restarted even when an assertion fails, so later tests find a running server.
            TestHost.server = StubServer.start(port);
        }
    }

    /** J10: a section the server doesn't know shows the server's message. */
    @Test
    public void unknownSectionShowsTheServerError() throws Exception {
        logIn("Nour");
        View root = openSection(new Gson().fromJson("{\"id\":\"99\",\"title\":\"Gone\",\"style\":\"list\"}", APIHomeSection.class));
        assertTrue(TestHost.waitFor(() -> texts(root.findViewById(R.id.error_view)).contains("This section doesn't exist.")));
    }

    /** Registers a user on the server through the app's API, then logs in through the app's repository. */
    private void logIn(String name) throws Exception {
        // nanoTime makes each email unique, so a later registration does not collide with an
        // earlier account.
        String email = name + System.nanoTime() + "@mail.test";
        assertTrue(api.performRegistration(new APIRegisterBodyRequest(name, email, "secret123")).execute().isSuccessful());
        LiveData<? extends Resource<?>> result = MembershipRepository.getInstance(new RetrofitAPIService(api),
                UserSharedPreferenceHelper.getInstance(app), UserInfoManager.getInstance(app)).performLogin(app, email, "secret123");
        // An empty observer that is never removed keeps the LiveData observed without a lifecycle
        // owner while its value is polled below.
        result.observeForever(r -> { });
        assertTrue(TestHost.waitFor(() -> result.getValue().status == Resource.Status.SUCCESS));
    }

    private static View openHome() {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Waits until the feed shows a known section before the queue of started intents is
        // emptied.
        assertTrue(TestHost.waitFor(() -> texts(root).contains("Start here")));
        // Emptying the queue leaves only intents started by later taps for startedSession and
        // nextStarted.
        while (TestHost.nextStarted() != null) {
            // the first open also starts the onboarding
        }
        return root;
    }

    /** The title of the first chip in the feelings row, or null before it is shown. */
    private static View chipTitle(View root) {
        View row = root.findViewById(R.id.feelingsListView);
        // Either lookup can still be null while the screen is loading, which yields null rather
        // than an exception.
        RecyclerView feelings = row == null ? null : row.findViewById(R.id.recycler_view_list);
        return feelings == null || feelings.getChildCount() == 0 ? null : feelings.getChildAt(0).findViewById(R.id.item_title);
    }

    private static View openSection(APIHomeSection section) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionDetailsActivity.class)
                .putExtra(SectionDetailsActivity.HOME_SECTION_INTENT_KEY, new HomeSectionModel(section));
        Activity activity = TestHost.launch(intent);
        return activity.getWindow().getDecorView();
    }

    private List<String> selectedFeelings() {
        List<String> ids = new ArrayList<>();
        try {
            for (APIFeelingItem item : api.fetchHomeFeelingsList().execute().body().getItems()) {
                // A feeling counts as picked when the server marks it with selected 1.
                if (item.getSelected() == 1) {
                    ids.add(item.getId());
                }
            }
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown as an AssertionError so this helper can be
            // called inside waitFor's lambda.
            throw new AssertionError(e);
        }
        return ids;
    }

    private static List<String> lockedTitles(View root) {
        // Only the rows currently attached to the RecyclerView are checked.
        RecyclerView list = root.findViewById(R.id.recycler_view_data_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // isShown is true only when the lock and all its ancestors are visible.
            if (row.findViewById(R.id.btn_lock_container).isShown()) {
                titles.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
            }
        }
        return titles;
    }

    private static String startedSession() {
        Intent intent = TestHost.nextStarted();
        // Takes the next started intent, asserts it targets the player, and returns the id of the
        // session in its player_session extra.
        assertEquals(SessionPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return ((SessionModel) intent.getSerializableExtra("player_session")).getId();
    }
}
