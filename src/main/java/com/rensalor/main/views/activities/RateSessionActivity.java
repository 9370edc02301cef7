/*
 * Shows one session passed in the intent and lets the user send a star rating for it through
 * SessionViewModel. onCreate reads the session before initializeViews, which fills the image and
 * texts or clears them and disables the rate button when there is none. A tap on the rate button
 * sends the rating, and an observer on the view model's rate result drives the rest. LOADING shows
 * a progress dialog that cannot be cancelled. SUCCESS records the rating in device preferences and
 * closes the screen, while ERROR only closes it.
 */
package com.rensalor.main.views.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.viewModels.SessionViewModel;
import com.rensalor.main.views.custom_views.BaseErrorView;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

public class RateSessionActivity extends BaseActivity implements View.OnClickListener {

    // session
    private SessionModel sessionModel;


    // UI Views
    private RelativeLayout btn_back_container;
    private RoundedImageView sessionImageView;
    private AppCompatTextView nameTextView;
    private AppCompatTextView authorTextView;
    private RatingBar ratingBar;
    private AppCompatButton rate_btn;


    // view models
    private SessionViewModel sessionViewModel;

    // dialog
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting the layout resource
        setContentView(R.layout.activity_session_rate);

        // initializing UI views
        btn_back_container = findViewById(R.id.btn_back_container);
        sessionImageView = findViewById(R.id.session_image_view);
        nameTextView = findViewById(R.id.text_name);
        authorTextView = findViewById(R.id.text_author);
        ratingBar = findViewById(R.id.ratingBar);
        rate_btn = findViewById(R.id.rate_btn);
        // errorView is inherited, and hideErrorView in processResponseStatusChange relies on it
        // being bound here.
        errorView = findViewById(R.id.errorView);

        // extracting intent data
        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is absent, sessionModel stays null and the screen shows empty views
            // with rating disabled.
            sessionModel = (SessionModel) intent.getSerializableExtra("session_to_share");
        }


        // listen to UI event
        rate_btn.setOnClickListener(this);
        btn_back_container.setOnClickListener(this);


        // initializing views
        initializeViews();

        // initializing view models
        initializeViewModels();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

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


    /**
     * handling on click listener
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are told apart by view id, and any other id is ignored.
        switch (id) {
            case R.id.rate_btn:
                rateButtonTapped();
                break;

            case R.id.btn_back_container:
                finishActivity();
                break;

            default:
                break;
        }

    }


    /**
     * This method will return true if permission to write external storage is granted
     */
    private boolean isStoragePermissionGranted() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * This method will initialize views.
     */
    private void initializeViews() {

        if (this.sessionModel != null) {

            String localImagePath = this.sessionModel.getLocalImagePath();
            // Without storage permission the local file path is dropped, so the image falls back
            // to the remote URL instead of reading the file.
            if (isStoragePermissionGranted() == false) {
                localImagePath = null;
            }

            String imagePath;
            if (localImagePath != null && !localImagePath.isEmpty()) {
                imagePath = "file://" + localImagePath;
            } else {
                imagePath = this.sessionModel.getImageUrl();
            }

            // If both the local path and the URL are empty, no image is loaded.
            if (imagePath != null && !imagePath.isEmpty()) {
                Picasso.get().load(imagePath).fit().centerCrop().into(sessionImageView);
            }

            String title = this.sessionModel.getTitle();
            String author = this.sessionModel.getAuthor();
            nameTextView.setText(title);
            authorTextView.setText(author);

        } else {
            // there are no session details
            sessionImageView.setImageDrawable(null);
            sessionImageView.setBackground(null);
            nameTextView.setText("");
            authorTextView.setText("");
        }


        // enable disable views if session isn't exists
        boolean isAbleToChangeSessionStatus = (this.sessionModel != null);

        // Rating is only possible when a session was passed in.
        rate_btn.setEnabled(isAbleToChangeSessionStatus);
    }


    /**
     * This method will be called if the rate button tapped
     */
    private void rateButtonTapped() {

        // rate the session
        int rating = (int) ratingBar.getRating();
        // The float rating is cut to an int, so 3.5 stars sends 3, and 0.5 becomes 0 and sends
        // nothing.
        if (this.sessionModel != null && rating > 0) {
            this.sessionViewModel.rateSession(this.sessionModel.getId(), rating);
        }
    }


    /**
     * This method will be called when finishing the activity
     */
    @Override
    public void finish() {
        super.finish();

        // Runs after every finish, so the screen always leaves by sliding down while the one below
        // holds still.
        overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
    }

    /**
     * this method will be called when you tap the close button
     */
    private void finishActivity() {

        // On API 21 and later, finishAfterTransition lets a return transition run before the
        // activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }

    }


    /**
     * initializing view models
     */
    private void initializeViewModels() {
        // The view model is scoped to this activity, so it is kept across configuration changes.
        sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);

        // rate session observer
        sessionViewModel.getRateSessionDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> resource) {
                processResponseStatusChange(resource);
            }
        });
    }


    /***
     * This method will hide the loading dialog
     */
    private void hideLoadingDialog() {
        // The dialog only exists after a LOADING update, so this guards the earlier case.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * This method is responsible about processing the status of api response
     */
    private void processResponseStatusChange(Resource<ResponseBody> resource) {
        // hide error view if any
        hideErrorView(true);

        if (resource != null) {

            // Each LOADING update creates and shows a new dialog and stores it in the field.
            if (resource.status == Resource.Status.LOADING) {
                // show loading dialog
                loadingDialog = createProgressDialog(this.getResources().getString(R.string.dialog_waiting));

            } else {

                // hide loading dialog
                hideLoadingDialog();

                // Only SUCCESS records the rated state, and the screen closes on both SUCCESS and
                // ERROR.
                if (resource.status == Resource.Status.SUCCESS) {

                    // save that session was rated
                    saveRatedSession();

                    // dismiss
                    finish();

                } else if (resource.status == Resource.Status.ERROR) {

                    // Errors close the screen without showing a message.
                    finish();

                }

            }
        }
    }


    /**
     * This method will save the session rated status
     */
    private void saveRatedSession() {
        // app is inherited from BaseActivity.
        DeviceSharedPreferenceHelper preferenceHelper = DeviceSharedPreferenceHelper.getInstance(app);
        // The rated state is stored per session id. A request is only sent with a non-null
        // session, so sessionModel is set here.
        preferenceHelper.saveSessionRateStatus(this.sessionModel.getId());
    }


    /**
     * This method is responsible about create progress dialog instance
     */
    private ProgressDialog createProgressDialog(String message) {
        // ProgressDialog.show already displays an indeterminate dialog with no title.
        ProgressDialog loadingDialog = ProgressDialog.show(this, null, message, true);
        TextView textMessage = loadingDialog.findViewById(android.R.id.message);

        // Aligns the waiting message to the start edge.
        textMessage.setGravity(Gravity.START);

        // The user cannot dismiss it, so it stays until hideLoadingDialog runs after a non-LOADING
        // status.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }


}
