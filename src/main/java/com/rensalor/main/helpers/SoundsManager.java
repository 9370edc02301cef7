/*
 * Preloads eight short effects into a single SoundPool held by a lazily created shared instance,
 * and plays them by enum. Each AppSounds value is the index into soundsIds where the ID returned
 * by load is kept, so the enum and the array must keep the same order and size. cleanUpSoundPool
 * releases the pool. After that, playSound does nothing and getInstance keeps returning this same
 * instance.
 */
package com.rensalor.main.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.rensalor.main.R;

public class SoundsManager {

    private static SoundsManager ourInstance;

    private Context mContext;
    private SoundPool soundPool;
    private int[] soundsIds;


    public static SoundsManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SoundsManager(context);
        }
        return ourInstance;
    }

    private SoundsManager(Context context) {
        mContext = context;
        int streamType = AudioManager.STREAM_MUSIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both branches allow one stream, so at most one effect plays at a time. The stream
            // type is used only by the older constructor.
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        } else {
            soundPool = new SoundPool(1, streamType, 0);
        }

        // Slot order matches the AppSounds values 0 to 7.
        soundsIds = new int[8];
        soundsIds[0] = soundPool.load(mContext, R.raw.effect_cancel_login_signup, 1);

        soundsIds[1] = soundPool.load(mContext, R.raw.effect_launchtohome, 1);

        soundsIds[2] = soundPool.load(mContext, R.raw.effect_goals, 1);

        soundsIds[3] = soundPool.load(mContext, R.raw.effect_select_goal, 1);

        soundsIds[4] = soundPool.load(mContext, R.raw.effect_switchonoff, 1);

        soundsIds[5] = soundPool.load(mContext, R.raw.effect_sound1, 1);

        soundsIds[6] = soundPool.load(mContext, R.raw.effect_sound2, 1);

        soundsIds[7] = soundPool.load(mContext, R.raw.effect_sound3, 1);
    }

    public void cleanUpSoundPool() {
        if (soundPool != null) {
            try {
                soundPool.release();
                // Nulling the field is what turns later playSound calls into no-ops.
                soundPool = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playSound(AppSounds sound) {
        if (soundPool != null) {
            // Plays at full left and right volume, priority 1, with no loop and at normal rate.
            soundPool.play(soundsIds[sound.getValue()], 1, 1, 1, 0, 1);
        }
    }

    public enum AppSounds {
        CancelLoginSignup(0), LaunchToHome(1), goals(2), selectGoal(3), switchOnOff(4), Sound1(5), Sound2(6), Sound3(7);
        private final int value;
        private AppSounds(int value){ this.value = value; }
        public int getValue(){ return value;}
    }
}
