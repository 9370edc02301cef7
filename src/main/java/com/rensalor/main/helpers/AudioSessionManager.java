/*
 * Plays one guided audio session at a time through a single ExoPlayer held by a process-wide
 * singleton. startPlayingAudioSession ends any earlier progress loop and player, builds a new
 * player from the session's local file or remote URL, and sends a play event. The first ready
 * state starts playback and a once-per-second progress loop on a Handler. That loop reports the
 * position to the registered AudioSessionManagerInterface, and after 20 seconds asks it to
 * interrupt sessions that are not free for users who are not premium. stopPlayingAudioSession
 * reports the position reached, releases the player and clears the session.
 */
package com.rensalor.main.helpers;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.repositories.SessionRepository;
import com.rensalor.main.services.api.retrofit.RetrofitAPIService;
import com.rensalor.main.services.api.retrofit.RetrofitAPIServiceInterface;
import com.rensalor.main.services.api.retrofit.RetrofitServiceGenerator;

public class AudioSessionManager {
    /**
     * Null until getInstance first runs; after that the same object serves every caller.
     */
    private static AudioSessionManager ourInstance;
    /**
     * Replaced on every initializeMediaPlayer call and set to null after a stop or when no path is
     * found, so callers must check for null.
     */
    public SimpleExoPlayer exoPlayer;
    private Handler mHandler;
    private Runnable mRunnable;
    private SessionModel sessionModel;
    /**
     * Derived from the model, so a 600-second session gives 600000; used as the forward-seek limit
     * and reported to the interface when playback is prepared or resumed.
     */
    private Long sessionDurationInMS = 0L;
    private AudioSessionManagerInterface managerInterface;
    private ForegroundServiceInterface foregroundServiceInterface;
    /**
     * True from player creation until its first STATE_READY, which separates the initial ready
     * state (start playback) from later ready states after buffering or seeking.
     */
    private boolean isPreparing;
    /**
     * Chooses the wake mode: a local file needs only the CPU wake lock, while a network stream
     * also holds the Wi-Fi lock.
     */
    private boolean useLocalAudio;
    /**
     * When true, reaching the end of a session also pauses every background sound.
     */
    private boolean stopBackgroundAudioWhenSessionStopped = false;
    //private singleton->>>>>>>>>>//
    private Context mContext;
    private Application application;
    //private singleton<<<<<<<<<<<//

    /////// Main Singleton initializer ///////
    private AudioSessionManager(Context context, Application app) {
        mContext = context;
        application = app;
    }
    /**
     * The first caller's context and application are kept for the life of the process; arguments
     * on later calls are ignored.
     */
    public static AudioSessionManager getInstance(Context context, Application application) {
        if (ourInstance == null) {
            ourInstance = new AudioSessionManager(context, application);
        }
        return ourInstance;
    }

    public void setManagerInterface(AudioSessionManagerInterface managerInterface) {
        this.managerInterface = managerInterface;
    }
    public void setForegroundServiceInterface(ForegroundServiceInterface foregroundServiceInterface) {
        this.foregroundServiceInterface = foregroundServiceInterface;
    }

    //######### Session Control Methods #########//
    public void startPlayingAudioSession(SessionModel model) {
        // With a null model no path is found, so no player is built, but the play event is still
        // sent with an empty id and title.
        sessionModel = model;
        if (sessionModel != null) {
            long sessionDurationInSeconds = sessionModel.getDurationInSeconds();
            sessionDurationInMS = sessionDurationInSeconds * 1000;
        }
        // A previous session's progress loop and player are ended before the new ones start.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mRunnable);
        }
        killMediaPlayer();
        //Initialize variables
        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                primarySeekBarProgressUpdater();
            }
        };
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, and progress callbacks come back on that thread.
        this.mHandler = new Handler();
        //Initialize the media player...
        initializeMediaPlayer();
        // send event...
        sendPlaySessionEvent();
    }

    public void stopPlayingAudioSession(boolean isFromForegroundServiceDestroy) {
        // Tracking needs both a session and a live player; the position is sent in seconds, so
        // 90500 ms becomes 90.5.
        if (sessionModel != null && exoPlayer != null && application != null) {
            String sessionId = sessionModel.getId();
            double trackedProgress = exoPlayer.getCurrentPosition();
            Double trackedProgressInSeconds = trackedProgress / 1000;
            RetrofitAPIServiceInterface trackApiService = RetrofitServiceGenerator.createService(RetrofitAPIServiceInterface.class, application);
            SessionRepository sessionRepository = SessionRepository.getInstance(new RetrofitAPIService(trackApiService));
            sessionRepository.trackSessionDidEnd(sessionId, trackedProgressInSeconds);

        }
        // The loop also ends by itself once exoPlayer is null, because the updater only re-posts
        // while a player exists.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.mRunnable);
        }
        killMediaPlayer();
        sessionModel = null;
        sessionDurationInMS = 0L;
        if (isFromForegroundServiceDestroy && foregroundServiceInterface != null) {
            foregroundServiceInterface.didStopAudioSession();
        }
    }

    private void killMediaPlayer() {
        try {
            if(exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeMediaPlayer() {
        // Stays empty when there is no model, and then no player is created.
        String validAudioPath = "";
        useLocalAudio = true;
        // Prefer the downloaded file, fall back to the remote URL
        if (sessionModel != null) {
            String localAudioPath = sessionModel.getLocalAudioPath();
            if (localAudioPath != null && !localAudioPath.isEmpty()) {
                validAudioPath = localAudioPath;
            } else {
                useLocalAudio = false;
                validAudioPath = sessionModel.getAudioUrl();
            }
        }

        // getAudioUrl may give null or empty, in which case exoPlayer remains null and nothing
        // plays.
        if (validAudioPath != null && !validAudioPath.isEmpty()) {
            isPreparing = true;
            //Set up Exo Player
            this.exoPlayer = new SimpleExoPlayer.Builder(this.mContext).build();
            this.exoPlayer.setWakeMode(useLocalAudio ? C.WAKE_MODE_LOCAL : C.WAKE_MODE_NETWORK);
            this.exoPlayer.addListener(new Player.EventListener() {
            });

            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this.mContext, Util.getUserAgent(this.mContext, "\u062a\u064e\u0648\u0627\u0632\u064f\u0646"));
            MediaItem m = MediaItem.fromUri(Uri.parse(validAudioPath));
            this.exoPlayer.setMediaItem(m);
            this.exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Only the first ready state after prepare starts playback; later ready states
                    // only report the play/pause status.
                    if (isPreparing && playbackState ==  Player.STATE_READY) {
                        isPreparing = false;
                        mediaPlayerPrepared();
                    } else if (!isPreparing && playbackState == Player.STATE_READY) {
                        if (managerInterface != null) {
                            // Sends the opposite of the current playWhenReady, matching
                            // playPauseMediaPlayer, which sends the value from before its toggle.
                            boolean previousPlayingStatus = !exoPlayer.getPlayWhenReady();
                            managerInterface.updatePlayPauseStatus(previousPlayingStatus);
                        }
                    } else if (playbackState == Player.STATE_ENDED) {
                        mediaPlayerCompleted();
                    }
                }
            });
            // Starts loading asynchronously; the listener above then drives mediaPlayerPrepared or
            // mediaPlayerCompleted.
            this.exoPlayer.prepare();
        }
    }
    //------ MediaPlayer Callbacks ------//
    private void mediaPlayerCompleted() {
        // Rewinds and pauses instead of releasing, so the same player can replay the session.
        exoPlayer.seekTo(0);
        exoPlayer.setPlayWhenReady(false);
        // notify manager interface
        if (managerInterface != null) {
            managerInterface.mediaPlayerCompleted();
        }
        // stop background audio
        if (stopBackgroundAudioWhenSessionStopped) {
            BackgroundAudioManager.getInstance(mContext).pauseAllSoundsWhenBackgrounded();
        }
    }

    private void mediaPlayerPrepared() {
        exoPlayer.setWakeMode(useLocalAudio ? C.WAKE_MODE_LOCAL : C.WAKE_MODE_NETWORK);
        exoPlayer.setPlayWhenReady(true);
        // Calling the updater directly runs the first tick right away instead of one second later.
        primarySeekBarProgressUpdater();
        if (managerInterface != null) {
            managerInterface.mediaPlayerPrepared(sessionDurationInMS);
        }
    }

    private void primarySeekBarProgressUpdater() {

        if (exoPlayer != null) {
            long currentPosition = exoPlayer.getCurrentPosition(); // In milliseconds
            Double currentPositionInSeconds = currentPosition / 1000.0;
            // The check repeats on every tick past 20 seconds, so the interface is asked again
            // each second for as long as the loop runs.
            if (currentPositionInSeconds >= 20.0) {
                //Check for premium status
               UserInfoManager userInfoManager = UserInfoManager.getInstance(application);
                if (!sessionModel.isFree() && !userInfoManager.getIsUserPremium() && managerInterface != null) {
                    // Show user premium activity
                    managerInterface.interruptSessionForPremiumActivity();
                }
            }
            if (managerInterface != null) {
                managerInterface.updatePlayingProgress((int)currentPosition);
            }
            //progress update
            this.mHandler.postDelayed(this.mRunnable, 1000);
        }
    }

    private void sendPlaySessionEvent() {
        // track event
        String eventSessionId = sessionModel != null ? sessionModel.getId() : "";
        String eventSessionTitle = sessionModel != null ? sessionModel.getTitle() : "";
        TrackingManager.getSharedInstance(mContext).sendPlaySessionEvent(eventSessionId, eventSessionTitle);
    }

    /**
     * The play event is sent only when resuming, and the interface receives the state from before
     * the toggle.
     */
    public void playPauseMediaPlayer() {
        if (exoPlayer != null) {
            boolean playWhenReady = exoPlayer.getPlayWhenReady();
            if (playWhenReady) {
                exoPlayer.setPlayWhenReady(false);
            } else {
                exoPlayer.setPlayWhenReady(true);
                sendPlaySessionEvent();
            }
            if (managerInterface != null) {
                managerInterface.updatePlayPauseStatus(playWhenReady);
            }
        }
    }

    public void resumePlayingAudioSession() {
        // Reuses the mediaPlayerPrepared callback so the UI refreshes with the session duration.
        if (exoPlayer != null && sessionModel != null) {
            boolean isPlaying = exoPlayer.getPlayWhenReady();
            if (!isPlaying) {
                sendPlaySessionEvent();
            }
            exoPlayer.setPlayWhenReady(true);
            // update ui
            if (managerInterface != null) {
                managerInterface.mediaPlayerPrepared(sessionDurationInMS);
            }
        }
    }

    public void seekForward(int milliseconds) {
        if (exoPlayer != null) {
            long newValue = exoPlayer.getCurrentPosition() + milliseconds;
            // Targets past the end are dropped rather than clamped: at 595000 of 600000 with a
            // 10000 step, 605000 is ignored.
            if (newValue <= sessionDurationInMS) {
                exoPlayer.seekTo(newValue);
            }
        }
    }

    public void seekBackward(int milliseconds) {
        if (exoPlayer != null) {
            long newValue = exoPlayer.getCurrentPosition() - milliseconds;
            // Likewise not clamped: at 4000 with a 10000 step, the target of -6000 is ignored.
            if (newValue >= 0) {
                exoPlayer.seekTo(newValue);
            }
        }
    }

    public boolean isAudioSessionIsPlaying() {
        if (exoPlayer != null) {
            // Reports the intent to play, which stays true while the player buffers.
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    public SessionModel getSessionModel() {
        return sessionModel;
    }

    public long getDuration() {
        return this.sessionDurationInMS;
    }

    public void setStopBackgroundAudioWhenSessionStopped(boolean stopBackgroundAudioWhenSessionStopped) {
        this.stopBackgroundAudioWhenSessionStopped = stopBackgroundAudioWhenSessionStopped;
    }


    //########## ForegroundService Interface ##########//
    public interface ForegroundServiceInterface {
        /**
         * Called only when the stop came from the foreground service being destroyed.
         */
        void didStopAudioSession();
    }


    //######### AudioSessionManager Interface #########//
    public interface AudioSessionManagerInterface  {
        /**
         * Progress is the player position in milliseconds.
         */
        void updatePlayingProgress(int progress);

        void mediaPlayerPrepared(long durationInMilliseconds);

        /**
         * Receives the playWhenReady value from before the change.
         */
        void updatePlayPauseStatus(boolean previousPlayingStatus);

        void mediaPlayerCompleted();

        void interruptSessionForPremiumActivity();
    }

}
