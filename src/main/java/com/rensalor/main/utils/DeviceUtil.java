/*
 * Static helpers around the device: converting dp to pixels, enabling or disabling a whole view
 * tree, checking for a network connection and building a readable device name.
 */
package com.rensalor.main.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class DeviceUtil {

    public static int convertFromDpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density, e.g. 16 dp at density 2.0 gives 32.0,
        // and Math.round gives the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Enables or disables every view inside the group, at any depth.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            // Recursion reaches nested groups; the group passed in keeps its own enabled state,
            // only its descendants change.
            if (child instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) child, enabled);
            }
        }
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G960F"; the model alone when it already names the
     * manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both are lower-cased with an English locale so the check does not depend on the device
        // language, e.g. manufacturer "abc" and model "ABC 12" give "ABC 12".
        if (model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Only the first character is upper-cased; the rest keeps its case.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
