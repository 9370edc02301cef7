/*
 * Mixes a looping main background track with up to five looping ambient effects, one MediaPlayer
 * slot for each BackgroundAudioType. Effects are created and started on demand, then released when
 * stopped. The pause and resume methods walk all slots so the app can silence and restore sound. A
 * single user volume progress from 0 to 100 maps through a logarithmic curve onto every player,
 * while the mute flag only stops the main track from starting.
 */
package com.rensalor.main.helpers;

import android.content.Context;
import android.media.MediaPlayer;

import com.rensalor.main.R;
import com.rensalor.main.models.ui.BackgroundAudioModel;

import java.util.ArrayList;

public class BackgroundAudioManager {
    private static BackgroundAudioManager ourInstance;
    private Context mContext;
    /**
     * Created once in the constructor and paused rather than stopped, so a later start continues
     * from the same point.
     */
    private MediaPlayer mainBackgroundAudioPlayer;
    /**
     * Slots 1 to 5 match the calmnessWater, firewoodBurning, pouringRain, birdsSinging and
     * natureBeauty cases in the switches below; null means that effect is not active.
     */
    private MediaPlayer mediaPlayer1;
    private MediaPlayer mediaPlayer2;
    private MediaPlayer mediaPlayer3;
    private MediaPlayer mediaPlayer4;
    private MediaPlayer mediaPlayer5;
    private ArrayList<BackgroundAudioModel> audioModels;
    ///////////// Volume ///////////////
    private int playerVolumeProgress = 50;
    public static final int volumeMaxValue = 100;
    private boolean isBackgroundAudioMuted = false;

    ////////////// Main Singleton methods //////////////
    private BackgroundAudioManager(Context context) {
        audioModels = new ArrayList<>();
        // Must be set before initializeMainBackgroundAudioPlayer, which creates the main player
        // from this context.
        this.mContext = context;
        this.initializeBackgroundAudioModelsArray(context);
        this.initializeMainBackgroundAudioPlayer();
    }
    /**
     * The first context is kept; contexts passed on later calls are ignored.
     */
    public static BackgroundAudioManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new BackgroundAudioManager(context);
        }
        return ourInstance;
    }

    private void initializeBackgroundAudioModelsArray(Context context) {
        BackgroundAudioModel calm = new BackgroundAudioModel(context, BackgroundAudioModel.BackgroundAudioType.calmnessWater);
        BackgroundAudioModel wood = new BackgroundAudioModel(context, BackgroundAudioModel.BackgroundAudioType.firewoodBurning);
        BackgroundAudioModel rain = new BackgroundAudioModel(context, BackgroundAudioModel.BackgroundAudioType.pouringRain);
        BackgroundAudioModel bird = new BackgroundAudioModel(context, BackgroundAudioModel.BackgroundAudioType.birdsSinging);
        BackgroundAudioModel nature = new BackgroundAudioModel(context, BackgroundAudioModel.BackgroundAudioType.natureBeauty);
        // add to array
        audioModels.add(calm);
        audioModels.add(wood);
        audioModels.add(rain);
        audioModels.add(bird);
        audioModels.add(nature);
    }

    public ArrayList<BackgroundAudioModel> getAudioModels() {
        return audioModels;
    }

    ////////////// Main Audio ////////////////
    private void initializeMainBackgroundAudioPlayer() {
        float tempVolume = findVolumeValueFromProgress(this.playerVolumeProgress);
        mainBackgroundAudioPlayer = MediaPlayer.create(this.mContext, R.raw.main_background_music);
        mainBackgroundAudioPlayer.setLooping(true);
        mainBackgroundAudioPlayer.setVolume(tempVolume, tempVolume);
    }
    public void startMainBackgroundAudio() {
        // Mute is checked only when starting, so muting does not pause a track that is already
        // playing.
        if (mainBackgroundAudioPlayer != null && !mainBackgroundAudioPlayer.isPlaying() && !isBackgroundAudioMuted) {
            mainBackgroundAudioPlayer.start();
        }
    }
    public void stopMainBackgroundAudio() {
        if (mainBackgroundAudioPlayer != null && mainBackgroundAudioPlayer.isPlaying()) {
            mainBackgroundAudioPlayer.pause();
        }
    }

    public boolean isMainBackgroundAudioPlaying() {
        boolean result = false;
        if (mainBackgroundAudioPlayer != null) {
            result = mainBackgroundAudioPlayer.isPlaying();
        }
        return  result;
    }
    public void stopAllSoundsWhenLogout() {
        // Marks each model as not playing and releases its slot, whether or not it was active.
        for (BackgroundAudioModel model : audioModels) {
            model.setPlaying(false);
            stopBackgroundSoundEffect(model);
        }
    }

    public void pauseAllSoundsWhenBackgrounded() {
        // Pauses without releasing, so resumeAllSoundsWhenForegrounded continues each sound where
        // it stopped.
        if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
            mediaPlayer1.pause();
        }
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            mediaPlayer2.pause();
        }
        if (mediaPlayer3 != null && mediaPlayer3.isPlaying()) {
            mediaPlayer3.pause();
        }
        if (mediaPlayer4 != null && mediaPlayer4.isPlaying()) {
            mediaPlayer4.pause();
        }
        if (mediaPlayer5 != null && mediaPlayer5.isPlaying()) {
            mediaPlayer5.pause();
        }
        if (mainBackgroundAudioPlayer != null && mainBackgroundAudioPlayer.isPlaying()) {
            mainBackgroundAudioPlayer.pause();
        }
    }

    public void resumeAllSoundsWhenForegrounded() {
        // Every non-null slot is started, so all active effects resume together.
        if (mediaPlayer1 != null && !mediaPlayer1.isPlaying()) {
            mediaPlayer1.start();
        }
        if (mediaPlayer2 != null && !mediaPlayer2.isPlaying()) {
            mediaPlayer2.start();
        }
        if (mediaPlayer3 != null && !mediaPlayer3.isPlaying()) {
            mediaPlayer3.start();
        }
        if (mediaPlayer4 != null && !mediaPlayer4.isPlaying()) {
            mediaPlayer4.start();
        }
        if (mediaPlayer5 != null && !mediaPlayer5.isPlaying()) {
            mediaPlayer5.start();
        }
        if (mainBackgroundAudioPlayer != null && !mainBackgroundAudioPlayer.isPlaying() && !isBackgroundAudioMuted) {
            mainBackgroundAudioPlayer.start();
        }
    }

    ////////////// Background Audio Effects ////////////////
    public void playBackgroundSoundEffect(BackgroundAudioModel model, int volume) {
        // Also sets the shared volume progress to this value through createAndStartMediaPlayer.
        MediaPlayer tempPlayer = createAndStartMediaPlayer(model.getFileResId(), volume);
        switch (model.getItemType()) {
            case calmnessWater: this.mediaPlayer1 = tempPlayer;break;
            case firewoodBurning: this.mediaPlayer2 = tempPlayer;break;
            case pouringRain: this.mediaPlayer3 = tempPlayer;break;
            case birdsSinging: this.mediaPlayer4 = tempPlayer;break;
            case natureBeauty: this.mediaPlayer5 = tempPlayer;break;
        }
    }

    public void stopBackgroundSoundEffect(BackgroundAudioModel model) {
        // Each case releases the player and nulls its slot, so the pause, resume and volume loops
        // skip it afterwards.
        switch (model.getItemType()) {
            case calmnessWater:
                this.killMediaPlayer(this.mediaPlayer1);
                this.mediaPlayer1 = null;
                break;
            case firewoodBurning:
                this.killMediaPlayer(this.mediaPlayer2);
                this.mediaPlayer2 = null;
                break;
            case pouringRain:
                this.killMediaPlayer(this.mediaPlayer3);
                this.mediaPlayer3 = null;
                break;
            case birdsSinging:
                this.killMediaPlayer(this.mediaPlayer4);
                this.mediaPlayer4 = null;
                break;
            case natureBeauty:
                this.killMediaPlayer(this.mediaPlayer5);
                this.mediaPlayer5 = null;
                break;
        }
    }

    private MediaPlayer createAndStartMediaPlayer(int mediaResId, int volumeFromUser) {
        // Stores the value so getPlayerVolumeProgress reflects the latest effect start.
        this.playerVolumeProgress = volumeFromUser;
        float tempVolume = this.findVolumeValueFromProgress(volumeFromUser);
        MediaPlayer player = MediaPlayer.create(this.mContext, mediaResId);
        player.setLooping(true);
        player.setVolume(tempVolume, tempVolume);
        player.start();
        return player;
    }

    private void killMediaPlayer(MediaPlayer player) {
        try {
            // A released player cannot be reused, which is why callers null the slot afterwards.
            if(player != null) {
                player.release();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /// Volume ///
    public void updatePlayersVolume(int userProgress) {
        // Applies one volume to every live player, including the main track.
        float volume = this.findVolumeValueFromProgress(userProgress);
        if (this.mediaPlayer1 != null) {
            this.mediaPlayer1.setVolume(volume, volume);
        }
        if (this.mediaPlayer2 != null) {
            this.mediaPlayer2.setVolume(volume, volume);
        }
        if (this.mediaPlayer3 != null) {
            this.mediaPlayer3.setVolume(volume, volume);
        }
        if (this.mediaPlayer4 != null) {
            this.mediaPlayer4.setVolume(volume, volume);
        }
        if (this.mediaPlayer5 != null) {
            this.mediaPlayer5.setVolume(volume, volume);
        }
        if (this.mainBackgroundAudioPlayer != null) {
            this.mainBackgroundAudioPlayer.setVolume(volume, volume);
        }
        this.playerVolumeProgress = userProgress;
    }
    public int getPlayerVolumeProgress() {
        return this.playerVolumeProgress;
    }

    // Maps the linear progress onto a logarithmic volume curve
    private float findVolumeValueFromProgress(int userProgress) {
        // Scaling by 0.75 keeps the log argument at 25 or more, so progress 100 gives 1 −
        // log(25)/log(100) ≈ 0.30, and progress 0 gives 1 − 1 = 0.
        float userProgressFloat = userProgress;
        userProgressFloat = (userProgressFloat * 0.75f);
        return 1 - (float) (Math.log(volumeMaxValue - userProgressFloat) / Math.log(volumeMaxValue));
    }
    public boolean isBackgroundAudioMuted() {
        return isBackgroundAudioMuted;
    }
    public void setBackgroundAudioMuted(boolean backgroundAudioMuted) {
        // Takes effect only on later starts of the main track.
        isBackgroundAudioMuted = backgroundAudioMuted;
    }
}
