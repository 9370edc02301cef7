/*
 * Describes one background sound item. The constructor takes a BackgroundAudioType and resolves
 * three things once: the display title from string resources, the raw audio resource ID, and an
 * image name from fixed switches. After construction only the playing flag changes, through
 * setPlaying. A constant missing from a switch gets an empty title, an empty image name or a file
 * ID of -1.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import com.rensalor.main.R;

import java.io.Serializable;

public class BackgroundAudioModel implements Serializable {
    /*
     *  POJO class for Audio Background items
     */
    private String title;
    /**
     * Raw audio resource ID for the type; -1 when the type matched no case.
     */
    private int fileResId;
    private String imageName;
    /**
     * Starts false in the constructor; only setPlaying changes it.
     */
    private boolean isPlaying;
    private BackgroundAudioType itemType;

    // Note: If you are adding new Type to your effects, don't forget to add it's details to
    // "findItemTitle(Context)", "findItemImageName(BackgroundAudioType)" and "findItemFileResID(BackgroundAudioType)"
    public enum BackgroundAudioType{
        calmnessWater,
        firewoodBurning,
        pouringRain,
        birdsSinging,
        natureBeauty
    }

    /**
     * The Context is used only to read the title string and is not kept in a field.
     */
    public BackgroundAudioModel(Context context, BackgroundAudioType type) {
        this.itemType = type;
        this.title = findItemTitle(context,type);
        this.fileResId = findItemFileResID(type);
        this.imageName = findItemImageName(type);
        this.isPlaying = false;
    }

    private String findItemTitle(Context context, BackgroundAudioType type){

        String title = "";

        // A null type throws NullPointerException here, because a switch on an enum dereferences
        // it.
        switch (type) {
            case calmnessWater:
                title = context.getResources().getString(R.string.calmness_water_audio_title);
                break;
            case firewoodBurning:
                title = context.getResources().getString(R.string.firewood_burning_audio_title);
                break;
            case pouringRain:
                title = context.getResources().getString(R.string.pouring_rain_audio_title);
                break;
            case birdsSinging:
                title = context.getResources().getString(R.string.birds_singing_audio_title);
                break;
            case natureBeauty:
                title = context.getResources().getString(R.string.nature_beauty_audio_title);
                break;
        }
        return title;
    }

    private String findItemImageName(BackgroundAudioType type){
        // A bare drawable name rather than a resource ID; for example, pouringRain gives
        // "sound_effect_rain".
        String imageName = "";

        switch (type) {
            case calmnessWater:
                imageName = "sound_effect_water";
                break;
            case firewoodBurning:
                imageName = "sound_effect_fire";
                break;
            case pouringRain:
                imageName = "sound_effect_rain";
                break;
            case birdsSinging:
                imageName = "sound_effect_birds";
                break;
            case natureBeauty:
                imageName = "sound_effect_nature";
                break;
        }

        return imageName;

    }

    private int findItemFileResID(BackgroundAudioType type){
        // -1 is the result when no case matches, which lets callers tell a missing mapping from a
        // real ID.
        int fileResID = -1;
        switch (type) {
            case calmnessWater:
                fileResID = R.raw.sea_waves;
                break;
            case firewoodBurning:
                fileResID = R.raw.fire;
                break;
            case pouringRain:
                fileResID = R.raw.rain;
                break;
            case birdsSinging:
                fileResID = R.raw.birds;
                break;
            case natureBeauty:
                fileResID = R.raw.nature;
                break;
        }
        return fileResID;
    }


    // region :: Getters
    public String getTitle() {
        return title;
    }
    public int getFileResId() {
        return fileResId;
    }
    public String getImageName() {
        return imageName;
    }
    public boolean isPlaying() {
        return isPlaying;
    }
    public BackgroundAudioType getItemType() {
        return itemType;
    }
    // endregion

    // region :: Setters
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
    // endregion
}
