/*
 * Drives the session player and the home screen's audio under Robolectric: playing, pausing and
 * skipping a session, the mini player bar, the premium limit, the playback notification,
 * favourites, rating, sharing, ambient sounds and background music. host and unhost set up and
 * undo the host state around every test. Users and sessions come from the test server through the
 * app's own repositories (login, session), and openPlayer launches the player with a session the
 * way the lists do. RealTimeAudioTrack replaces Robolectric's audio track so ExoPlayer's position
 * follows the clock, which the timed checks on positions and labels rely on.
 */
package com.rensalor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.BackgroundAudioManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserSharedPreferenceHelper;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIPremium;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.MembershipRepository;
import com.rensalor.main.repositories.SessionRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;
import com.rensalor.main.services.audio.AudioPlayerService;
import com.rensalor.main.views.activities.MainActivity;
import com.rensalor.main.views.activities.PremiumActivity;
import com.rensalor.main.views.activities.RateSessionActivity;
import com.rensalor.main.views.activities.SessionPlayerActivity;
import com.rensalor.main.views.activities.ShareSessionActivity;
import com.rensalor.main.views.custom_views.home.SoundsEffectsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs J12, J13, J15–J18: the player, favourites, rating, sharing, sounds and music, UI sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerJobsTest.RealTimeAudioTrack.class)
public class PlayerJobsTest {

    /**
     * The device's audio output, as the host's part: what ExoPlayer writes plays at the pace of the
     * clock while the track plays (Robolectric's own track counts every written frame as played).
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        /**
         * The real track behind this shadow; used for its sample rate and for the real pause.
         */
        @RealObject private AudioTrack track;
        /**
         * Milliseconds played in earlier play stretches, summed at each pause.
         */
        private long playedMs;
        /**
         * Clock time of the last play, or -1 while paused or before the first play.
         */
        private long since = -1;

        private long played() {
            // Example: 300 ms played earlier and playing again for 200 ms gives 500; while paused
            // the result is just playedMs.
            return playedMs + (since < 0 ? 0 : SystemClock.uptimeMillis() - since);
        }

        @Implementation
        @Override
        protected void play() {
            super.play();
            // The play stretch starts now; played() counts from this clock time.
            since = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            // The running stretch is folded into playedMs before since is cleared, so paused time
            // is never counted.
            playedMs = played();
            since = -1;
            // Runs AudioTrack's own pause code directly rather than ShadowAudioTrack's.
            Shadow.directlyOn(track, AudioTrack.class, "pause");
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // The frames the shadow counts as written are capped at what the clock allows: at
            // 44100 Hz after 500 ms of play the head is at most 22050. The product is computed as
            // long and only the smaller value is cast to int.
            return (int) Math.min(super.getPlaybackHeadPosition(), played() * track.getSampleRate() / 1000);
        }
    }

    /**
     * Static so the static helpers can reach it; set by each host() call.
     */
    static Application app;
    /**
     * The audio service built by startServices; null before any start, or after it stopped itself
     * and was destroyed.
     */
    private AudioPlayerService service;
    private ServiceController<AudioPlayerService> serviceController;

    @Before
    public void setUp() {
        host();
    }

    @After
    public void tearDown() {
        unhost();
    }

    /**
     * The host's part: view animations advance only as the screen draws, which it doesn't here
     * (else the player's 100 s background zoom runs the clock 100 s ahead at the first idle).
     */
    static void host() {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        ShadowView.setUseRealViewAnimations(true);
    }

    static void unhost() {
        // Undoes host() and clears the media-player listener some tests install.
        ShadowView.setUseRealViewAnimations(false);
        ShadowMediaPlayer.setCreateListener(null);
        // The manager comes from getInstance and carries over between tests, so its session is
        // stopped here.
        AudioSessionManager.getInstance(app, app).stopPlayingAudioSession(false);
    }

    // region J12 play a session

    @Test
    public void playPauseSeekMiniPlayerAndTrackedDuration() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Session 102 is 22 seconds long on the test server, as the first remaining-time label
        // shows.
        SessionModel session = session("102");
        SessionPlayerActivity player = openPlayer(session);
        AudioSessionManager manager = AudioSessionManager.getInstance(app, app);
        TextView remaining = player.findViewById(R.id.duration_text);
        assertEquals("0:22", remaining.getText().toString());
        assertTrue(manager.isAudioSessionIsPlaying());

        // The player plays on open, so this first tap pauses it and shows the play icon.
        player.findViewById(R.id.btn_playPause_container).performClick();
        assertFalse(manager.isAudioSessionIsPlaying());
        assertEquals(R.drawable.play_icon, drawable(player, R.id.image_playPause_icon));
        player.findViewById(R.id.btn_backward_container).performClick();
        player.findViewById(R.id.btn_forward_container).performClick();
        // Both skips are made while paused; after 1100 ms the position is expected between 10 and
        // 11 s, and the label shows 22000 minus it, e.g. 10400 ms leaves 11600, shown as 0:11.
        TestHost.run(1100);
        long position = manager.exoPlayer.getCurrentPosition();
        assertTrue(position >= 10000 && position < 11000);
        assertEquals(label(22000 - position), remaining.getText().toString());

        player.findViewById(R.id.btn_playPause_container).performClick();
        assertTrue(manager.isAudioSessionIsPlaying());
        // Dismissing with audio playing finishes the player and shows the mini player bar on
        // MainActivity with the session's title.
        player.findViewById(R.id.btn_dismiss_container).performClick();
        assertTrue(player.isFinishing());
        View bar = main.findViewById(R.id.playerBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(session.getTitle(), ((TextView) bar.findViewById(R.id.text_name)).getText().toString());
        // Tapping the bar's header reopens the player and hides the bar; dismissing again brings
        // the bar back.
        bar.findViewById(R.id.layout_header).performClick();
        SessionPlayerActivity resumed = TestHost.follow(SessionPlayerActivity.class);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(session.getTitle(), ((TextView) resumed.findViewById(R.id.text_name)).getText().toString());
        resumed.findViewById(R.id.btn_dismiss_container).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Paused from the bar, then 1100 ms for the labels to refresh: stopped at 6300 ms, the bar
        // shows 0:06 and -0:15.
        bar.findViewById(R.id.btn_playPause_container).performClick();
        assertFalse(manager.isAudioSessionIsPlaying());
        TestHost.run(1100);
        long stoppedAt = manager.exoPlayer.getCurrentPosition();
        assertEquals(label(stoppedAt), ((TextView) bar.findViewById(R.id.text_current_time)).getText().toString());
        assertEquals("-" + label(22000 - stoppedAt), ((TextView) bar.findViewById(R.id.text_remaining_time)).getText().toString());

        // Closing the bar ends the session: the bar hides, exoPlayer becomes null, and the server
        // records a new entry for 102 with the duration in seconds, e.g. 6300 ms as 6.3.
        int tracked = tracks().size();
        bar.findViewById(R.id.btn_close_container).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(manager.exoPlayer);
        assertTrue(TestHost.waitFor(() -> tracks().size() > tracked));
        JsonObject track = tracks().get(tracks().size() - 1);
        assertEquals("102", track.get("sessionId").getAsString());
        assertEquals(stoppedAt / 1000.0, track.get("duration").getAsDouble(), 0.001);

        // Opened with no session while nothing plays, back just leaves: there is nothing to rate.
        SessionPlayerActivity empty = (SessionPlayerActivity) TestHost.launch(new Intent(app, SessionPlayerActivity.class));
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void paidSessionStopsAtTwentySecondsForNonPremiumUser() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Session 104 is a paid one: a non-premium user is stopped at 20 s, the player finishes,
        // exoPlayer is cleared and PremiumActivity is requested.
        SessionPlayerActivity player = openPlayer(session("104"));
        seekToTwentySeconds(player);
        assertTrue(player.isFinishing());
        assertNull(AudioSessionManager.getInstance(app, app).exoPlayer);
        assertNotNull(started(PremiumActivity.class));
    }

    @Test
    public void paidSessionPlaysOnForPremiumUser() throws Exception {
        login();
        // With premium data saved the user counts as premium, so the same seek plays on past 20 s.
        UserSharedPreferenceHelper.getInstance(app).savePremiumData(new Gson().fromJson("{\"product_id\":\"test\"}", APIPremium.class));
        SessionPlayerActivity player = openPlayer(session("104"));
        seekToTwentySeconds(player);
        assertFalse(player.isFinishing());
        assertTrue(AudioSessionManager.getInstance(app, app).exoPlayer.getCurrentPosition() >= 20000);
    }

    @Test
    public void secondSessionKeepsNotificationAndControls() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioSessionManager manager = AudioSessionManager.getInstance(app, app);
        SessionPlayerActivity first = openPlayer(session("102"));
        // The app only requests AudioPlayerService; startServices creates and starts it, after
        // which its notification must be the one the service put in the foreground.
        startServices();
        assertTrue(TestHost.waitFor(() -> notification() != null));
        assertEquals(notification(), shadowOf(service).getLastForegroundNotification());
        // The first session is paused from the mini player before the second opens.
        first.findViewById(R.id.btn_dismiss_container).performClick();
        main.findViewById(R.id.playerBar).findViewById(R.id.btn_playPause_container).performClick();
        assertFalse(manager.isAudioSessionIsPlaying());

        SessionModel second = session("104");
        // Opening another session must play it and, once the services get the new request, retitle
        // the same notification.
        openPlayer(second);
        startServices();
        assertTrue(manager.isAudioSessionIsPlaying());
        assertTrue(TestHost.waitFor(() -> second.getTitle().equals(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
        // The pause action is found by ExoPlayer UI's pause description string; sending its
        // PendingIntent must pause playback.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(app.getString(com.google.android.exoplayer2.ui.R.string.exo_controls_pause_description))) {
                action.actionIntent.send();
            }
        }
        assertTrue(TestHost.waitFor(() -> !manager.isAudioSessionIsPlaying()));
    }

    // endregion

    // region J13 favourites

    @Test
    public void favouriteAndUnfavouriteFromThePlayer() throws Exception {
        login();
        SessionPlayerActivity player = openPlayer(session("303"));
        // Session 303 starts as not favourite; each tap flips the icon at once, and the server's
        // copy is polled until it agrees.
        assertEquals(R.drawable.favorite_icon, drawable(player, R.id.image_favorite_icon));
        player.findViewById(R.id.btn_favorite_container).performClick();
        assertEquals(R.drawable.fav_fill, drawable(player, R.id.image_favorite_icon));
        assertTrue(TestHost.waitFor(() -> session("303").isFavorite()));
        player.findViewById(R.id.btn_dismiss_container).performClick();

        // Reopening shows the favourite state read from a freshly fetched session.
        SessionPlayerActivity reopened = openPlayer(session("303"));
        assertEquals(R.drawable.fav_fill, drawable(reopened, R.id.image_favorite_icon));
        reopened.findViewById(R.id.btn_favorite_container).performClick();
        assertEquals(R.drawable.favorite_icon, drawable(reopened, R.id.image_favorite_icon));
        assertTrue(TestHost.waitFor(() -> !session("303").isFavorite()));
    }

    // endregion

    // region J15 rate

    @Test
    public void rateOfferedAfterPlayingIsSentAndRemembered() throws Exception {
        login();
        SessionModel session = session("101");
        Intent offered = null;
        // The rating screen is not assumed to follow a single play: up to 40 rounds of open, pause
        // and dismiss are made, each with 600 ms for the app to request RateSessionActivity.
        for (int i = 0; i < 40 && offered == null; i++) {
            SessionPlayerActivity player = openPlayer(session);
            player.findViewById(R.id.btn_playPause_container).performClick();
            player.findViewById(R.id.btn_dismiss_container).performClick();
            TestHost.run(600);
            offered = started(RateSessionActivity.class);
        }
        // started() only takes the request off the queue, so the offered intent is launched here.
        RateSessionActivity rate = (RateSessionActivity) TestHost.launch(offered);
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.rate_btn).performClick();
        assertTrue(TestHost.waitFor(rate::isFinishing));
        TestHost.start();
        // canRateSession is asked thirty times because the next test needs up to sixty calls for
        // one true; a rated session must answer false on every call.
        for (int i = 0; i < 30; i++) {
            assertFalse(DeviceSharedPreferenceHelper.getInstance(app).canRateSession("101"));
        }
    }

    @Test
    public void refusedRatingIsNotRemembered() throws Exception {
        SessionModel session = session("103");
        RateSessionActivity rate = (RateSessionActivity) TestHost.launch(
                new Intent(app, RateSessionActivity.class).putExtra("session_to_share", session));
        // Sending with no stars chosen is refused and the screen stays open.
        rate.findViewById(R.id.rate_btn).performClick();
        assertFalse(rate.isFinishing());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        rate.findViewById(R.id.rate_btn).performClick();
        assertTrue(TestHost.waitFor(rate::isFinishing));
        // No user is logged in here; the rating still closes the screen, yet the session must
        // remain offerable: up to 60 calls until one returns true.
        boolean offered = false;
        for (int i = 0; i < 60 && !offered; i++) {
            offered = DeviceSharedPreferenceHelper.getInstance(app).canRateSession("103");
        }
        assertTrue(offered);
    }

    // endregion

    // region J16 share

    @Test
    public void shareComposesTheCardImageForInstagramAndSharesTheLink() throws Exception {
        // Saving the card image needs storage permission, granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SessionModel session = session("101");
        SessionPlayerActivity player = openPlayer(session);
        player.findViewById(R.id.btn_share_container).performClick();
        ShareSessionActivity share = TestHost.follow(ShareSessionActivity.class);

        // The Instagram button composes the card and, within 1100 ms, requests a chooser.
        share.findViewById(R.id.btn_instagram_container).performClick();
        TestHost.run(1100);
        Intent chooser = started(null);
        // The chooser wraps a post to Instagram carrying the image as EXTRA_STREAM; its first
        // initial intent is the story share with the same image as data and the session's share
        // URL as content_url.
        Intent post = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = post.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.instagram.android", post.getPackage());
        Intent story = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals(image, story.getData());
        assertEquals(session.getShareUrl(), story.getStringExtra("content_url"));
        // The card is written to the cache directory as session_combined_ plus the session id;
        // decoding it to a positive width shows a real image was saved.
        File card = new File(app.getCacheDir(), "session_combined_101.png");
        assertEquals(card.getName(), image.getLastPathSegment());
        assertTrue(BitmapFactory.decodeFile(card.getPath()).getWidth() > 0);

        // More shares text holding the title, a blank line, then the share URL.
        share.findViewById(R.id.btn_more_container).performClick();
        Intent text = started(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(session.getTitle() + "\n\n" + session.getShareUrl()));
    }

    // endregion

    // region J17 sounds and music, J18 UI sounds

    @Test
    public void mixSoundsSetVolumeToggleMusicAndPauseWithTheApp() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer in creation order, so the players made by
        // tapping rows can be picked by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackgroundAudioManager audio = BackgroundAudioManager.getInstance(app);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragmentContainer).getView();
        SoundsEffectsView panel = home.findViewById(R.id.soundsEffectsView);
        // Background music plays when the home screen opens; its button toggles it off and then on
        // again.
        assertTrue(audio.isMainBackgroundAudioPlaying());
        home.findViewById(R.id.btn_bg_music_container).performClick();
        assertFalse(audio.isMainBackgroundAudioPlaying());
        home.findViewById(R.id.btn_bg_music_container).performClick();
        assertTrue(audio.isMainBackgroundAudioPlaying());

        ((View) home.findViewById(R.id.btn_sound_container)).performClick();
        // Opening the sound panel plays the effect_sound1 UI sound through SoundsManager's pool.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.effect_sound1));
        ViewGroup rows = panel.findViewById(R.id.itemsContainer);
        int before = players.size();
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        rows.getChildAt(1).findViewById(R.id.container).performClick();
        // Rows 0 and 1 each created one player, in tap order: water, then fire; both must play and
        // fire must loop.
        MediaPlayer water = players.get(before);
        MediaPlayer fire = players.get(before + 1);
        assertTrue(water.isPlaying() && fire.isPlaying() && fire.isLooping());
        ((SeekBar) panel.findViewById(R.id.volumeBar)).setProgress(100);
        // Volume 100 is expected to give 1 - log(25)/log(100), about 0.301, on the player's left
        // channel.
        assertEquals(1 - (float) (Math.log(25) / Math.log(100)), shadowOf(fire).getLeftVolume(), 0.0001);
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        // Tapping a playing row again releases its player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(water).getState());
        panel.findViewById(R.id.btn_bg_music_container).performClick();
        assertFalse(audio.isMainBackgroundAudioPlaying());

        // Hiding the app pauses the sounds; a new MainActivity resumes them, but not the music,
        // which was switched off before.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(fire.isPlaying());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(fire.isPlaying());
        assertFalse(audio.isMainBackgroundAudioPlaying());
    }

    @Test
    public void soundsStopWhenASessionEndsInTheBackground() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SessionPlayerActivity player = openPlayer(session("101"));
        player.findViewById(R.id.btn_sound_container).performClick();
        ViewGroup rows = player.findViewById(R.id.itemsContainer);
        rows.getChildAt(2).findViewById(R.id.container).performClick();
        // Row 2's player is the last one created. Right after the app is hidden it keeps playing
        // while the session plays; once the session ends in the background the sound stops and the
        // player shows the play icon.
        MediaPlayer rain = players.get(players.size() - 1);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(rain.isPlaying());
        assertTrue(TestHost.waitFor(() -> !rain.isPlaying()));
        assertEquals(R.drawable.play_icon, drawable(player, R.id.image_playPause_icon));
    }

    // endregion

    private void seekToTwentySeconds(SessionPlayerActivity player) {
        // Toggles play/pause, then skips forward twice; after 1100 ms the tests expect the 20 s
        // mark to have been reached.
        player.findViewById(R.id.btn_playPause_container).performClick();
        player.findViewById(R.id.btn_forward_container).performClick();
        player.findViewById(R.id.btn_forward_container).performClick();
        TestHost.run(1100);
    }

    // endregion

    // region helpers

    /** Starts the services the app asked for, as Android does: a stopped one is created anew. */
    private void startServices() {
        Intent intent;
        // Drains every service start the app requested. A service that stopped itself is destroyed
        // and built anew from the new intent; otherwise the live one receives the intent through
        // startCommand with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service != null && shadowOf(service).isStoppedBySelf()) {
                serviceController.destroy();
                service = null;
            }
            if (service == null) {
                serviceController = Robolectric.buildService(AudioPlayerService.class, intent).create();
                service = serviceController.get();
            }
            serviceController.withIntent(intent).startCommand(0, 1);
        }
    }

    private SoundPool soundPool() throws ReflectiveOperationException {
        // The pool is a private field of the SoundsManager instance, so it is read by reflection
        // to check which effects it played.
        Field pool = SoundsManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(SoundsManager.getInstance(app));
    }

    private Notification notification() {
        // The notification posted under id 97, or null while none is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(97);
    }

    /** The next activity of the given class (a chooser for null) the app asked to start, or null. */
    static Intent started(Class<? extends Activity> type) {
        Intent next;
        // Each call drains started intents up to and including the first match, and the
        // non-matching ones are lost. With type null the first ACTION_CHOOSER intent matches.
        while ((next = TestHost.nextStarted()) != null) {
            if (type == null ? Intent.ACTION_CHOOSER.equals(next.getAction())
                    : next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static RetrofitAPIService api() {
        // Built from the app's own Retrofit generator, as the repositories take it.
        return new RetrofitAPIService(RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, app));
    }

    /** Registers a new user as WelcomeActivity does (name, email, password); the repository stores the session. */
    static void login() {
        // nanoTime keeps every address new; the empty observer keeps the LiveData active, and the
        // wait ends once the repository has stored a user id.
        String email = "player" + System.nanoTime() + "@example.com";
        MembershipRepository.getInstance(api(), UserSharedPreferenceHelper.getInstance(app), UserInfoManager.getInstance(app))
                .performRegistration(app, "Player", email, "secret123").observeForever(result -> { });
        assertTrue(TestHost.waitFor(() -> UserSharedPreferenceHelper.getInstance(app).getUserId() != null));
    }

    static SessionModel session(String id) {
        // Fetched through the repository as the app does; the value is polled until its status is
        // SUCCESS, then its data is returned.
        LiveData<Resource<SessionModel>> data = SessionRepository.getInstance(api()).fetchSessionInfo(id);
        data.observeForever(result -> { });
        assertTrue(TestHost.waitFor(() -> data.getValue().status == Resource.Status.SUCCESS));
        return data.getValue().data;
    }

    /** Opens the player as the app's lists do, and waits until the audio is prepared. */
    static SessionPlayerActivity openPlayer(SessionModel session) throws Exception {
        // The session goes in under player_session; the wait is on the play/pause icon turning
        // visible.
        SessionPlayerActivity player = (SessionPlayerActivity) TestHost.launch(
                new Intent(app, SessionPlayerActivity.class).putExtra("player_session", session));
        assertTrue(TestHost.waitFor(() -> player.findViewById(R.id.image_playPause_icon).getVisibility() == View.VISIBLE));
        return player;
    }

    static String label(long milliseconds) {
        // Minutes and zero-padded seconds, truncated: 65999 ms gives 1:05, 22000 ms gives 0:22.
        return String.format("%d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }

    /** The drawable resource an image view shows (RoundedImageView keeps it, its drawable being a copy). */
    static int drawable(Activity activity, int id) throws ReflectiveOperationException {
        ImageView view = activity.findViewById(id);
        // RoundedImageView keeps the resource id in its private mResource field; other views
        // report it through their drawable's shadow.
        if (view instanceof RoundedImageView) {
            Field resource = RoundedImageView.class.getDeclaredField("mResource");
            resource.setAccessible(true);
            return resource.getInt(view);
        }
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The listened durations the server replacement recorded. */
    @SuppressWarnings("unchecked")
    private static List<JsonObject> tracks() {
        try {
            // Reads TestHost.server's private store and its tracks list by reflection, copying the
            // list while holding the store's monitor so the snapshot does not change with later
            // entries.
            Field store = TestHost.server.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object value = store.get(TestHost.server);
            Field tracks = value.getClass().getDeclaredField("tracks");
            tracks.setAccessible(true);
            synchronized (value) {
                return new java.util.ArrayList<>((List<JsonObject>) tracks.get(value));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
