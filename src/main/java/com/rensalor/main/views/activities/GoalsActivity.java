package com.rensalor.main.views.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.interfaces.GoalItemViewInterface;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.GoalItemModel;
import com.rensalor.main.viewModels.GoalsViewModel;
import com.rensalor.main.views.custom_views.membership.GoalsView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Goal picker screen. Continue saves the selected goals through GoalsViewModel, and a successful
 * save replaces the whole task with MainActivity.
 */
public class GoalsActivity extends BaseActivity implements View.OnClickListener,
        GoalItemViewInterface {

    /**
     * Extra holding a GoalsActivitySource. When it is absent, viewSource stays null, and finish()
     * then skips the fromWelcome sound and animations.
     */
    public static String GOALS_ACTIVITY_SOURCE_INTENT_KEY = "SOURCE";

    // Enums
    public enum GoalsActivitySource {
        fromMembership,
        fromWelcome
    }


    // MARK - Properties
    private AppCompatButton continue_button;
    private GoalsView goalsView;
    private RelativeLayout btn_close_container;
    private AppCompatTextView text_header_title;
    private RelativeLayout select_all_container;
    private ImageView image_select_all;
    private ProgressBar loadingProgressBar;

    // Data
    private GoalsViewModel goalsViewModel;
    private ArrayList<GoalItemModel> goalItemModels;

    // View source
    private GoalsActivitySource viewSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals);

        // Initialize views
        continue_button = findViewById(R.id.continue_button);
        goalsView = findViewById(R.id.goalsView);
        text_header_title = findViewById(R.id.text_header_title);
        select_all_container = findViewById(R.id.select_all_container);
        image_select_all = findViewById(R.id.image_select_all);
        btn_close_container = findViewById(R.id.btn_close_container);
        loadingProgressBar = findViewById(R.id.progress_loading);
        errorView = findViewById(R.id.error_view);


        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null here. An extra of another Serializable type would throw
            // ClassCastException.
            viewSource = (GoalsActivitySource) intent.getSerializableExtra(GOALS_ACTIVITY_SOURCE_INTENT_KEY);
        }

        // Add Listeners
        continue_button.setOnClickListener(this);
        btn_close_container.setOnClickListener(this);
        // The close button starts hidden, but its listener is attached so it works once it is
        // shown.
        btn_close_container.setVisibility(View.GONE);

        select_all_container.setOnClickListener(this);

        // Initialize data
        goalItemModels = new ArrayList<>();
        // Set before any data arrives so every selection change refreshes the select-all icon.
        goalsView.setGoalItemViewInterface(this);

        // View models
        initializeViewModels();

        // Fetch Goals data
        fetchGoalsData();

        // Animations
        animateWhenLoadView();
    }

    // MARK: - Configuration Changes
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // MARK: - View Controllers
    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // MARK: - View Listeners

    public void onClick(View V) {

        switch (V.getId()) {
            case R.id.continue_button:
                continueButtonTapped();
                break;

            case R.id.btn_close_container:
                closeButtonTapped();
                break;

            case R.id.select_all_container:
                selectAllButtonTapped();
                break;

            default:
                break;
        }
    }


    // MARK: - Goal View Interface

    @Override
    public void itemsViewSelectionChanged() {

        updateSelectAllButtonStyle();

    }

    // MARK: - Actions

    private void selectAllButtonTapped() {

        // Acts as a toggle. Only a fully selected list is cleared; a partial or empty selection
        // becomes fully selected.
        boolean allItemsSelected = goalsView.allItemsSelected;
        boolean selectAll = !allItemsSelected;

        // Set all rows selected or deselected
        goalsView.selectAllGoals(selectAll);

        // Update select all button style
        updateSelectAllButtonStyle();

    }

    /**
     * Must run after every change to goalsView's data or selection, because the icon does not
     * follow the view by itself.
     */
    private void updateSelectAllButtonStyle() {

        if (goalsView.allItemsSelected) {

            // All items are selected
            image_select_all.setImageResource(R.drawable.selected);

        } else {

            // All are deselected
            image_select_all.setImageResource(R.drawable.unselected);
        }
    }

    private void closeButtonTapped() {

        finishActivity();
    }

    /**
     * Sends one tracking event per goal, so three goals send three events. They go out as soon as
     * the save starts, before the server answers.
     */
    private void sendSetGoalEvent(ArrayList<GoalItemModel> selectedGoals){
        for (GoalItemModel goal: selectedGoals) {
            TrackingManager.getSharedInstance(this).sendSetGoalEvent(goal.getId(),goal.getTitle());
        }

    }

    private void continueButtonTapped() {

        ArrayList<GoalItemModel> selectedGoals = goalsView.getSelectedGoals();
        // An empty selection never reaches the view model; the user only sees a validation
        // message.
        if (selectedGoals.size() > 0) {
            goalsViewModel.saveSelectedGoals(selectedGoals);
            sendSetGoalEvent(selectedGoals);
        }
        else {
            String message = getResources().getString(R.string.goals_empty_selection_error_message);
            showValidationErrorMessage(message, true);

        }

    }


    // Animations on leaving
    @Override
    public void finish() {
        // Also reached from showMainView(). A fromWelcome source therefore plays Sound2 and
        // applies its own transition after the home transition was set.
        super.finish();

        if (viewSource == GoalsActivitySource.fromWelcome) {
            // Play sound
            SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound2);
            animateWhenDismissView();
            overridePendingTransition(R.anim.hold, R.anim.goals_fade_out);
        }
    }

    private void finishActivity() {

        // finishAfterTransition() exists only from API 21. Older devices call finish() directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();

        } else {
            finish();

        }
    }

    // This function takes care of where to navigate
    private void showAppropriateView() {
        // Anonymous users get their token saved before leaving this screen.
        if (UserInfoManager.getInstance(getApplication()).getIsAnonymous()){
            goalsViewModel.saveAnonymousToken();
        }

        showMainView();
    }

    private void showMainView(){
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.LaunchToHome);
        Intent intent = new Intent(GoalsActivity.this, MainActivity.class);
        // These flags clear the current task, so MainActivity becomes its root and Back cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    // MARK: - Goals data

    private void fetchGoalsData() {

        // Pushes the empty list first so the view and select-all icon show an empty state while
        // loading. This needs initializeViewModels() to have run, or goalsViewModel is null.
        reloadGoalsData();
        goalsViewModel.fetchGoalsData();
    }


    // MARK: - View Model

    private void initializeViewModels() {
        // The observers below are bound to this activity's lifecycle, so responses are delivered
        // only while it is alive.
        goalsViewModel = ViewModelProviders.of(this).get(GoalsViewModel.class);
        // Observe Goals data
        goalsViewModel.getGoalsListObservable().observe(this, new Observer<Resource<List<GoalItemModel>>>() {
            @Override
            public void onChanged(Resource<List<GoalItemModel>> listResource) {

                // Parse the response
                processGoalsResponseStatusChange(listResource);

            }
        });

        // Observe Submission data
        goalsViewModel.getSubmissionStatusObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {

                // Parse the response
                processSubmissionStatusChange(responseBodyResource);

            }
        });
    }


    /**
     * Runs on both SUCCESS and ERROR, so Continue is usable again after a failure and the user can
     * retry.
     */
    private void hideProgressBar() {

        // Enable continue button
        continue_button.setEnabled(true);

        loadingProgressBar.setVisibility(View.GONE);
    }

    private void processGoalsResponseStatusChange(Resource<List<GoalItemModel>> responseResource) {

        // The error view is hidden on every status, including LOADING, so a retry clears the old
        // error. A null resource changes nothing else.
        hideErrorView(true);

        // if we have data
        if (responseResource != null) {
            // Check the status
            if (responseResource.status == Resource.Status.LOADING) {
                // Loading data
                loadingProgressBar.setVisibility(View.VISIBLE);
                // Disable continue button
                continue_button.setEnabled(false);

            } else {
                // Hide the progress bar
                hideProgressBar();

                if (responseResource.status == Resource.Status.SUCCESS) {
                    // Get data
                    goalItemModels.clear();
                    // Clearing first keeps a repeated SUCCESS delivery from duplicating goals.
                    goalItemModels.addAll(responseResource.data);
                    reloadGoalsData();
                } else if (responseResource.status == Resource.Status.ERROR) {
                    // Show error message
                    showErrorMessage(responseResource.message, true);
                }
            }
        }
    }

    private void processSubmissionStatusChange(Resource<ResponseBody> responseResource) {
        hideErrorView(true);
        // if we have data
        if (responseResource != null) {
            // Check the status
            if (responseResource.status == Resource.Status.LOADING) {
                // Loading data
                loadingProgressBar.setVisibility(View.VISIBLE);
                // Disable continue button
                continue_button.setEnabled(false);

            } else {
                // Hide the progress bar
                hideProgressBar();
                // Only a successful save leaves the screen. An error keeps the current selection
                // on screen.
                if (responseResource.status == Resource.Status.SUCCESS) {
                    // Navigate to the correct view
                    showAppropriateView();

                } else if (responseResource.status == Resource.Status.ERROR) {
                    // Show error message
                    showErrorMessage(responseResource.message, true);
                }
            }
        }
    }

    private void reloadGoalsData() {
        // Passes the same list instance every time; its contents are replaced in place.
        goalsView.setGoalsData(goalItemModels);
        updateSelectAllButtonStyle();
    }

    // MARK: - Animations
    private void animateWhenLoadView() {

        // Btn Continue
        // Fade button in (in 500ms)
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(500);
        animation1.setInterpolator(new DecelerateInterpolator(1.5f));
        // Keeps the button fully opaque after the fade ends instead of snapping back.
        animation1.setFillAfter(true);

        // Start the animation on the button
        continue_button.startAnimation(animation1);

        // Header title and select all
        // Slide from bottom and fade in (in 500ms)
        AnimationSet animationSet = new AnimationSet(true);

        // Slide animation
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, // perform no move in the X direction
                Animation.RELATIVE_TO_PARENT, 0.15f, Animation.RELATIVE_TO_PARENT, 0.0f); // perform slide in/out (Y)
        animation.setDuration(500);//------------------------> Here is where we set the duration

        // Y moves from 15% of the parent height below to zero; on a 1000 px parent the views start
        // 150 px lower.
        animationSet.addAnimation(animation);

        // Fade animation
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f); // Change alpha from full transparent to full opaque (0 to 1)
        fadeIn.setDuration(500);//------------------------> Here is where we set the duration

        animationSet.addAnimation(fadeIn);
        // The set shares its interpolator, so this deceleration applies to both the slide and the
        // fade.
        animationSet.setInterpolator(new DecelerateInterpolator(1.5f));

        // The same set instance drives both views, so they move in step.
        text_header_title.startAnimation(animationSet);
        select_all_container.startAnimation(animationSet);
    }

    private void animateWhenDismissView() {

        // Runs after super.finish(), while the exit transition plays.
        goalsView.dismissGoalsData();
        // Fade out animation
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f); // Change alpha from full opaque to full transparent (1 to 0)
        fadeOut.setDuration(500);//------------------------> Here is where we set the duration
        // Keeps the button invisible after the fade so it does not reappear before the window
        // closes.
        fadeOut.setFillAfter(true);
        fadeOut.setInterpolator(new DecelerateInterpolator(1.f));

        continue_button.startAnimation(fadeOut);

        // Slide down (in 500ms)
        AnimationSet animationSet = new AnimationSet(true);

        // Slide animation

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, // perform no move in the X direction
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.15f); // perform DOWN slide (Y)
        // Slides down by 15% of the parent height, mirroring the entry slide.
        animation.setDuration(500);//------------------------> Here is where we set the duration

        animationSet.addAnimation(animation);

        // Fade animation
        AlphaAnimation headerFadeOut = new AlphaAnimation(1.0f, 0.0f); // Change alpha from full opaque to full transparent (1 to 0)
        headerFadeOut.setDuration(500);//------------------------> Here is where we set the duration
        animationSet.addAnimation(headerFadeOut);

        animationSet.setInterpolator(new DecelerateInterpolator(1.f));

        text_header_title.startAnimation(animationSet);
        select_all_container.startAnimation(animationSet);
    }
}
