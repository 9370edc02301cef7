/*
 * Plays a one-shot entrance animation for a slogan block inflated from a layout: the whole view
 * fades in, a top line and a bottom line stretch vertically, and the slogan text slides upward.
 * startViwAnimation starts all four animations with the same duration and start offset, so they
 * run together, and each one keeps its end state through fill-after. The child views are looked up
 * once in init, which every constructor calls.
 */
package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

public class SplashSloganView extends RelativeLayout {
    private View topLine, bottomLine;
    private AppCompatTextView sloganTextView;
    private Context mContext;

    public SplashSloganView(Context context) {
        super(context);
        init(context);
    }

    public SplashSloganView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplashSloganView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.partial_splash_slogan_view, this);
        topLine = findViewById(R.id.topLine);
        bottomLine = findViewById(R.id.bottomLine);
        sloganTextView = findViewById(R.id.slogan_textView);
        mContext = context;
    }


    /**
     * Callers pass milliseconds. The fade is applied to this view itself, so the lines and text
     * animate inside a container that is also fading in.
     */
    public void startViwAnimation(int animDuration, int startOffset) {
        startAlphaAnimation(animDuration, startOffset);
        // The top line grows from its top edge (pivot 0) and the bottom line from its bottom edge
        // (pivot 1), so they stretch toward opposite ends.
        scaleView(topLine, 0, 1.f, 0, animDuration, startOffset);
        translateSloganText(sloganTextView, animDuration, startOffset);
        scaleView(bottomLine, 0, 1.0f, 1.0f, animDuration, startOffset);
    }


    private void translateSloganText(View sloganTv, int animDuration, int startOffset) {
        // The offsets are fractions of the text's own height. With a height of 100 px the text
        // starts 75 px down and settles 37 px down, a rise of 38 px.
        float translateDiff = 0.37f;
        Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, translateDiff);
        slideUp.setDuration(animDuration);
        slideUp.setStartOffset(startOffset);
        slideUp.setInterpolator(new DecelerateInterpolator(1.0f));
        slideUp.setFillAfter(true);
        sloganTv.startAnimation(slideUp);
    }

    private void startAlphaAnimation(int animDuration, int startOffset) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(animDuration);
        fadeIn.setFillAfter(true);
        fadeIn.setStartOffset(startOffset);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view's own alpha is set to full as the fade starts, so the animated alpha
                // from 0 to 1 is the only thing limiting visibility.
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });


        startAnimation(fadeIn);
    }

    /**
     * Only the Y axis is scaled. X stays at 1, with its pivot at the left edge.
     */
    private void scaleView(View v, float fromY, float toY, float pivotY, int duration, int startOffset) {
        Animation anim = new ScaleAnimation(
                1.0f, 1.0f, // Start and end values for the X axis scaling
                fromY, toY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, pivotY); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator(1.0f));
        anim.setStartOffset(startOffset);
        v.startAnimation(anim);
    }

}
