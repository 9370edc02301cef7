/*
 * Runs an overlay panel listing one SoundEffectItemView per audio model taken from
 * BackgroundAudioManager, with a volume bar, a close button and a background music toggle. Item
 * taps arrive in soundItemTapped, which starts or stops that model's sound in the manager at the
 * bar's current volume. Opening and closing each run a 500 ms fade of the content together with
 * per-row slides; during them isAnimationInProgress is true and the close button is disabled, and
 * only the background fade's end callback clears both. The host is told through
 * SoundsEffectsViewInterface just before each animation starts.
 */
package com.rensalor.main.views.custom_views.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.BackgroundAudioManager;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.ui.BackgroundAudioModel;

import java.util.ArrayList;

public class SoundsEffectsView extends RelativeLayout implements View.OnClickListener, SoundEffectItemView.SoundEffectItemViewInterface, SeekBar.OnSeekBarChangeListener {

    private Context mContext;

    private ScrollView scrollView;
    private RelativeLayout btn_sound_container;
    private RelativeLayout contentContainer;

    private LinearLayout itemsContainer;
    private SeekBar volumeBar;
    private RelativeLayout btn_bg_music_container;

    private RoundedImageView image_bg_music_icon;

    /**
     * A new list built once at construction; the rows are created from it only in init, so models
     * added to the manager later get no row.
     */
    private ArrayList<BackgroundAudioModel> audioModels;

    /**
     * Raised at the start of opening and closing, cleared only when the content fade ends;
     * isSoundsEffectVisible reports false while it is true.
     */
    private boolean isAnimationInProgress;

    /**
     * May be null; both callbacks check before calling.
     */
    private SoundsEffectsViewInterface viewInterface;

    public SoundsEffectsView(Context context) {
        super(context);
        init(context);
    }

    public SoundsEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SoundsEffectsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_sounds_effects_view, this);

        mContext = context;
        scrollView = findViewById(R.id.scrollView);
        btn_sound_container = findViewById(R.id.btn_sound_container);
        contentContainer = findViewById(R.id.contentContainer);
        itemsContainer = findViewById(R.id.itemsContainer);
        volumeBar = findViewById(R.id.volumeBar);
        btn_bg_music_container = findViewById(R.id.btn_bg_music_container);
        image_bg_music_icon = findViewById(R.id.image_bg_music_icon);

        btn_sound_container.setOnClickListener(this);
        btn_bg_music_container.setOnClickListener(this);

        audioModels = new ArrayList<>();
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);
        // Holds the model objects the manager returns; rows flip the playing flag on these same
        // objects before soundItemTapped reads it.
        audioModels.addAll(manager.getAudioModels());

        initializeViewItems();
    }

    private void initializeViewItems() {
        // Clearing first means a repeat call rebuilds the rows instead of adding duplicates.
        itemsContainer.removeAllViews();

        for (int i = 0; i < audioModels.size(); i++) {
            BackgroundAudioModel audioModel = audioModels.get(i);

            // Create item view
            SoundEffectItemView itemView = new SoundEffectItemView(mContext);
            itemView.setViewInterface(this);
            // i becomes the row's tag, so rows 0, 2, 4 slide on the left and 1, 3, 5 on the right.
            itemView.setItemData(audioModel, i);
            itemsContainer.addView(itemView);
        }

        // SRC_IN keeps the track's shape and paints it white.
        volumeBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

        volumeBar.setMax(100);
        // Set to 0 before the listener is attached, so this starting value is not sent to
        // updatePlayersVolume; the stored volume is loaded each time the panel opens.
        volumeBar.setProgress(0);
        // From here on, user drags and later setProgress calls both reach onProgressChanged and so
        // the manager.
        volumeBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_sound_container) {
            hideSoundsEffectView();
        } else if (viewId == R.id.btn_bg_music_container) {
            toggleBackgroundAudio();
        }
    }

    private void toggleBackgroundAudio() {
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);

        // Decides from the manager's live state rather than from the icon, then redraws the icon
        // to match.
        if (manager.isMainBackgroundAudioPlaying()) {
            manager.setBackgroundAudioMuted(true);
            manager.stopMainBackgroundAudio();
        } else {
            manager.setBackgroundAudioMuted(false);
            manager.startMainBackgroundAudio();
        }

        updateBackgroundAudioButtonStyle();
    }

    //region Public Methods

    public void setViewInterface(SoundsEffectsViewInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    public boolean isSoundsEffectVisible() {
        // Worked: right after showSoundsEffectView the view is VISIBLE but this returns false
        // until the 500 ms fade ends; once hidden it is false because the view is GONE.
        if (getVisibility() == VISIBLE && !isAnimationInProgress) {
            return true;
        } else {
            return false;
        }
    }

    public void showSoundsEffectView() {
        SoundsManager.getInstance(mContext).playSound(SoundsManager.AppSounds.Sound1);
        animateViewWhenLoad();
    }

    public void hideSoundsEffectView() {
        SoundsManager.getInstance(mContext).playSound(SoundsManager.AppSounds.Sound2);
        // Raised before any animation starts; animateBackgroundWhenClose's end callback lowers it
        // after the panel goes GONE.
        isAnimationInProgress = true;
        btn_sound_container.setEnabled(false);

        if (viewInterface != null) {
            viewInterface.startSoundsViewCloseAnimation();
        }

        // Rows and background start together, all 500 ms long, so they finish together.
        animateItemsWhenDismiss();
        animateBackgroundWhenClose();
    }

    //endregion

    //region Animation

    private void animateViewWhenLoad() {
        // update audio players volume
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);
        // Loads the manager's stored volume into the bar; since the listener is attached, a change
        // here is passed back to updatePlayersVolume.
        volumeBar.setProgress(manager.getPlayerVolumeProgress());

        // Each opening starts from the top of the list.
        scrollView.scrollTo(0, 0);
        isAnimationInProgress = true;
        btn_sound_container.setEnabled(false);
        // Made visible before the animations start so they are drawn from their first frame.
        setVisibility(VISIBLE);

        if (viewInterface != null) {
            viewInterface.startSoundsViewLoadAnimation();
        }

        animateItemsWhenLoad();
        animateBackgroundWhenLoad();
        // Redrawn on every opening because the music state can change while the panel is hidden.
        updateBackgroundAudioButtonStyle();
    }

    private void updateBackgroundAudioButtonStyle() {
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);

        if (manager.isMainBackgroundAudioPlaying()) {
            image_bg_music_icon.setImageResource(R.drawable.music_on);
        } else {
            image_bg_music_icon.setImageResource(R.drawable.music_off);
        }
    }

    private void animateBackgroundWhenClose() {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(500);
        // fillAfter keeps the content at zero opacity after the fade instead of snapping back to
        // full before the panel is hidden.
        alpha.setFillAfter(true);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after the fade ends does the panel go GONE and the close button and flag
                // reopen, so a second close cannot start mid-fade.
                setVisibility(GONE);
                btn_sound_container.setEnabled(true);
                isAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        contentContainer.startAnimation(alpha);
    }

    private void animateBackgroundWhenLoad() {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(500);
        alpha.setFillAfter(true);

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3f);
        alpha.setInterpolator(decelerateInterpolator);

        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Resets the container's own alpha to full so the animation's 0-to-1 value alone
                // decides how opaque it looks.
                contentContainer.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Opening counts as finished here, not in the row animations; both last 500 ms.
                btn_sound_container.setEnabled(true);
                isAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        contentContainer.startAnimation(alpha);
    }

    private void animateItemsWhenLoad() {
        int childCount = itemsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = itemsContainer.getChildAt(i);
            // Children of other types are skipped. Each row resyncs its indicator first, because a
            // model's flag may have changed while the panel was hidden.
            if (child instanceof SoundEffectItemView) {
                ((SoundEffectItemView) child).updatePlayingStyle();
                ((SoundEffectItemView) child).startItemLoadAnimation();
            }
        }
    }

    private void animateItemsWhenDismiss() {
        int childCount = itemsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = itemsContainer.getChildAt(i);
            if (child instanceof SoundEffectItemView) {
                ((SoundEffectItemView) child).startItemDismissAnimation();
            }
        }
    }

    //endregion

    //region SoundEffectItemsViewInterface Methods

    @Override
    public void soundItemTapped(BackgroundAudioModel audioModel) {
        // The row has already flipped the flag, so true means the user just switched this sound
        // on.
        boolean shouldPlay = audioModel.isPlaying();
        BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);
        if (shouldPlay) {
            // play these audio model
            manager.playBackgroundSoundEffect(audioModel, volumeBar.getProgress());
            TrackingManager.getSharedInstance(mContext).sendPlaySoundEffectEvent(audioModel.getTitle());
        } else {
            // stop these audio model
            manager.stopBackgroundSoundEffect(audioModel);
        }
    }

    //endregion

    //region SeekBar.OnSeekBarChangeListener Methods

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int viewId = seekBar.getId();
        // Checks the id because only the volume bar should drive player volume.
        if (viewId == R.id.volumeBar) {
            BackgroundAudioManager manager = BackgroundAudioManager.getInstance(mContext);
            // Runs for user drags and for programmatic setProgress, such as the one in
            // animateViewWhenLoad.
            manager.updatePlayersVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //endregion

    //region Static Interface

    public interface SoundsEffectsViewInterface {
        /**
         * Called at the start of opening, before the row and background animations begin.
         */
        void startSoundsViewLoadAnimation();

        /**
         * Called at the start of closing, after the close sound plays and before the rows slide
         * out.
         */
        void startSoundsViewCloseAnimation();
    }

    //endregion
}
