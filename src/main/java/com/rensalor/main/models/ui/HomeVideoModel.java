/*
 * Turns a raw resource id into an android.resource URI string made of the package name followed by
 * the resource id, for video playback.
 */
package com.rensalor.main.models.ui;

import android.content.Context;

import java.io.Serializable;

public class HomeVideoModel implements Serializable {

    String videoUri;

    public HomeVideoModel(Context context, int rawFileRes) {

        videoUri = "android.resource://" + context.getPackageName() + "/" + rawFileRes;
    }

    public String getVideoUri() {
        return videoUri;
    }
}
