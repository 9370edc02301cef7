/*
 * Robolectric tests that drive the app's screens against the test server, reusing PlayerJobsTest's
 * helpers for the shared application, login, session lookup and opening the player. They check
 * three places a download lives: the local offline repository, the files on disk compared byte for
 * byte with the media under stubs/media, and the server's list of the user's downloads. setUp and
 * tearDown pair PlayerJobsTest.host and unhost around every test.
 */
package com.rensalor.main;

import static com.rensalor.main.PlayerJobsTest.app;
import static com.rensalor.main.PlayerJobsTest.openPlayer;
import static com.rensalor.main.PlayerJobsTest.session;
import static com.rensalor.main.PlayerJobsTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.OfflineSessionsRepository;
import com.rensalor.main.services.database.SessionsDataModel;
import com.rensalor.main.views.activities.DownloadsLibraryActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.main.views.activities.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Job J14: download a session, the downloads library, play offline, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobsTest.RealTimeAudioTrack.class)
public class DownloadsJobsTest {

    @Before
    public void setUp() {
        PlayerJobsTest.host();
        // Granted on the application's shadow before any test step, so every test runs with
        // write-storage access already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        PlayerJobsTest.unhost();
    }

    @Test
    public void downloadThenLibraryPlaysOfflineAndDeletes() throws Exception {
        // A logged-in user is needed; the last test shows that an anonymous tap on download opens
        // a log-in prompt instead.
        PlayerJobsTest.login();
        SessionModel session = session("101");
        SessionPlayerActivity player = openPlayer(session);
        player.findViewById(R.id.btn_download_container).performClick();
        // Checked right after the click, before the download finishes; waitFor then polls until
        // the download button is hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_progress_loading).getVisibility());
        assertTrue(TestHost.waitFor(() -> player.findViewById(R.id.btn_download_container).getVisibility() == View.GONE));
        assertEquals(app.getString(R.string.session_downloaded_successfully_message), ShadowToast.getTextOfLatestToast());
        SessionsDataModel row = offline().findLocalOfflineSession("101");
        // Each stored file must equal its source media byte for byte: audio, image and thumbnail.
        assertSameFile("short.wav", row.getAudioFilePath());
        assertSameFile("session.png", row.getImageFilePath());
        assertSameFile("thumb.png", row.getThumbnailFilePath());
        assertEquals(1, serverDownloads());
        player.findViewById(R.id.btn_playPause_container).performClick();
        player.findViewById(R.id.btn_dismiss_container).performClick();

        DownloadsLibraryActivity library = Robolectric.buildActivity(DownloadsLibraryActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recycler_view_data_list);
        // The library fills asynchronously, so the row count is polled; only session 101 has been
        // downloaded.
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 1));
        View item = list.getChildAt(0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.btn_remove_container).getVisibility());
        item.performClick();
        SessionPlayerActivity offline = TestHost.follow(SessionPlayerActivity.class);
        // AudioSessionManager is reached through getInstance, so its exoPlayer is the one the
        // offline player drives.
        AudioSessionManager manager = AudioSessionManager.getInstance(app, app);
        assertTrue(TestHost.waitFor(() -> offline.findViewById(R.id.image_playPause_icon).getVisibility() == View.VISIBLE));
        // The current media item's URI equals the stored file path, so playback reads the local
        // file rather than the server URL.
        assertEquals(row.getAudioFilePath(), manager.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        offline.findViewById(R.id.btn_playPause_container).performClick();
        offline.findViewById(R.id.btn_dismiss_container).performClick();

        item.findViewById(R.id.btn_remove_container).performClick();
        // Removing asks for confirmation first; the latest shown dialog holds the delete button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_delete).performClick();
        // Deleting must clear all of it: the list row, the local row, the server entry, and the
        // audio and thumbnail files.
        assertTrue(TestHost.waitFor(() -> list.getChildCount() == 0));
        assertNull(offline().findLocalOfflineSession("101"));
        assertEquals(0, serverDownloads());
        assertTrue(!new File(row.getAudioFilePath()).exists() && !new File(row.getThumbnailFilePath()).exists());

        // A media URL with a query keeps the media's extension in the saved file's name.
        openPlayer(new Gson().fromJson(new Gson().toJson(session("103")).replace(".wav\"", ".wav?v=2\""), SessionModel.class))
                .findViewById(R.id.btn_download_container).performClick();
        assertTrue(TestHost.waitFor(() -> offline().findLocalOfflineSession("103") != null));
        // A URL ending in .wav?v=2 must give a saved name ending in _103.wav, with the query left
        // out.
        assertTrue(offline().findLocalOfflineSession("103").getAudioFilePath().endsWith("_103.wav"));
    }

    @Test
    public void libraryPagesByTwentyAndFallsBackToTheDevice() throws Exception {
        PlayerJobsTest.login();
        AtomicInteger added = new AtomicInteger();
        // Ids 2501 to 2521 inclusive make 21 server downloads, one more than a page of 20.
        for (int id = 2501; id <= 2521; id++) {
            PlayerJobsTest.api().addSessionToDownload(String.valueOf(id), (response, error) -> added.incrementAndGet());
        }
        assertTrue(TestHost.waitFor(() -> added.get() == 21));
        DownloadsLibraryActivity library = Robolectric.buildActivity(DownloadsLibraryActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recycler_view_data_list);
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getItemCount() == 20));
        // Reaching position 19, the last of the first page, loads the second page, which holds the
        // one remaining session.
        list.scrollToPosition(19);
        assertTrue(TestHost.waitFor(() -> list.getAdapter().getItemCount() == 21));

        SessionModel session = session("2501");
        SessionPlayerActivity player = openPlayer(session);
        player.findViewById(R.id.btn_download_container).performClick();
        assertTrue(TestHost.waitFor(() -> offline().findLocalOfflineSession("2501") != null));
        String userId = UserSharedPreferenceHelper.getInstance(app).getUserId();
        // Replacing the stored session with "expired" while keeping the user id makes the next
        // library come from the device, where only 2501, downloaded just above, is stored.
        UserSharedPreferenceHelper.getInstance(app).saveUserSession("expired", userId);
        DownloadsLibraryActivity offlineLibrary = Robolectric.buildActivity(DownloadsLibraryActivity.class).setup().get();
        RecyclerView offlineList = offlineLibrary.findViewById(R.id.recycler_view_data_list);
        assertTrue(TestHost.waitFor(() -> offlineList.getAdapter().getItemCount() == 1));
    }

    @Test
    public void anonymousUserIsAskedToLogInInsteadOfDownloading() throws Exception {
        SessionPlayerActivity player = openPlayer(session("101"));
        player.findViewById(R.id.btn_download_container).performClick();
        // The right-hand action of the prompt shown instead of a download; for the anonymous type
        // PermissionDialog labels it as log in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_action).performClick();
        assertNotNull(started(WelcomeActivity.class));
        assertNull(offline().findLocalOfflineSession("101"));
    }

    private static OfflineSessionsRepository offline() {
        return OfflineSessionsRepository.getInstance(app, PlayerJobsTest.api());
    }

    /** How many sessions the server lists as the user's downloads. */
    private static int serverDownloads() {
        // A one-slot array lets the lambda write the result; -1 marks no answer yet, so a server
        // count of zero still ends the wait.
        int[] count = {-1};
        // Only page 1 with 20 per page is read, so more than 20 downloads would still count as 20.
        PlayerJobsTest.api().fetchDownloadsList(1, 20, (list, error) -> count[0] = list.getSessions().size());
        assertTrue(TestHost.waitFor(() -> count[0] >= 0));
        return count[0];
    }

    private static void assertSameFile(String media, String path) throws Exception {
        // The source media is read from stubs/media relative to the test's working directory and
        // compared with the saved file's full contents.
        assertArrayEquals(Files.readAllBytes(new File("stubs/media", media).toPath()), Files.readAllBytes(new File(path).toPath()));
    }
}
