/*
 * Robolectric tests of the More panel, the profile screen with its name, password, picture and
 * logout flows, and the rate-the-app prompt. They run on a very tall screen qualifier so that more
 * of each list's rows are laid out as children, since row searches among those children. Users are
 * registered through MembershipRepository, which stores the session. Screens are reached by
 * launching MainActivity and tapping More rows. Results are checked in the UserInfoManager cache,
 * the local DatabaseService, the intents that activities start, and the "rate_app_pref"
 * preferences, whose stored times passDays moves back.
 */
package com.rensalor.main;

import static com.rensalor.main.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rensalor.main.helpers.RateAppManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.data.APIMembership;
import com.rensalor.main.models.data.APISession;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.services.database.DatabaseService;
import com.rensalor.main.services.database.SessionsDataModel;
import com.rensalor.main.views.activities.ChangeNameActivity;
import com.rensalor.main.views.activities.ChangePasswordActivity;
import com.rensalor.main.views.activities.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rensalor.main.views.activities.OurStoryActivity;
import com.rensalor.main.views.activities.PrivacyActivity;
import com.rensalor.main.views.activities.ProfileActivity;
import com.rensalor.main.views.activities.WelcomeActivity;
import com.rensalor.main.views.custom_views.PermissionDialog;
import com.rensalor.main.views.custom_views.RateAppDialog;
import com.rensalor.main.views.custom_views.membership.MembershipFormFieldView;

import org.junit.Before;
import org.junit.Test;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Jobs J19 (More panel), J21 (profile) and J27 (rate the app). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProfileJobsTest {

    /**
     * Application of the Robolectric environment, shared by every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.start();
    }

    @Test
    public void morePanel() throws Exception {
        register("More User");
        RecyclerView more = openMore();

        // The switch shows the server's status (on for a new user); a touch saves "off" there.
        Switch toggle = row(more, R.string.more_item_notification_title).findViewById(R.id.mswitch);
        // waitFor is needed because the switch's state arrives from the server asynchronously.
        assertTrue(waitFor(toggle::isChecked));
        // The pressed state is set first so that the click is taken as a touch rather than as a
        // programmatic change.
        toggle.setPressed(true);
        toggle.performClick();
        // Gives the save request time to finish.
        TestHost.run(1000);
        // The local setting is forced back to on, so the reloaded switch can show off only if that
        // value comes from the server.
        UserSharedPreferenceHelper.getInstance(app).saveNotificationSettings(true);
        // openMore launches a new MainActivity, so this is a freshly loaded switch.
        Switch reloaded = row(openMore(), R.string.more_item_notification_title).findViewById(R.id.mswitch);
        assertTrue(waitFor(() -> !reloaded.isChecked()));

        row(more, R.string.more_item_support_title).performClick();
        Intent mail = TestHost.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mail body must mention the platform, so the support mail carries device information.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android"));

        // Privacy and Terms both open PrivacyActivity; only the text shown tells them apart.
        row(more, R.string.more_item_privacy_title).performClick();
        assertTrue(shown(TestHost.follow(PrivacyActivity.class)).contains("Privacy Policy"));
        row(more, R.string.more_item_terms_title).performClick();
        assertTrue(shown(TestHost.follow(PrivacyActivity.class)).contains("Terms"));
        row(more, R.string.more_item_ourstory_title).performClick();
        assertNotNull(TestHost.follow(OurStoryActivity.class));
        // Opening Our Story must be the last analytics event logged.
        assertEquals("open_our_story", lastEvent());
    }

    @Test
    public void morePanelAnonymous() throws Exception {
        // No user is registered here, so the panel offers its anonymous rows.
        RecyclerView more = openMore();
        row(more, R.string.more_item_login_title).performClick();
        assertEquals(WelcomeActivity.WelcomeActivitySource.anonymousLogin,
                TestHost.follow(WelcomeActivity.class).getIntent().getSerializableExtra(WelcomeActivity.WELCOME_ACTIVITY_SOURCE_INTENT_KEY));

        row(more, R.string.more_item_download_library_title).performClick();
        // For an anonymous user, the download-library row shows a PermissionDialog whose right
        // button leads to the welcome screen.
        PermissionDialog login = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.rightActionButton.performClick();
        assertNotNull(TestHost.follow(WelcomeActivity.class));
    }

    @Test
    public void profile() throws Exception {
        String email = register("Profile User");
        // As after a restart: nothing cached, the screen asks v2/auth/info.
        UserInfoManager.getInstance(app).setApiUserInfo(null);
        ProfileActivity profile = openProfile();
        TextView name = profile.findViewById(R.id.text_name);
        // The name is loaded from the server asynchronously, hence the wait.
        assertTrue(waitFor(() -> "Profile User".contentEquals(name.getText())));
        assertEquals(email, ((TextView) profile.findViewById(R.id.text_email)).getText().toString());
        assertTrue(profile.findViewById(R.id.text_account_type_normal).isShown());

        row(profile.findViewById(R.id.recycler_view_data_list), R.string.profile_item_change_name).performClick();
        ChangeNameActivity changeName = TestHost.follow(ChangeNameActivity.class);
        ((MembershipFormFieldView) changeName.findViewById(R.id.name_field)).setFieldData("New Name");
        changeName.findViewById(R.id.sendButton).performClick();
        // The name screen finishes only after the change succeeds.
        assertTrue(waitFor(changeName::isFinishing));
        // The cache is cleared again, so the new name must come from the server and not from the
        // cached profile.
        UserInfoManager.getInstance(app).setApiUserInfo(null);
        TextView renamed = openProfile().findViewById(R.id.text_name);
        assertTrue(waitFor(() -> "New Name".contentEquals(renamed.getText())));
    }

    @Test
    public void changePassword() throws Exception {
        String email = register("Password User");
        row(openProfile().findViewById(R.id.recycler_view_data_list), R.string.profile_item_change_password).performClick();
        ChangePasswordActivity password = TestHost.follow(ChangePasswordActivity.class);
        // A wrong old password must show a non-empty error and keep the screen open.
        changePassword(password, "wrong-one", "newpass1");
        TextView error = password.findViewById(R.id.error_textView);
        assertTrue(waitFor(() -> error.isShown() && error.getText().length() > 0));
        assertFalse(password.isFinishing());
        changePassword(password, "secret1", "newpass1");
        assertTrue(waitFor(password::isFinishing));
        // Logging in with the new password through the repository proves the server accepted the
        // change.
        assertEquals(Resource.Status.SUCCESS, login(email, "newpass1").status);
    }

    @Test
    public void profilePremiumLabel() throws Exception {
        register("Premium User");
        RecyclerView more = openMore();
        // An empty premium object is enough for the premium label. It is set after the More panel
        // opens but before the profile screen reads it.
        APIUserInfo premium = new Gson().fromJson("{\"name\":\"Premium User\",\"premium\":{}}", APIUserInfo.class);
        UserInfoManager.getInstance(app).setApiUserInfo(premium);
        row(more, R.string.more_item_profile_title).performClick();
        ProfileActivity profile = TestHost.follow(ProfileActivity.class);
        assertTrue(profile.findViewById(R.id.text_account_type_premium).isShown());
        assertFalse(TestHost.texts(profile.findViewById(R.id.recycler_view_data_list))
                .contains(app.getString(R.string.profile_item_upgrade_to_premium)));
    }

    @Test
    public void profilePicture() throws Exception {
        register("Picture User");
        // The permissions are granted up front so that no permission request interrupts the flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Gallery under the authority used in the picked Uri below, so the app's query
        // of that Uri reaches it.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        // The device's part: its public picture folder lies in its external storage (Robolectric
        // puts them apart), which FileProvider reads again.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // sCache is a static map inside FileProvider. Clearing it by reflection drops the roots
        // built before the storage directory was changed.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ProfileActivity profile = openProfile();
        RecyclerView rows = profile.findViewById(R.id.recycler_view_data_list);

        // From the gallery: a pick the gallery has no path for changes nothing; a picked picture is
        // uploaded and the profile then shows the server's URL.
        for (String path : new String[]{null, picture(new File(app.getCacheDir(), "picked.png"))}) {
            Gallery.path = path;
            row(rows, R.string.profile_item_change_profile).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.photoGalleryButton).performClick();
            // Takes the intent the dialog started for a result, so the result can be answered by
            // hand.
            Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/1")));
        }
        // Only the second pick set an image; its URL is kept to compare with the camera's upload.
        String first = uploadedImage();

        // From the camera: it writes the picture where the app asked, while the system recreates the
        // profile screen.
        row(rows, R.string.profile_item_change_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app's output Uri names the file; the test writes a PNG with that name in the folder
        // it expects the Uri to point to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "new_life_photos/" + output.getLastPathSegment()));
        // Saving the state and building a new activity with it checks that the capture target
        // survives recreation; the result goes to the new instance.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(profile, state);
        ProfileActivity recreated = Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).setup(state).get();
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera upload must replace the gallery's URL with a different one.
        assertTrue(waitFor(() -> !first.equals(UserInfoManager.getInstance(app).getApiUserInfo().getImage())));
        uploadedImage();

        row(rows, R.string.profile_item_change_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deletePhotoButton).performClick();
        // After deletion the cached image is null. Clearing the cache and reopening then checks
        // that the server also holds no image.
        assertTrue(waitFor(() -> UserInfoManager.getInstance(app).getApiUserInfo().getImage() == null));
        UserInfoManager.getInstance(app).setApiUserInfo(null);
        openProfile();
        assertTrue(waitFor(() -> UserInfoManager.getInstance(app).getApiUserInfo() != null));
        assertNull(UserInfoManager.getInstance(app).getApiUserInfo().getImage());
    }

    @Test
    public void logout() throws Exception {
        register("Logout User");
        String userId = UserSharedPreferenceHelper.getInstance(app).getUserId();
        SessionModel session = new SessionModel(new Gson().fromJson("{\"id\":\"s1\",\"title\":\"Kept\"}", APISession.class));
        // An offline session stored for this user, which logout must remove.
        new DatabaseService(app).saveSessionItem(new SessionsDataModel(session, userId, "", "", ""));
        ProfileActivity profile = openProfile();
        row(profile.findViewById(R.id.recycler_view_data_list), R.string.profile_item_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutActionButton).performClick();

        Intent welcome = TestHost.follow(WelcomeActivity.class).getIntent();
        // CLEAR_TASK must be set, so no earlier screen is left behind the welcome screen.
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserSharedPreferenceHelper.getInstance(app).isUserLogged());
        assertNull(UserInfoManager.getInstance(app).getApiUserInfo());
        assertTrue(new DatabaseService(app).getAllOfflineSessionsItemsForUser(userId).isEmpty());
    }

    @Test
    public void rateApp() throws Exception {
        // rateAppRules shows that without the Play Store no launch is counted, so the store is
        // installed first.
        installPlayStore();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Main asks from the 5th launch once 3 days have passed since the first.
        for (int launch = 1; launch <= 5; launch++) {
            TestHost.launch(new Intent(app, MainActivity.class));
        }
        // instanceof is also false when no dialog exists, so this holds whether or not another
        // dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateAppDialog);
        // Moves the first-launch time back three days; the sixth launch then meets both
        // conditions.
        passDays("PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH", 3);
        MainActivity main = (MainActivity) TestHost.launch(new Intent(app, MainActivity.class));
        RateAppDialog dialog = (RateAppDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Drops the intents that Main started, so the next one read is the store's.
        skipStarted();
        dialog.rateButton.performClick();
        assertFalse(dialog.isShowing());
        Intent store = TestHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rensalor.main", store.getDataString());

        // Shown again directly; closing it must start nothing.
        main.showRateDialog();
        RateAppDialog again = (RateAppDialog) ShadowDialog.getLatestDialog();
        again.closeButton.performClick();
        assertFalse(again.isShowing());
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void rateAppRules() {
        // A one-element array lets the lambda count prompts, since captured locals must be
        // effectively final.
        int[] prompts = {0};
        RateAppManager manager = new RateAppManager(app, () -> prompts[0]++);
        // As traced below, the first prompt comes on the first counted run, and each later one
        // needs 2 runs and 1 day since the last prompt.
        manager.setPromptMinimums(1, 0, 2, 1);
        // Without the Play Store nothing is counted.
        manager.run();
        assertEquals(0, prompts[0]);
        installPlayStore();
        manager.run();
        assertEquals(1, prompts[0]);
        // The next prompt needs both 2 launches and 1 day since the last one.
        manager.run();
        manager.run();
        assertEquals(1, prompts[0]);
        passDays("PREF_TIME_OF_LAST_PROMPT", 1);
        manager.run();
        assertEquals(2, prompts[0]);
    }

    /** Moves a time RateAppManager keeps back by the given days, as if they had passed. */
    private void passDays(String key, int days) {
        SharedPreferences times = app.getSharedPreferences("rate_app_pref", 0);
        // One day is 86400000 ms; three days move the time back by 259200000 ms. The L suffix
        // keeps the product in long. A missing key starts from 0, and commit writes synchronously,
        // so the manager reads the new value.
        times.edit().putLong(key, times.getLong(key, 0) - days * 86400000L).commit();
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        // Package name of the Play Store; installPackage makes the shadow package manager report
        // it as installed.
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    //--------------------------------------------------------------------------------------------

    private String uploadedImage() {
        // The upload is asynchronous, so the test waits for a URL. The URL also serves as the
        // assertion message when it lacks the uploads path.
        assertTrue(waitFor(() -> UserInfoManager.getInstance(app).getApiUserInfo().getImage() != null));
        String url = UserInfoManager.getInstance(app).getApiUserInfo().getImage();
        assertTrue(url, url.contains("/media/uploads/"));
        return url;
    }

    private static String picture(File file) throws Exception {
        // Parent folders are created first, because the camera's folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4×4 PNG is enough to be decoded and uploaded.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The gallery app's part: answers the picked picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it while Robolectric owns the provider instance. When it is
         * null the cursor is empty, like a gallery with no path.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The path fills the first column of whatever projection the app requested, and at
            // most one row is returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void changePassword(ChangePasswordActivity screen, String old, String updated) {
        ((MembershipFormFieldView) screen.findViewById(R.id.old_password_field)).setFieldData(old);
        ((MembershipFormFieldView) screen.findViewById(R.id.new_password_field)).setFieldData(updated);
        // Both fields are filled before submitting, for either the wrong or the right old
        // password.
        screen.findViewById(R.id.sendButton).performClick();
    }

    private static void skipStarted() {
        // Empties the queue of started intents.
        while (TestHost.nextStarted() != null) {
            // the activities Main started on its own
        }
    }

    private static String shown(Activity screen) {
        // Waits a second for the content, then joins every text into one string for contains
        // checks.
        TestHost.run(1000);
        return TestHost.texts(screen.getWindow().getDecorView()).toString();
    }

    private ProfileActivity openProfile() throws Exception {
        row(openMore(), R.string.more_item_profile_title).performClick();
        return TestHost.follow(ProfileActivity.class);
    }

    private RecyclerView openMore() throws Exception {
        // Each call starts a new MainActivity, so every list is freshly loaded.
        MainActivity main = (MainActivity) TestHost.launch(new Intent(app, MainActivity.class));
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_more_container) != null));
        main.findViewById(R.id.btn_more_container).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.recycler_view_data_list) != null));
        RecyclerView list = main.findViewById(R.id.recycler_view_data_list);
        // More than five laid-out rows shows the panel's items have been bound.
        assertTrue(waitFor(() -> list.getChildCount() > 5));
        return list;
    }

    /** The row of a list whose title is the given string. */
    private static View row(RecyclerView list, int title) {
        // The result is ignored: if the list stays empty, the loop finds nothing and the error
        // lists the texts it did see.
        waitFor(() -> list.getChildCount() > 0);
        String text = list.getContext().getString(title);
        // Only rows laid out as children are searched, which is why the tall screen matters.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestHost.texts(list));
    }

    /** Registers a new user through the app's repository (in WelcomeActivity's argument order), which stores the session. */
    private String register(String name) {
        // nanoTime keeps each email unique across tests.
        String email = "u" + System.nanoTime() + "@example.com";
        LiveData<Resource<APIMembership>> result = membership().performRegistration(app, name, email, "secret1");
        // register fails unless the repository reports SUCCESS within the wait.
        assertTrue(waitFor(() -> result.getValue().status == Resource.Status.SUCCESS));
        return email;
    }

    private MembershipRepository membership() {
        // Builds a new service on each call and asks the repository for its instance with the
        // app's helpers.
        RetrofitAPIService api = new RetrofitAPIService(RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app));
        return MembershipRepository.getInstance(api, UserSharedPreferenceHelper.getInstance(app), UserInfoManager.getInstance(app));
    }

    private Resource<APIMembership> login(String email, String password) {
        LiveData<Resource<APIMembership>> result = membership().performLogin(app, email, password);
        // Waits only until loading ends and returns the result whatever its status, so callers
        // assert on it.
        waitFor(() -> result.getValue().status != Resource.Status.LOADING);
        return result.getValue();
    }

    private String lastEvent() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // Takes the newest event; an empty list makes get throw.
        return events.get(events.size() - 1).first;
    }
}
