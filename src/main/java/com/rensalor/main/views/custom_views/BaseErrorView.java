/*
 * Shows an error text in a banner that fades in and, on request, hides itself after a delay.
 * setErrorInfo sets the text, showErrorView shows it and hideErrorView hides it. Both show and
 * hide first cancel autoHideRunnable, so at most one delayed hide is pending at a time.
 */
package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

/**
 * Error banner of the screens. It starts hidden; showErrorView shows the text set by setErrorInfo.
 */
public class BaseErrorView extends FrameLayout {
    private static final int ANIMATION_DURATION = 300;
    /**
     * Counted from the last showErrorView call, since each call restarts the timer.
     */
    private static final int AUTO_HIDE_DELAY = 3000;

    private AppCompatTextView errorTextView;

    /**
     * Kept in a field so removeCallbacks can cancel this exact instance.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorView(true);
        }
    };

    public BaseErrorView(Context context) {
        this(context, null);
    }

    public BaseErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.view_base_error);
    }

    /** The layout holds the text view error_textView. */
    protected BaseErrorView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        // Inflates into this view itself, so the layout's views become its children and
        // findViewById can reach error_textView.
        inflate(getContext(), layout, this);
        errorTextView = findViewById(R.id.error_textView);
        // Hidden from the start, so the first showErrorView runs the fade-in.
        setVisibility(View.GONE);
    }

    public void setErrorInfo(String error) {
        errorTextView.setText(error);
    }

    /**
     * Fades the banner in. With autoHide it hides itself after AUTO_HIDE_DELAY ms.
     */
    public void showErrorView(boolean autoHide) {
        removeCallbacks(autoHideRunnable);
        // Already visible: no second fade, only the timer is reset.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(ANIMATION_DURATION);
            startAnimation(fadeIn);
        }
        if (autoHide) {
            postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
        }
    }

    public void hideErrorView(boolean animated) {
        removeCallbacks(autoHideRunnable);
        // Nothing more to do when already hidden; the pending hide was still cancelled above.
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
