package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

/**
 * Large success message over the screen. It starts hidden; showMessageView shows the text set by
 * setSuccessMessage and hides it again after MESSAGE_DURATION ms.
 */
public class MessageLargeView extends FrameLayout {
    private static final int ANIMATION_DURATION = 300;
    private static final int MESSAGE_DURATION = 3000;

    private AppCompatTextView messageTextView;

    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideMessageView(true);
        }
    };

    public MessageLargeView(Context context) {
        super(context);
        init();
    }

    public MessageLargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_message_large, this);
        messageTextView = findViewById(R.id.message_textView);
        setVisibility(View.GONE);
    }

    public void setSuccessMessage(String message) {
        messageTextView.setText(message);
    }

    public void showMessageView(boolean animated) {
        removeCallbacks(autoHideRunnable);
        setVisibility(View.VISIBLE);
        if (animated) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(ANIMATION_DURATION);
            startAnimation(fadeIn);
        }
        postDelayed(autoHideRunnable, MESSAGE_DURATION);
    }

    public void hideMessageView(boolean animated) {
        removeCallbacks(autoHideRunnable);
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (animated) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(ANIMATION_DURATION);
            startAnimation(fadeOut);
        }
        setVisibility(View.GONE);
    }
}
