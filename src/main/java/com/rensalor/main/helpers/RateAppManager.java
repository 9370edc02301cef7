/*
 * Decides on each call to run whether to ask the listener to show a rate-app dialog, based on
 * launch counts and elapsed time kept in its own preferences file. setPromptMinimums and
 * setRunWithoutPlayStore should be called before run, since run reads those fields, and all
 * thresholds default to zero. run counts the launch and records the first launch time. It prompts
 * once the initial thresholds are met and, after an earlier prompt, the next-prompt thresholds
 * too. A stored don't-show-again flag or a missing Play Store ends run before anything is counted.
 */
package com.rensalor.main.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class RateAppManager {

    private static final String TAG = "RateAppManager";

    private SharedPreferences mPreferences;
    private Context mContext;
    private RateAppManagerInterface mListener;
    private int mMinLaunchesUntilInitialPrompt = 0;
    private int mMinDaysUntilInitialPrompt = 0;
    private int mMinLaunchesUntilNextPrompt = 0;
    private int mMinDaysUntilNextPrompt = 0;
    /**
     * Only matters when the Play Store package is absent. When true, run carries on in that case
     * instead of returning.
     */
    private Boolean mRunWithoutPlayStore = false;


    static class PREF {
        public static final String NAME = "rate_app_pref";
        public static final String TOTAL_LAUNCH_COUNT = "PREF_TOTAL_LAUNCH_COUNT";
        public static final String TIME_OF_ABSOLUTE_FIRST_LAUNCH = "PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH";
        public static final String TIME_OF_LAST_PROMPT = "PREF_TIME_OF_LAST_PROMPT";
        public static final String LAUNCHES_SINCE_LAST_PROMPT = "PREF_LAUNCHES_SINCE_LAST_PROMPT";
        /**
         * Read by run to stop all counting and prompting once true.
         */
        private static final String DONT_SHOW_AGAIN = "PREF_DONT_SHOW_AGAIN";
    }

    public RateAppManager(Context context, RateAppManagerInterface listener) {
        mContext = context;
        mListener = listener;
        mPreferences = mContext.getSharedPreferences(PREF.NAME, Context.MODE_PRIVATE);
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt,
                                  int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt,
                                  int minDaysUntilNextPrompt) {
        mMinLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        mMinDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        mMinLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        mMinDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    public void setRunWithoutPlayStore(Boolean runWithoutPlayStore) {
        mRunWithoutPlayStore = runWithoutPlayStore;
    }

    public void resetData() {
        // Clears every key, including the first launch time and the don't-show-again flag, so
        // counting starts over on the next run.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREF.NAME, Context.MODE_PRIVATE).edit();
        editor.clear().commit();
        Log.d(TAG, "Cleared RateAppManager shared preferences.");
    }

    private void showRateDialog() {
        mListener.showRateDialog();
    }

    public void run() {

        if (mPreferences.getBoolean(PREF.DONT_SHOW_AGAIN, false)) return;
        if (!isPlayStoreInstalled()) {
            Log.d(TAG, "No Play Store installed on device.");
            if (!mRunWithoutPlayStore) return;
        }

        // All counter updates go through this one editor and are committed on every branch below,
        // so a launch is counted even when no prompt is shown.
        SharedPreferences.Editor editor = mPreferences.edit();

        long now = System.currentTimeMillis();

        // Increment launch counter
        int prevTotalLaunchCount = mPreferences.getInt(PREF.TOTAL_LAUNCH_COUNT, 0);
        int totalLaunchCount = prevTotalLaunchCount + 1;
        editor.putInt(PREF.TOTAL_LAUNCH_COUNT, totalLaunchCount);

        // Get time of absolute first launch, storing the current time if unset
        long absoluteFirstLaunchTime = mPreferences.getLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, 0);
        // Zero means the time was never recorded. The first counted launch stores its own time, so
        // elapsed days are measured from there.
        if (absoluteFirstLaunchTime == 0) {
            absoluteFirstLaunchTime = now;
            editor.putLong(PREF.TIME_OF_ABSOLUTE_FIRST_LAUNCH, absoluteFirstLaunchTime);
        }

        // Get time of last prompt
        long timeOfLastPrompt = mPreferences.getLong(PREF.TIME_OF_LAST_PROMPT, 0);

        // Get launches since last prompt
        int launchesSinceLastPrompt = mPreferences.getInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0);
        launchesSinceLastPrompt++;
        editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, launchesSinceLastPrompt);

        // Check to see if all conditions have been satisfied
        if (totalLaunchCount >= mMinLaunchesUntilInitialPrompt && (now - absoluteFirstLaunchTime >= mMinDaysUntilInitialPrompt * 24L * 60 * 60 * 1000)) {
            // A last-prompt time of 0 means no prompt yet, so only the initial thresholds apply.
            // After a prompt, both the launches since it and the days since it must reach the
            // next-prompt minimums, e.g. 10 launches and 7 days.
            if (timeOfLastPrompt == 0 || (launchesSinceLastPrompt >= mMinLaunchesUntilNextPrompt && (now - timeOfLastPrompt) >= mMinDaysUntilNextPrompt * 24L * 60 * 60 * 1000)) {
                // The prompt time and the reset counter are committed before the listener runs.
                editor.putLong(PREF.TIME_OF_LAST_PROMPT, now);
                editor.putInt(PREF.LAUNCHES_SINCE_LAST_PROMPT, 0);
                editor.commit();
                showRateDialog();
            } else {
                editor.commit();
            }
        } else {
            editor.commit();
        }

    }


    //Check if Google Play Store is installed on device
    private Boolean isPlayStoreInstalled() {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Looks up the Play Store package; a NameNotFoundException means it is not installed.
            packageManager.getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public interface RateAppManagerInterface {
        void showRateDialog();
    }
}
