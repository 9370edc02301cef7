/*
 * A mini player bar that mirrors the shared AudioSessionManager, showing the session's thumbnail,
 * title, progress, elapsed and remaining time, a play/pause button and a close button.
 * setViewInterface must be called before showPlayerBar or any tap, because it obtains the manager
 * every other path uses. showPlayerBar registers this view as the manager's listener and puts the
 * views into a loading state. The manager then drives the bar through mediaPlayerPrepared,
 * updatePlayingProgress, updatePlayPauseStatus and mediaPlayerCompleted, while taps go to the
 * manager or to the PlayerBarViewInterface.
 */
package com.rensalor.main.views.custom_views.main;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AudioSessionManager;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.utils.DateUtil;
import com.squareup.picasso.Picasso;

public class PlayerBarView extends RelativeLayout implements View.OnClickListener, AudioSessionManager.AudioSessionManagerInterface {

    private Context mContext;

    private PlayerBarViewInterface viewInterface;
    /**
     * Null until setViewInterface runs, and used by showing, closing, play/pause and time labels.
     */
    private AudioSessionManager audioSessionManager;

    private RelativeLayout layout_header;
    private RoundedImageView itemImageView;
    private AppCompatTextView text_name;
    private ImageView image_playPause_icon;
    private ProgressBar progress_current_time;
    private ProgressBar progress_loading;
    private AppCompatTextView text_current_time;
    private AppCompatTextView text_remaining_time;
    private RelativeLayout btn_close_container;
    private RelativeLayout btn_playPause_container;
    private Application application;

    public PlayerBarView(Context context) {
        super(context);
        init(context);
    }

    public PlayerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_player_bar, this);
        mContext = context;

        this.text_remaining_time = findViewById(R.id.text_remaining_time);
        this.text_current_time = findViewById(R.id.text_current_time);
        this.itemImageView = findViewById(R.id.itemImageView);
        this.text_name = findViewById(R.id.text_name);
        this.btn_playPause_container = findViewById(R.id.btn_playPause_container);
        this.image_playPause_icon = findViewById(R.id.image_playPause_icon);
        this.progress_current_time = findViewById(R.id.progress_current_time);
        this.progress_loading = findViewById(R.id.progress_loading);
        this.btn_close_container = findViewById(R.id.btn_close_container);

        this.layout_header = findViewById(R.id.layout_header);

        this.layout_header.setOnClickListener(this);
        this.btn_playPause_container.setOnClickListener(this);
        this.btn_close_container.setOnClickListener(this);

        // Tints the progress bar's drawable so the played portion uses the app's accent color.
        progress_current_time.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.cornflowerTwo), PorterDuff.Mode.SRC_IN);

    }


    public void setViewInterface(PlayerBarViewInterface viewInterface, Application application) {
        this.viewInterface = viewInterface;
        this.application = application;

        // The application is passed along with the context to obtain the manager.
        this.audioSessionManager = AudioSessionManager.getInstance(mContext, this.application);
    }

    public void showPlayerBar() {
        setVisibility(VISIBLE);
        // Registers this bar so the manager's playback callbacks update it from now on.
        this.audioSessionManager.setManagerInterface(this);

        initializeViews(this.audioSessionManager.getSessionModel());
    }

    public void hidePlayerBar() {
        setVisibility(GONE);
        // Clears the image, title and times, so a later show starts blank until initializeViews
        // fills them.
        itemImageView.setImageDrawable(null);
        text_name.setText("");
        text_current_time.setText("--:--");
        text_remaining_time.setText("--:--");

    }

    @Override
    public void onClick(View v) {
        // One listener serves all three clickable areas, told apart by view id.
        switch (v.getId()) {
            case R.id.btn_close_container:
                closeButtonTapped(true);
                break;
            case R.id.btn_playPause_container:
                playPausedButtonTapped();
                break;
            case R.id.layout_header:
                playerViewTapped();
                break;
        }
    }

    /**
     * The close button passes true, so the interface first receives the current session. The
     * interruption path passes false because it has already notified the interface through its own
     * callback.
     */
    private void closeButtonTapped(boolean delegate) {
        if (delegate && viewInterface != null) {
            SessionModel sessionModel = this.audioSessionManager.getSessionModel();
            viewInterface.playerBarViewStopped(sessionModel);
        }
        this.audioSessionManager.stopPlayingAudioSession(true);
        hidePlayerBar();
    }

    private void playerViewTapped() {
        if (viewInterface != null) {
            viewInterface.playerBarViewTapped();
        }
    }

    private void initializeViews(SessionModel sessionModel) {
        if (sessionModel != null) {
            //use the local thumbnail only when storage permission is granted
            String imagePath = sessionModel.getLocalThumbnailPath();
            // Without storage permission the local file is ignored and the remote thumbnail URL is
            // used instead.
            if (!isStoragePermissionGranted()) {
                imagePath = null;
            }
            String imageUrl;
            if (imagePath != null && !imagePath.isEmpty()) {
                imageUrl = "file://" + imagePath;
            } else {
                imageUrl = sessionModel.getThumbnailUrl();
            }

            //set imageview with image
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .into(itemImageView);
            }

            //set name
            text_name.setText(sessionModel.getTitle());
        } else {
            //reset imageview
            itemImageView.setImageDrawable(null);

            //reset name
            text_name.setText("");
        }

        //reset time labels
        text_current_time.setText("--:--");
        text_remaining_time.setText("--:--");

        //reset progress
        progress_current_time.setProgress(0);

        //disable player bar
        progress_current_time.setEnabled(false);
        // Controls stay disabled while loading; updateViewsWhenPlayerIsPrepared re-enables them.
        btn_playPause_container.setEnabled(false);

        //show animation
        progress_loading.setVisibility(View.VISIBLE);
        image_playPause_icon.setVisibility(View.GONE);

        //update player if it`s playing
        if (this.audioSessionManager.isAudioSessionIsPlaying()) {
            updateViewsWhenPlayerIsPrepared(this.audioSessionManager.getDuration());
        }
    }

    //Playing AudioSessionManager Protocol
    @Override
    public void updatePlayPauseStatus(boolean isPlaying) {
        if (!isPlaying) {
            image_playPause_icon.setImageResource(R.drawable.pause_mini);
        } else {
            image_playPause_icon.setImageResource(R.drawable.play_mini);
        }
    }

    @Override
    public void updatePlayingProgress(int progress) {
        // Progress must share the unit of the duration passed to setMax for the bar and labels to
        // agree.
        updateLabels(progress);
        progress_current_time.setProgress(progress);
    }

    @Override
    public void mediaPlayerPrepared(long duration) {
        updateViewsWhenPlayerIsPrepared(duration);
    }


    private void updateViewsWhenPlayerIsPrepared(long duration) {
        //hide animation
        progress_loading.setVisibility(View.GONE);
        image_playPause_icon.setVisibility(View.VISIBLE);
        image_playPause_icon.setImageResource(R.drawable.pause_mini);
        //enable player bar
        progress_current_time.setEnabled(true);
        btn_playPause_container.setEnabled(true);
        progress_current_time.setProgress(0);
        // The duration is narrowed to int for the bar's maximum, and progress restarts at 0.
        progress_current_time.setMax((int) duration);
    }

    @Override
    public void mediaPlayerCompleted() {
        image_playPause_icon.setImageResource(R.drawable.play_mini);
    }

    @Override
    public void interruptSessionForPremiumActivity() {
        if (viewInterface != null) {
            viewInterface.interruptSessionForPremiumActivityFromMiniPlayer();
        }
        // The interface is told about the interruption first. The bar then stops the session and
        // hides without also sending playerBarViewStopped.
        closeButtonTapped(false);
    }
    //end Playing AudioSessionManager Protocol

    private void updateLabels(long progress) {
        // Remaining time is the duration minus progress, e.g. 180000 - 45000 = 135000, shown with
        // a leading minus sign.
        long remainingTime = this.audioSessionManager.getDuration() - progress;
        String remainingTimeString = DateUtil.getTimeLabel(remainingTime);
        String currentTimeString = DateUtil.getTimeLabel(progress);

        text_current_time.setText(currentTimeString);
        text_remaining_time.setText("-" + remainingTimeString);
    }

    private void playPausedButtonTapped() {
        // Only toggles playback in the manager; the icon changes through updatePlayPauseStatus.
        this.audioSessionManager.playPauseMediaPlayer();
    }

    private boolean isStoragePermissionGranted() {
        // True only when WRITE_EXTERNAL_STORAGE is granted; it decides whether the local thumbnail
        // is used.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets the host react to taps on the bar, to a stop from the close button, and to a session
     * interrupted for premium content.
     */
    public interface PlayerBarViewInterface {
        void playerBarViewTapped();

        void playerBarViewStopped(SessionModel sessionModel);

        void interruptSessionForPremiumActivityFromMiniPlayer();
    }
}
