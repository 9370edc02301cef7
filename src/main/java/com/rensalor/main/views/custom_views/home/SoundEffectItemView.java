/*
 * Shows one background audio model as a tappable row with its image and title, and keeps a looping
 * playing indicator in step with the model's playing flag. setItemData must run before any tap or
 * updatePlayingStyle, because both read the model directly. A tap first flips the model's flag,
 * then notifies the listener, then redraws the indicator from the model, so the listener already
 * sees the new state. The row index given with the data only picks a side for the slide
 * animations: even indexes move on the left, odd ones on the right.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.BackgroundAudioModel;
import com.rensalor.main.utils.ResourcesUtil;

public class SoundEffectItemView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private RoundedImageView item_image;
    private AppCompatTextView text_title;
    private RelativeLayout container;
    private RoundedImageView playingIndicator;

    /**
     * Told once per tap, after the model's flag has been flipped; may stay null, and the tap still
     * toggles the model.
     */
    private SoundEffectItemViewInterface viewInterface;

    /**
     * The caller's object itself, not a copy; handleItemTapped calls setPlaying on it, so every
     * other holder of this object sees the change.
     */
    private BackgroundAudioModel audioModel;

    /**
     * Only its parity is used. It starts at -1, and in Java -1 % 2 is -1, which is not 0, so a row
     * with no tag slides on the right like odd rows.
     */
    private int itemTag;

    public SoundEffectItemView(Context context) {
        super(context);
        init(context);
    }

    public SoundEffectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundEffectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.partial_sound_effect_custom_view, this);
        mContext = context;
        item_image = findViewById(R.id.item_image);
        text_title = findViewById(R.id.text_title);
        container = findViewById(R.id.container);
        playingIndicator = findViewById(R.id.playingIndicator);

        // Only the container takes taps; startItemDismissAnimation disables it so a row cannot be
        // toggled while it slides out.
        container.setOnClickListener(this);

        itemTag = -1;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.container) {
            handleItemTapped();
        }
    }

    private void handleItemTapped() {
        // The model is the only holder of playing state, so audioModel must already be set by
        // setItemData or this dereference fails.
        boolean shouldPlay = !audioModel.isPlaying();
        audioModel.setPlaying(shouldPlay);

        if (viewInterface != null){
            viewInterface.soundItemTapped(audioModel);
        }

        // Read back from the model rather than reusing shouldPlay, so if the listener changed the
        // flag, the indicator follows the listener.
        setIsPlaying(audioModel.isPlaying());
    }

    //region Getters and Setters

    public void setViewInterface(SoundEffectItemViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    private void setIsPlaying(boolean isPlaying) {
        if (isPlaying) {
            playingIndicator.setVisibility(VISIBLE);
            startPlayingIndicatorAnimation();
        } else {
            playingIndicator.setVisibility(GONE);
            // Drops the looping indicator animation along with hiding the view.
            playingIndicator.setAnimation(null);
        }
    }

    public void setItemData(BackgroundAudioModel model, int currentTag) {
        audioModel = model;
        itemTag = currentTag;

        // image icon
        int imageIdentifier = ResourcesUtil.getResourcesIdentifier(model.getImageName());
        // 0 is Android's id for no resource; in that case the image already showing stays.
        if (imageIdentifier != 0) {
            item_image.setImageResource(imageIdentifier);
        }

        text_title.setText(model.getTitle());

        // Syncs the indicator with whatever flag the model carries at bind time.
        updatePlayingStyle();
    }

    public void updatePlayingStyle() {
        setIsPlaying(audioModel.isPlaying());
    }

    //endregion

    //region Animation

    public void startItemLoadAnimation() {
        // Worked: tag 0 starts half the parent's width to the left (-0.5), tag 3 half to the right
        // (0.5), so neighbouring rows come in from opposite sides.
        float fromValue = -0.5f;
        if (itemTag % 2 != 0) {
            fromValue = 0.5f;
        }

        // slide the item in horizontally while fading it in
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation translationAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, fromValue,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);

        translationAnimation.setDuration(500);
        set.addAnimation(translationAnimation);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(500);
        set.addAnimation(alpha);

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3f);
        set.setInterpolator(decelerateInterpolator);

        startAnimation(set);
    }

    public void startItemDismissAnimation() {
        // Re-enabled in onAnimationEnd. No fill-after is set, so after 500 ms the row returns to
        // its laid-out position at full opacity.
        container.setEnabled(false);

        float toValue = -0.5f;
        if (itemTag % 2 != 0) {
            toValue = 0.5f;
        }

        // slide the item out horizontally while fading it out
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation translationAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, toValue,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);

        translationAnimation.setDuration(500);
        set.addAnimation(translationAnimation);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(500);
        set.addAnimation(alpha);

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3f);
        set.setInterpolator(decelerateInterpolator);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(set);
    }

    /**
     * Moves from half its own size left and down to half right and up, then, with REVERSE and
     * INFINITE, back again every 700 ms until hidden.
     */
    private void startPlayingIndicatorAnimation() {
        // Create TranslateAnimation object
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, -0.5f);

        // Set duration
        translateAnimation.setDuration(700);

        // Set the interpolator for animation
        translateAnimation.setInterpolator(new DecelerateInterpolator(1f));

        // Set repeat count
        translateAnimation.setRepeatCount(Animation.INFINITE);

        // Set repeat mode
        translateAnimation.setRepeatMode(Animation.REVERSE);

        playingIndicator.startAnimation(translateAnimation);
    }

    //endregion

    //region Static Interface

    public interface SoundEffectItemViewInterface {
        /**
         * Called after the model's playing flag has been flipped, so isPlaying() gives the state
         * the user just chose.
         */
        void soundItemTapped(BackgroundAudioModel audioModel);
    }

    //endregion
}
