/*
 * Wraps a VideoView that plays the clip at a stored URI on a loop, slowed to 0.6 speed on Android
 * M and newer. setVideoUri must come before playVideo, which loads the clip and starts it after a
 * delay; pauseVideo stops playback.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.rensalor.main.R;

public class CustomVideoView extends RelativeLayout {

    private Context mContext;

    private VideoView videoView;

    private String videoUri;

    public CustomVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_video_view_container, this);

        mContext = context;

        videoView = findViewById(R.id.videoView);
        // Runs each time a clip finishes preparing, so speed and looping are applied again on
        // every playVideo call.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                //On Android M and newer, slow down the video
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams myPlayBackParams = new PlaybackParams();
                    myPlayBackParams.setSpeed(0.6f);
                    mediaPlayer.setPlaybackParams(myPlayBackParams);
                }
                mediaPlayer.setLooping(true);
            }
        });

    }

    public void setVideoUri(String uriFilePath) {
        videoUri = uriFilePath;
    }

    /**
     * Setting the URI starts preparing the clip. The start is posted after delayOnMillis on a
     * Handler bound to the calling thread's looper, so this must be called on a looper thread such
     * as the main thread.
     */
    public void  playVideo(int delayOnMillis) {

        //parse the stored video uri
        Uri uri = Uri.parse(videoUri);
        //set the video uri
        videoView.setVideoURI(uri);

        Handler handler = new Handler();

        //start handler with delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
            }
        }, delayOnMillis);

    }

    public void pauseVideo() {
        // stopPlayback releases the player, so playing again needs another playVideo call, which
        // sets the URI anew.
        videoView.stopPlayback();
    }
}
