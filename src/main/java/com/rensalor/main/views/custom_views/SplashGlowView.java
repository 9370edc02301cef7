package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.rensalor.main.R;

/**
 * Halo behind the splash logo: two lights that pulse a few times when animateLights is called.
 */
public class SplashGlowView extends FrameLayout {
    private static final int PULSE_DURATION = 1000;
    private static final int PULSE_REPEAT_COUNT = 3;

    private View innerLight, outerLight;

    public SplashGlowView(Context context) {
        super(context);
        init();
    }

    public SplashGlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_splash_glow, this);
        innerLight = findViewById(R.id.innerLight);
        outerLight = findViewById(R.id.outerLight);
    }

    /**
     * The outer light pulses half a pulse after the inner one. The pulses end after
     * PULSE_REPEAT_COUNT repeats.
     */
    public void animateLights() {
        pulse(innerLight, 0);
        pulse(outerLight, PULSE_DURATION / 2);
    }

    private void pulse(View light, int startOffset) {
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1f);
        anim.setDuration(PULSE_DURATION);
        anim.setStartOffset(startOffset);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(PULSE_REPEAT_COUNT);
        light.startAnimation(anim);
    }
}
