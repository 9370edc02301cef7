package com.rensalor.main.models.ui;

import android.content.Context;

import java.io.Serializable;

public class HomeVideoModel implements Serializable {

    String videoUri;

    public HomeVideoModel(Context context, int rawFileRes) {

        String urlString = "android.resource://" + context.getPackageName() + "/" + rawFileRes;
        videoUri = urlString;
    }

    public String getVideoUri() {
        return videoUri;
    }
}
