/*
 * Lays out nine GoalItemView slots from one inflated layout, fills them from a list of
 * GoalItemModel, and tracks whether every goal in that list is selected. init gives each slot its
 * fixed index 0 to 8 and registers this view as the slot's listener. Slot taps therefore come back
 * through itemsViewSelectionChanged, which recomputes allItemsSelected and passes the event on to
 * an outer listener. setGoalsData replaces the list, shows or hides this view, binds slots by
 * position and plays the entry animation. selectAllGoals and getSelectedGoals work on the same
 * model objects the slots hold, and slot i only ever shows list entry i.
 */
package com.rensalor.main.views.custom_views.membership;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.interfaces.GoalItemViewInterface;
import com.rensalor.main.models.ui.GoalItemModel;

import java.util.ArrayList;

public class GoalsView extends RelativeLayout implements GoalItemViewInterface {

    private Context mContext;
    /**
     * Outer listener, which may be null; only itemsViewSelectionChanged forwards to it.
     */
    private GoalItemViewInterface goalItemViewInterface;

    private GoalItemView goal_item_view_0;
    private GoalItemView goal_item_view_1;
    private GoalItemView goal_item_view_2;
    private GoalItemView goal_item_view_3;
    private GoalItemView goal_item_view_4;
    private GoalItemView goal_item_view_5;
    private GoalItemView goal_item_view_6;
    private GoalItemView goal_item_view_7;
    private GoalItemView goal_item_view_8;

    /**
     * Public and read directly by callers. It is written by selectAllGoals and
     * updateSelectAllStatus, and it is true for an empty list because no unselected entry is
     * found.
     */
    public boolean allItemsSelected = false;

    /**
     * Holds the same model objects as the caller's list, since addAll copies references. Selection
     * flags set by the slots or by selectAllGoals therefore show up in the caller's objects.
     */
    private ArrayList<GoalItemModel> goalsData;


    public GoalsView(Context context) {
        super(context);
        init(context);
    }
    public GoalsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }
    public GoalsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.partial_goals_view, this);
        mContext = context;

        // The layout must define all nine ids; a missing one leaves its field null, and the setup
        // call below then throws.
        goal_item_view_0 = findViewById(R.id.goal_item_view_0);
        goal_item_view_1 = findViewById(R.id.goal_item_view_1);
        goal_item_view_2 = findViewById(R.id.goal_item_view_2);
        goal_item_view_3 = findViewById(R.id.goal_item_view_3);
        goal_item_view_4 = findViewById(R.id.goal_item_view_4);
        goal_item_view_5 = findViewById(R.id.goal_item_view_5);
        goal_item_view_6 = findViewById(R.id.goal_item_view_6);
        goal_item_view_7 = findViewById(R.id.goal_item_view_7);
        goal_item_view_8 = findViewById(R.id.goal_item_view_8);

        // The index chosen here sets each slot's colours, and setup must happen before any data is
        // loaded so the drawables exist when loadGoalData repaints.
        goal_item_view_0.setupGoalItemView(0,this);
        goal_item_view_1.setupGoalItemView(1,this);
        goal_item_view_2.setupGoalItemView(2,this);
        goal_item_view_3.setupGoalItemView(3,this);
        goal_item_view_4.setupGoalItemView(4,this);
        goal_item_view_5.setupGoalItemView(5,this);
        goal_item_view_6.setupGoalItemView(6,this);
        goal_item_view_7.setupGoalItemView(7,this);
        goal_item_view_8.setupGoalItemView(8,this);

        goalsData = new ArrayList<>();

    }

    public void setGoalItemViewInterface(GoalItemViewInterface goalItemViewInterface) {
        this.goalItemViewInterface = goalItemViewInterface;
    }

    /**
     * Sets each model's flag and then rebinds slot i, so the view repaints from the model. No
     * listener is called. Entries past the ninth are changed in the model only, because no slot
     * shows them. allItemsSelected takes the argument directly, even when the list is empty.
     */
    public void selectAllGoals(boolean isSelected) {
        for (int i = 0; i < goalsData.size(); i++) {
            GoalItemModel goalItemModel = goalsData.get(i);
            goalItemModel.setSelected(isSelected);
            populateData(i,goalItemModel);
        }

        allItemsSelected = isSelected;


    }

    /**
     * Stops at the first unselected model: flags true, false, true give false after the second
     * entry. Every entry counts, including those beyond the ninth that no slot displays.
     */
    private void updateSelectAllStatus(){
        boolean allItemsSelected = true;
        for (int i = 0; i < goalsData.size(); i++) {
            GoalItemModel goalItemModel = goalsData.get(i);
            if(!goalItemModel.isSelected()){
                allItemsSelected = false;
                break;
            }
        }

        this.allItemsSelected = allItemsSelected;
    }

    /**
     * response must be non-null. The sound, visibility change and animation happen only for a
     * non-empty list; an empty list hides this view, and the status check then yields true. Slots
     * at or past the new list length are not rebound and keep the model and title they last
     * showed. The status is computed last, from the models after binding.
     */
    public void setGoalsData(ArrayList<GoalItemModel> response) {
        goalsData.clear();
        goalsData.addAll(response);

        if(goalsData.size() > 0){

            SoundsManager.getInstance(mContext).playSound(SoundsManager.AppSounds.goals);

            setVisibility(VISIBLE);

            for (int i = 0; i < goalsData.size(); i++) {
                GoalItemModel goalItemModel = goalsData.get(i);
                populateData(i,goalItemModel);
            }

            animateDataWhenLoad();

        }else{
            setVisibility(GONE);
        }


        updateSelectAllStatus();
    }

    /**
     * Maps a list position to its fixed slot. A position above 8 or below 0 matches no branch and
     * is ignored, so at most nine goals appear.
     */
    private void populateData(int i, GoalItemModel goalItemModel) {
        if(i == 0){
            goal_item_view_0.loadGoalData(goalItemModel);
        }else if (i == 1){
            goal_item_view_1.loadGoalData(goalItemModel);
        }else if (i == 2){
            goal_item_view_2.loadGoalData(goalItemModel);
        }else if (i == 3){
            goal_item_view_3.loadGoalData(goalItemModel);
        }else if (i == 4){
            goal_item_view_4.loadGoalData(goalItemModel);
        }else if (i == 5){
            goal_item_view_5.loadGoalData(goalItemModel);
        }else if (i == 6){
            goal_item_view_6.loadGoalData(goalItemModel);
        }else if (i == 7){
            goal_item_view_7.loadGoalData(goalItemModel);
        }else if (i == 8){
            goal_item_view_8.loadGoalData(goalItemModel);
        }

    }

    /**
     * Returns a new list of the same model objects, in list order, including selected entries
     * beyond the ninth.
     */
    public ArrayList<GoalItemModel> getSelectedGoals() {

        ArrayList<GoalItemModel> selectedGoalsList = new ArrayList<>();

        for (GoalItemModel item: goalsData) {
            if(item.isSelected()){
                selectedGoalsList.add(item);
            }
        }

        return selectedGoalsList;
    }

    /**
     * Each slot starts displaced by fractions of the parent's width and height and slides back to
     * its layout position over 1000 ms, slowing with factor 1.5. For example, slot 1 starts half
     * the parent width to the left and a fifth of its height above. Slots 1, 4, 6 and 7 come from
     * the left, slots 2, 3, 5 and 8 from the right, and slot 0 drops from half a height above. The
     * number in each variable name does not always match its slot, so go by the startAnimation
     * target. All nine run even when fewer goals are loaded.
     */
    private void animateDataWhenLoad() {

        TranslateAnimation translate_animation_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_1.setDuration(1000);
        translate_animation_1.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_0.startAnimation(translate_animation_1);


        TranslateAnimation translate_animation_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_2.setDuration(1000);
        translate_animation_2.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_1.startAnimation(translate_animation_2);


        TranslateAnimation translate_animation_3 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_3.setDuration(1000);
        translate_animation_3.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_2.startAnimation(translate_animation_3);


        TranslateAnimation translate_animation_5 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_5.setDuration(1000);
        translate_animation_5.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_4.startAnimation(translate_animation_5);

        TranslateAnimation translate_animation_4 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_4.setDuration(1000);
        translate_animation_4.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_3.startAnimation(translate_animation_4);

        TranslateAnimation translate_animation_6 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_6.setDuration(1000);
        translate_animation_6.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_5.startAnimation(translate_animation_6);

        TranslateAnimation translate_animation_7 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_7.setDuration(1000);
        translate_animation_7.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_6.startAnimation(translate_animation_7);

        TranslateAnimation translate_animation_9 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_9.setDuration(1000);
        translate_animation_9.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_8.startAnimation(translate_animation_9);


        TranslateAnimation translate_animation_8 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_8.setDuration(1000);
        translate_animation_8.setInterpolator(new DecelerateInterpolator(1.5f));
        goal_item_view_7.startAnimation(translate_animation_8);

    }

    /**
     * Reverses the entry motion: each slot moves from its layout position to the offset it started
     * from, in 500 ms with factor 1.0. Nothing here keeps the end position or hides the view, so
     * after 500 ms the slots are drawn at their layout positions again unless a caller changes
     * visibility.
     */
    private void animateDataWhenDismiss() {
        TranslateAnimation translate_animation_1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f);
        translate_animation_1.setDuration(500);
        translate_animation_1.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_0.startAnimation(translate_animation_1);


        TranslateAnimation translate_animation_2 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f);
        translate_animation_2.setDuration(500);
        translate_animation_2.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_1.startAnimation(translate_animation_2);


        TranslateAnimation translate_animation_3 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f);
        translate_animation_3.setDuration(500);
        translate_animation_3.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_2.startAnimation(translate_animation_3);


        TranslateAnimation translate_animation_5 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_5.setDuration(500);
        translate_animation_5.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_4.startAnimation(translate_animation_5);

        TranslateAnimation translate_animation_4 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate_animation_4.setDuration(500);
        translate_animation_4.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_3.startAnimation(translate_animation_4);

        TranslateAnimation translate_animation_6 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.2f);
        translate_animation_6.setDuration(500);
        translate_animation_6.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_5.startAnimation(translate_animation_6);

        TranslateAnimation translate_animation_7 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.2f);
        translate_animation_7.setDuration(500);
        translate_animation_7.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_6.startAnimation(translate_animation_7);

        TranslateAnimation translate_animation_9 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f);
        translate_animation_9.setDuration(500);
        translate_animation_9.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_8.startAnimation(translate_animation_9);


        TranslateAnimation translate_animation_8 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f);
        translate_animation_8.setDuration(500);
        translate_animation_8.setInterpolator(new DecelerateInterpolator(1.0f));
        goal_item_view_7.startAnimation(translate_animation_8);
    }

    /**
     * Runs the exit animation only; the data, visibility and selection flags are left as they are.
     */
    public void dismissGoalsData() {
        animateDataWhenDismiss();
    }

    /**
     * Called by each slot after a tap. The status is recomputed before forwarding, so an outer
     * listener that reads allItemsSelected sees the new value.
     */
    @Override
    public void itemsViewSelectionChanged() {

        updateSelectAllStatus();

        if(goalItemViewInterface != null){
            goalItemViewInterface.itemsViewSelectionChanged();
        }
    }
}
