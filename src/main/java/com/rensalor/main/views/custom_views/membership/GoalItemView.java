/*
 * Shows one tappable goal as a rounded box whose background and title colour follow whether its
 * GoalItemModel is selected. A parent calls setupGoalItemView first, which fixes the slot index
 * and the listener; the index picks the gradient, corner radius and stroke that initializeColors
 * builds. loadGoalData then binds a model and its title. Each tap flips the local flag and the
 * model's flag together, plays a sound only when turning on, notifies the listener, and repaints
 * through updateViewStyle, which is the only place the background and text colour are set.
 */
package com.rensalor.main.views.custom_views.membership;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.interfaces.GoalItemViewInterface;
import com.rensalor.main.models.ui.GoalItemModel;
import com.rensalor.main.utils.DeviceUtil;

public class GoalItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Context passed to the constructor, used for resources and for the sound player.
     */
    private Context mContext;
    private GoalItemModel goalItemModel;
    /**
     * Stays null when the slot index has no colour pair; updateViewStyle then uses defaultDrawable
     * for the selected state too.
     */
    private GradientDrawable selectedDrawable;
    private GradientDrawable defaultDrawable;
    private GoalItemViewInterface goalItemViewInterface;

    private RelativeLayout viewContainer;
    private AppCompatTextView goal_title;

    /**
     * Holds -1 until setupGoalItemView runs; only 0 to 8 map to colours in initializeColors.
     */
    private int index;
    /**
     * Mirrors the bound model: loadGoalData reads it from the model and each tap writes it back,
     * so the two agree after either call.
     */
    private boolean isSelected;



    public GoalItemView(Context context) {
        super(context);
        init(context);
    }
    public GoalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }
    public GoalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_goal_item_view, this);
        mContext = context;

        viewContainer = findViewById(R.id.container);
        goal_title = findViewById(R.id.goal_title);

        // Only the inner container listens, so taps on this root outside it do nothing; onClick
        // also checks the id before acting.
        viewContainer.setOnClickListener(this);

        index = -1;

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.container){
            goalItemViewTapped();
        }
    }

    /**
     * Without a bound model the flag is not toggled, but the listener is still called and the
     * style redrawn. The sound is chosen before the flip, so it plays only on the unselected to
     * selected change.
     */
    private void goalItemViewTapped() {

        if(goalItemModel != null){
            if(!isSelected){
                SoundsManager.getInstance(mContext).playSound(SoundsManager.AppSounds.selectGoal);
            }
            isSelected = !isSelected;
            goalItemModel.setSelected(isSelected);

        }

        if(goalItemViewInterface != null){
            goalItemViewInterface.itemsViewSelectionChanged();
        }

        updateViewStyle();
    }

    /**
     * Must run before a model is shown. If it is skipped, defaultDrawable stays null and
     * updateViewStyle clears the background. It resets isSelected to false, but a later
     * loadGoalData overwrites that from the model.
     */
    public void setupGoalItemView(int i, GoalItemViewInterface delegate) {

        isSelected = false;

        index = i;

        goalItemViewInterface = delegate;

        initializeColors();

        updateViewStyle();
    }

    /**
     * The model must be non-null, because its isSelected is read directly; the reference is kept,
     * so taps change this same object.
     */
    public void loadGoalData(GoalItemModel goalItemModel) {
        this.goalItemModel = goalItemModel;
        isSelected = goalItemModel.isSelected();

        goal_title.setText(goalItemModel.getTitle());

        updateViewStyle();
    }

    /**
     * Builds both backgrounds for this slot. For index 1, the selected state is a top-to-bottom
     * salmon to bubbleGumPink gradient with _35sdp corners. The default state is a flat black050
     * fill with the same corners and a 1 dp carnation stroke. For an index outside 0 to 8 all four
     * values stay 0, so no selected drawable is made and the default fill has square corners and
     * no stroke.
     */
    private void initializeColors() {

        // set colors
        int topColor = 0;
        int bottomColor = 0;
        float pixelRadius = 0;
        int strokeColor = 0;


        if(index == 0){
            topColor = mContext.getResources().getColor(R.color.liliacTwo);
            bottomColor = mContext.getResources().getColor(R.color.periwinkleBlueTwo);
            pixelRadius = mContext.getResources().getDimension(R.dimen._46sdp);
            strokeColor = mContext.getResources().getColor(R.color.periwinkleBlue);
        }else if(index == 1){
            topColor = mContext.getResources().getColor(R.color.salmon);
            bottomColor = mContext.getResources().getColor(R.color.bubbleGumPink);
            pixelRadius = mContext.getResources().getDimension(R.dimen._35sdp);
            strokeColor = mContext.getResources().getColor(R.color.carnation);
        }else if(index == 2){
            topColor = mContext.getResources().getColor(R.color.lightUrple);
            bottomColor = mContext.getResources().getColor(R.color.pastelPurple);
            pixelRadius = mContext.getResources().getDimension(R.dimen._42sdp);
            strokeColor = mContext.getResources().getColor(R.color.periwinkle);
        }
        else if(index == 3){
            topColor = mContext.getResources().getColor(R.color.paleMauve);
            bottomColor = mContext.getResources().getColor(R.color.palePurple);
            pixelRadius = mContext.getResources().getDimension(R.dimen._37sdp);
            strokeColor = mContext.getResources().getColor(R.color.lavender);
        }
        else if(index == 4){
            topColor = mContext.getResources().getColor(R.color.salmon);
            bottomColor = mContext.getResources().getColor(R.color.bubbleGumPink);
            pixelRadius = mContext.getResources().getDimension(R.dimen._31sdp);
            strokeColor = mContext.getResources().getColor(R.color.carnationTwo);
        }
        else if(index == 5){
            topColor = mContext.getResources().getColor(R.color.salmon);
            bottomColor = mContext.getResources().getColor(R.color.bubbleGumPink);
            pixelRadius = mContext.getResources().getDimension(R.dimen._52sdp);
            strokeColor = mContext.getResources().getColor(R.color.carnationThree);
        }
        else if(index == 6){
            topColor = mContext.getResources().getColor(R.color.bubblegum);
            bottomColor = mContext.getResources().getColor(R.color.lightPurple);
            pixelRadius = mContext.getResources().getDimension(R.dimen._54sdp);
            strokeColor = mContext.getResources().getColor(R.color.lavenderPink);
        }
        else if(index == 7){
            topColor = mContext.getResources().getColor(R.color.pastelPurpleTwo);
            bottomColor = mContext.getResources().getColor(R.color.purpley);
            pixelRadius = mContext.getResources().getDimension(R.dimen._43sdp);
            strokeColor = mContext.getResources().getColor(R.color.liliac);
        }else if(index == 8){
            topColor = mContext.getResources().getColor(R.color.cornflower);
            bottomColor = mContext.getResources().getColor(R.color.periwinkleTwo);
            pixelRadius = mContext.getResources().getDimension(R.dimen._60sdp);
            strokeColor = mContext.getResources().getColor(R.color.lavenderBlue);
        }


        // Both colours must be non-zero; otherwise selectedDrawable keeps its earlier value, which
        // is null on the first run.
        if(topColor != 0 && bottomColor != 0){
            // create selected drawable
            int[] topBottomcolors = new int[]{topColor, bottomColor};
            GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, topBottomcolors);
            gradientDrawable1.setCornerRadius(pixelRadius);
            selectedDrawable = gradientDrawable1;
        }



        // Both gradient stops use the same colour, which gives a flat fill.
        int[] topBottomcolors2 = new int[]{mContext.getResources().getColor(R.color.black050),mContext.getResources().getColor(R.color.black050)};
        GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, topBottomcolors2);
        gradientDrawable2.setCornerRadius(pixelRadius);

        if(strokeColor != 0){
            // The stroke is one density-independent pixel wide, converted to this device's pixels.
            gradientDrawable2.setStroke(DeviceUtil.convertFromDpToPx(mContext,1),strokeColor);
        }


        defaultDrawable = gradientDrawable2;

    }

    /**
     * Selected shows the gradient, or the default drawable if there is none, with darkIndigo text;
     * unselected shows the default drawable with white text.
     */
    private void updateViewStyle() {

        if(isSelected){
            if(selectedDrawable != null){
                viewContainer.setBackground(selectedDrawable);
            }else{
                viewContainer.setBackground(defaultDrawable);
            }

            goal_title.setTextColor(mContext.getResources().getColor(R.color.darkIndigo));

        }else{
            viewContainer.setBackground(defaultDrawable);
            goal_title.setTextColor(mContext.getResources().getColor(R.color.white));
        }

    }
}
