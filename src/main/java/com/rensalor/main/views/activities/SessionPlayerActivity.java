/*
 * Full-screen player for one audio session. With a session in the launch intent it stops whatever
 * is playing, starts that session and launches the foreground audio service; without one it takes
 * the manager's current session and resumes it. AudioSessionManager drives the screen through
 * interface callbacks for prepared, progress, play/pause, completion and premium interruption. A
 * view model's LiveData and EventBus favorite events refresh the download and favorite controls.
 * On leaving, the screen either stops playback or, if audio is still playing, asks the mini player
 * bar to show.
 */
package com.rensalor.main.views.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.event_bus.PlayerBarEvent;
import com.rensalor.main.models.event_bus.SessionInterruptionEvent;
import com.rensalor.main.models.ui.FavoriteStatusModel;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.services.audio.AudioPlayerService;
import com.rensalor.main.utils.DateUtil;
import com.rensalor.main.viewModels.OfflineSessionsViewModel;
import com.rensalor.main.views.custom_views.MessageLargeView;
import com.rensalor.main.views.custom_views.PermissionDialog;
import com.rensalor.main.views.custom_views.home.SoundsEffectsView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionPlayerActivity extends BaseActivity
        implements View.OnClickListener, AudioSessionManager.AudioSessionManagerInterface {

    private SoundsEffectsView soundsEffectsView;
    private RelativeLayout dismissContainer, downloadContainer, soundsContainer, btn_playPause_container, btn_backward_container, btn_forward_container, btn_share_container, btn_favorite_container, btn_rate_container;
    private ProgressBar download_progress_loading, progress_loading, progress_current_time;
    private RoundedImageView image_favorite_icon;
    private ImageView image_download_icon, backgroundImageView, image_playPause_icon;
    private AppCompatTextView nameTextView, authorTextView, duration_text;
    /**
     * Local mirror of the session's favorite flag. It is seeded in initializeViews and then
     * changed by taps and by FavoriteStatusModel events, and updateFavoriteStatus draws the icon
     * from it.
     */
    private boolean isFavorite;
    private MessageLargeView messageLargeView;
    private SessionModel sessionModel;
    /**
     * Remembers that a download was seen in progress, so the completion message appears only after
     * an in-app download and not for a session that was already downloaded on open.
     */
    private SessionModel.DownloadStatus originalDownloadStatus = SessionModel.DownloadStatus.non;
    private AudioSessionManager audioSessionManager;
    private OfflineSessionsViewModel offlineSessionsViewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_player);
        soundsEffectsView = findViewById(R.id.soundsEffectsView);
        dismissContainer = findViewById(R.id.btn_dismiss_container);
        downloadContainer = findViewById(R.id.btn_download_container);
        image_download_icon = findViewById(R.id.image_download_icon);
        download_progress_loading = findViewById(R.id.download_progress_loading);
        soundsContainer = findViewById(R.id.btn_sound_container);
        backgroundImageView = findViewById(R.id.backgroundImageView);
        nameTextView = findViewById(R.id.text_name);
        authorTextView = findViewById(R.id.text_author);
        btn_playPause_container = findViewById(R.id.btn_playPause_container);
        image_playPause_icon = findViewById(R.id.image_playPause_icon);
        progress_loading = findViewById(R.id.progress_loading);
        btn_backward_container = findViewById(R.id.btn_backward_container);
        btn_forward_container = findViewById(R.id.btn_forward_container);
        progress_current_time = findViewById(R.id.duration_progress_bar);
        duration_text = findViewById(R.id.duration_text);
        btn_favorite_container = findViewById(R.id.btn_favorite_container);
        btn_share_container = findViewById(R.id.btn_share_container);
        btn_rate_container = findViewById(R.id.btn_rate_container);
        image_favorite_icon = findViewById(R.id.image_favorite_icon);
        messageLargeView = findViewById(R.id.message_view);
        dismissContainer.setOnClickListener(this);
        downloadContainer.setOnClickListener(this);
        soundsContainer.setOnClickListener(this);
        btn_playPause_container.setOnClickListener(this);
        btn_backward_container.setOnClickListener(this);
        btn_forward_container.setOnClickListener(this);
        btn_favorite_container.setOnClickListener(this);
        btn_share_container.setOnClickListener(this);
        btn_rate_container.setOnClickListener(this);

        // Closes the mini player bar while this full player is on screen; stopAudioPlayer posts
        // the matching show event when leaving with audio still playing.
        EventBus.getDefault().post(new PlayerBarEvent(PlayerBarEvent.ActionType.close));

        Intent activityIntent = getIntent();
        if (activityIntent != null) {
            // A missing intent or a missing "player_session" extra leaves sessionModel null, which
            // selects the resume path below.
            sessionModel = (SessionModel) activityIntent.getSerializableExtra("player_session");
        }

        // The manager is a shared instance; registering this activity as its interface routes the
        // playback callbacks below to this screen.
        audioSessionManager = AudioSessionManager.getInstance(this, app);
        audioSessionManager.setManagerInterface(this);

        boolean isResumeingSession = false;
        // If the manager has no current session either, sessionModel stays null and every view
        // update below falls back to its empty state.
        if (sessionModel == null) {
            sessionModel = audioSessionManager.getSessionModel();
            isResumeingSession = true;
        }

        // Must run before initializeViews, which reaches processDownloadStatusChanges and so uses
        // offlineSessionsViewModel.
        initializeViewModels();
        initializeViews();
        // Resuming keeps the current playback. A new session first stops the current one, passing
        // whether it is playing, then starts the new one and the audio service through ExoPlayer's
        // Util, which picks startForegroundService or startService by API level.
        if (isResumeingSession) {
            audioSessionManager.resumePlayingAudioSession();
        }
        else{
            audioSessionManager.stopPlayingAudioSession(audioSessionManager.isAudioSessionIsPlaying());
            audioSessionManager.startPlayingAudioSession(sessionModel);
            Intent intent = new Intent(this, AudioPlayerService.class);
            Util.startForegroundService(SessionPlayerActivity.this, intent);
        }

        // The guard in registerEventBus avoids registering twice, which EventBus rejects with an
        // exception.
        registerEventBus();
        if (sessionModel != null) {
            // Runs after the first status refresh in initializeViews, so a session already
            // downloading at open overwrites whatever that refresh set.
            originalDownloadStatus = sessionModel.getDownloadStatus();
        }
    }

    private void registerEventBus(){
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    private void unregisterEventBus(){
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering favorite events to a destroyed activity.
        unregisterEventBus();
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
        // Dispatches by view id. The rate button opens the rating screen directly, without the
        // canRateSession check that rateSessionIfNeeded applies; dismiss passes false, so it is
        // not treated as a premium interruption.
        switch (v.getId()){
            case R.id.btn_dismiss_container:
                finishActivity(false);
                break;
            case R.id.btn_sound_container:
                showSoundsEffectView();
                break;
            case R.id.btn_playPause_container:
                playPausedButtonTapped();
                break;
            case R.id.btn_backward_container:
                backwardButtonTapped();
                break;
            case R.id.btn_forward_container:
                forwardButtonTapped();
                break;
            case R.id.btn_favorite_container:
                favoriteButtonTapped();
                break;
            case R.id.btn_share_container:
                shareButtonTapped();
                break;
            case R.id.btn_download_container:
                downloadButtonTapped();
                break;
            case R.id.btn_rate_container:
                showRateSessionActivity(sessionModel);
                break;
        }
    }

    /**
     * Shows the rating screen only when the preference helper allows it for this session id. The
     * 500 ms delay lets this activity's finish go ahead first. Without a session nothing is
     * offered.
     */
    private void rateSessionIfNeeded(SessionModel currentSession ){
        DeviceSharedPreferenceHelper deviceSharedPreferenceHelper = DeviceSharedPreferenceHelper.getInstance(app);
        if (currentSession != null && deviceSharedPreferenceHelper.canRateSession(currentSession.getId())){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateSessionActivity(currentSession);
                }
            }, 500);
        }
    }

    private void showRateSessionActivity(SessionModel currentSession) {
        Intent sessionRateIntent = new Intent(SessionPlayerActivity.this, RateSessionActivity.class);
        // Rate and share screens both read the session from the "session_to_share" extra; each
        // slides up from the bottom while this screen holds.
        sessionRateIntent.putExtra("session_to_share", currentSession);
        startActivity(sessionRateIntent);
        overridePendingTransition(R.anim.enter_from_bottom , R.anim.hold);
    }

    private void shareButtonTapped(){
        Intent sessionShareIntent = new Intent(SessionPlayerActivity.this, ShareSessionActivity.class);
        sessionShareIntent.putExtra("session_to_share", sessionModel);
        startActivity(sessionShareIntent);
        overridePendingTransition(R.anim.enter_from_bottom , R.anim.hold);
    }
    private void favoriteButtonTapped(){
        // Without a session nothing is persisted, but the icon is still redrawn from the current
        // flag.
        if (sessionModel != null) {
            isFavorite = !isFavorite;
            // Persists the new state through the view model, keyed by session id with the title
            // passed along.
            offlineSessionsViewModel.updateFavoriteStatus(sessionModel.getId(), sessionModel.getTitle(), isFavorite);
        }
        updateFavoriteStatus();
        // The pop animation plays only when the session becomes a favorite, not when it is
        // removed.
        if (isFavorite) {
            animateFavoriteButton();
        }
    }
    private void animateFavoriteButton(){
        // Scales from 1.3 down to 1 around the icon's center over 250 ms; a repeat count of 1 runs
        // it twice, about 500 ms in all.
        ScaleAnimation scale2Animation = new ScaleAnimation(1.3f, 1f, 1.3f, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale2Animation.setFillAfter(true); // Needed to keep the result of the animation
        scale2Animation.setDuration(250);
        scale2Animation.setRepeatCount(1);
        image_favorite_icon.startAnimation(scale2Animation);
    }

    private void downloadButtonTapped(){
        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        boolean isUserAnonymous = userInfoManager.getIsAnonymous();
        // Anonymous users get the login dialog instead of a download. For others the new download
        // state comes back through the LiveData observers set up in initializeViewModels.
        if (isUserAnonymous){
            showLoginPermissionDialog();
        }
        else{
            if (sessionModel != null) {
                offlineSessionsViewModel.downloadSession(sessionModel);
                TrackingManager.getSharedInstance(this).sendDownloadSessionEvent(sessionModel.getId(), sessionModel.getTitle());
            }
        }
    }

    @Override
    public void finish() {
        // Every finish slides this screen out toward the bottom.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
    }

    private void finishActivity(boolean isInterruptedByPremiumView) {
        // Audio is stopped or handed to the mini bar before the screen closes. On Lollipop and
        // later the close uses the activity transition.
        stopAudioPlayer(isInterruptedByPremiumView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sounds panel if it is open; only a second back leaves the player.
        if (soundsEffectsView.isSoundsEffectVisible()){
            soundsEffectsView.hideSoundsEffectView();
        }
        else{
            stopAudioPlayer(false);
            
            super.onBackPressed();
        }
    }

    private void stopAudioPlayer(boolean isInterruptedByPremiumView){
        // Premium interruption always stops audio and posts SessionInterruptionEvent. Audio still
        // playing keeps going and the mini bar is shown. Otherwise, when paused or completed, a
        // rating is offered before the session is stopped.
        if (isInterruptedByPremiumView){
            audioSessionManager.stopPlayingAudioSession(true);
            EventBus.getDefault().post(new SessionInterruptionEvent());
        }
        else if (audioSessionManager.isAudioSessionIsPlaying()){
            EventBus.getDefault().post(new PlayerBarEvent(PlayerBarEvent.ActionType.show));
        }
        else{
            rateSessionIfNeeded(sessionModel);
            audioSessionManager.stopPlayingAudioSession(true);
        }

    }
    private void animateBackgroundImage(){
        // Zooms from 1 to 1.5 around the center over 50000 ms, then reverses once, giving a slow
        // zoom in and out of about 100 s. It starts when the media is prepared.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(50000);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        backgroundImageView.startAnimation(scaleAnimation);
    }


    // sounds effect
    private void showSoundsEffectView(){
        // Disables the sounds button for 1000 ms so a repeated tap cannot reopen the panel while
        // it appears.
        soundsContainer.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundsContainer.setEnabled(true);
            }
        }, 1000);
        soundsEffectsView.showSoundsEffectView();
    }

    //AudioSessionManagerInterface
    @Override
    public void updatePlayPauseStatus(boolean isPaused) {
        // The icon shows the available action: pause while playing, play while paused.
        if (!isPaused) {
            image_playPause_icon.setImageResource(R.drawable.pause_icon);
        } else {
            image_playPause_icon.setImageResource(R.drawable.play_icon);
        }
    }

    @Override
    public void updatePlayingProgress(int progressValue) {
        // Animates the bar to the new value over 300 ms instead of jumping. Values are in the same
        // unit as the max set from the duration in mediaPlayerPrepared.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progress_current_time, "progress", progressValue);
        progressAnimator.setDuration(300);
        progressAnimator.start();

        updateLabels(progressValue);
    }

    @Override
    public void mediaPlayerPrepared(long duration) {
        progress_loading.setVisibility(View.GONE);
        image_playPause_icon.setVisibility(View.VISIBLE);
        image_playPause_icon.setImageResource(R.drawable.pause_icon);
        progress_current_time.setEnabled(true);
        btn_playPause_container.setEnabled(true);
        btn_forward_container.setEnabled(true);
        btn_backward_container.setEnabled(true);
        animateBackgroundImage();
        progress_current_time.setProgress(0);
        progress_current_time.setMax((int) duration);

    }
    private void updateLabels(long playingDuration){
        // Shows the time remaining, not the time elapsed. For example, a duration of 600000 with
        // 150000 played gives 450000 for DateUtil.getTimeLabel.
        long remainingDuration = audioSessionManager.getDuration() - playingDuration;
        String progressDurationText = DateUtil.getTimeLabel(remainingDuration);
        duration_text.setText(progressDurationText);
    }

    @Override
    public void mediaPlayerCompleted() {
        // Only the icon changes on completion; the progress bar and label keep their last values.
        image_playPause_icon.setImageResource(R.drawable.play_icon);
    }

    @Override
    public void interruptSessionForPremiumActivity() {
        // Passing true makes stopAudioPlayer stop the session and post SessionInterruptionEvent
        // instead of showing the mini bar.
        finishActivity(true);
    }

    private void initializeViews(){
        isFavorite = false;
        if (sessionModel != null) {
            String localImagePath = sessionModel.getLocalImagePath();
            // The local image is used only when storage permission is granted; otherwise the
            // remote URL is used.
            if (!isStoragePermissionGranted() ){
                localImagePath = null;
            }
            String imageURL = "";
            if (localImagePath != null && !localImagePath.isEmpty()){
                imageURL = "file://" + localImagePath;
            }
            else{
                imageURL = sessionModel.getImageUrl();
            }
            // A null or empty URL leaves the background image unset.
            if (imageURL != null && !imageURL.isEmpty()){
                Picasso.get().load(imageURL).fit().centerCrop().into(backgroundImageView);
            }
            nameTextView.setText(sessionModel.getTitle());
            authorTextView.setText(sessionModel.getAuthor());
            duration_text.setText(sessionModel.getDurationText());
            isFavorite = sessionModel.isFavorite();
        }
        // Controls stay disabled behind the spinner until mediaPlayerPrepared enables them.
        progress_current_time.setEnabled(false);
        btn_playPause_container.setEnabled(false);
        btn_forward_container.setEnabled(false);
        btn_backward_container.setEnabled(false);
        progress_loading.setVisibility(View.VISIBLE);
        image_playPause_icon.setVisibility(View.GONE);
        processDownloadStatusChanges();
        updateFavoriteStatus();
    }

    private void updateFavoriteStatus(){
        if (isFavorite){
            image_favorite_icon.setImageResource(R.drawable.fav_fill);
        }
        else{
            image_favorite_icon.setImageResource(R.drawable.favorite_icon);
        }
    }

    private void updateDownloadStatus(){
        boolean isUserPremium = false;
        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        SessionModel.DownloadStatus downloadStatus = SessionModel.DownloadStatus.non;
        if (sessionModel != null){
            downloadStatus = sessionModel.getDownloadStatus();
            // Despite its name, this flag is also true for free sessions, so free sessions can be
            // downloaded without premium.
            isUserPremium = sessionModel.isFree() || userInfoManager.getIsUserPremium();
        }
        // The download button is hidden once the session is downloaded or when the user cannot
        // download it. It is disabled only while a download runs, so repeated taps cannot start it
        // twice.
        boolean shouldHideDownloadView = downloadStatus == SessionModel.DownloadStatus.downloaded || !isUserPremium;
        boolean shouldEnableDownloadingButton = downloadStatus != SessionModel.DownloadStatus.downloading;
        if (shouldHideDownloadView){
            downloadContainer.setVisibility(View.GONE);
        }
        else{
            downloadContainer.setVisibility(View.VISIBLE);
        }
        downloadContainer.setEnabled(shouldEnableDownloadingButton);
        if (downloadStatus == SessionModel.DownloadStatus.downloading){
            download_progress_loading.setVisibility(View.VISIBLE);
            image_download_icon.setVisibility(View.GONE);
            // Seeing the downloading state here arms the completion message below.
            originalDownloadStatus = SessionModel.DownloadStatus.downloading;
        }
        else{
            download_progress_loading.setVisibility(View.GONE);
            image_download_icon.setVisibility(View.VISIBLE);
        }
        // Example: one refresh sees downloading and sets originalDownloadStatus to downloading; a
        // later refresh sees downloaded, shows the toast and message, and then resets the field so
        // the next refresh stays silent.
        if (downloadStatus == SessionModel.DownloadStatus.downloaded && originalDownloadStatus == SessionModel.DownloadStatus.downloading){
            String successMessage = getResources().getString(R.string.session_downloaded_successfully_message);
            Toast.makeText(this, successMessage, Toast.LENGTH_LONG).show();
            // Hiding before showing lets the message view animate in again even if it is already
            // on screen.
            hideSuccessMessageView(true);
            showSuccessMessageView(successMessage, true);
            // The completion is shown once; a later refresh needs a new downloading state first.
            originalDownloadStatus = downloadStatus;
        }

    }
    private void playPausedButtonTapped(){
        // The manager toggles playback; this screen does not change the icon itself here.
        audioSessionManager.playPauseMediaPlayer();
    }


    private void backwardButtonTapped(){
        // The seek step of 10000 is passed to the manager, which defines its unit.
        int mSeekBackwardTime = 10000;
        audioSessionManager.seekBackward(mSeekBackwardTime);
    }

    private void forwardButtonTapped(){
        int mSeekForwardTime = 10000;
        audioSessionManager.seekForward(mSeekForwardTime);
    }

    //// ViewModel
    private void initializeViewModels(){
        // The view model is scoped to this activity. Both observers ignore their payload and run a
        // full refresh of the download state.
        offlineSessionsViewModel = ViewModelProviders.of(this).get(OfflineSessionsViewModel.class);
        LiveData<ArrayList<String>> eventObservable = offlineSessionsViewModel.getSessionDownloadObservable();
        eventObservable.observe(this, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> stringArrayList) {
                processDownloadStatusChanges();
            }
        });

        LiveData<Object> deleteObservable = offlineSessionsViewModel.getDeletedSessionsMutableLiveData();
        deleteObservable.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                processDownloadStatusChanges();
            }
        });
    }
    private void processDownloadStatusChanges(){
        // The view model updates the session's download data first, so updateDownloadStatus then
        // reads the current status.
        if (sessionModel != null) {
            offlineSessionsViewModel.updateDownloadDataForSession(sessionModel);
        }
        updateDownloadStatus();
    }
    /**
     * Runs on the main thread because it changes views. Only events whose id matches this session
     * change the state, but the icon is redrawn for every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteStatusModel(FavoriteStatusModel favoriteStatusModel) {
        if (sessionModel != null && favoriteStatusModel.getSessionId().equals(sessionModel.getId())){
            sessionModel.setFavorite(favoriteStatusModel.isFavorite());
            isFavorite = sessionModel.isFavorite();
        }
        updateFavoriteStatus();
    }


    private boolean isStoragePermissionGranted() {
        // The result decides only whether the session's local image file is used.
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void showLoginPermissionDialog(){
        final PermissionDialog permissionDialog = new PermissionDialog(this);
        permissionDialog.setDialogType(PermissionDialog.DialogType.anonymous, null);
        // Close just dismisses the dialog; the right action dismisses it and then opens the
        // welcome screen in anonymous-login mode.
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
                openLoginActivity();
            }
        });
        permissionDialog.show();
    }

    private void openLoginActivity() {
        Intent welcomeActivityIntent = new Intent(this, WelcomeActivity.class);
        welcomeActivityIntent.putExtra(WelcomeActivity.WELCOME_ACTIVITY_SOURCE_INTENT_KEY, WelcomeActivity.WelcomeActivitySource.anonymousLogin);
        startActivity(welcomeActivityIntent);
        overridePendingTransition(R.anim.enter_from_bottom , R.anim.hold);
    }


    // message views
    protected void showSuccessMessageView(String successText, boolean shouldAnimate) {
        // The null check covers a layout that has no message view; nothing is shown then.
        if (messageLargeView != null) {
            messageLargeView.setSuccessMessage(successText);
            messageLargeView.showMessageView(shouldAnimate);
        }
    }
    protected void hideSuccessMessageView(boolean shouldAnimate) {
        if (messageLargeView != null) {
            messageLargeView.hideMessageView(shouldAnimate);
        }
    }
}
