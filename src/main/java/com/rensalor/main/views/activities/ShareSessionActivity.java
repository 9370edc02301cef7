package com.rensalor.main.views.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.rensalor.main.R;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.utils.SharingImageUtil;
import com.rensalor.main.views.custom_views.MessageLargeView;
import com.squareup.picasso.Picasso;

/**
 * An activity that displays sharing options of a session
 *
 */
public class ShareSessionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout btn_back_container; //back button container
    private RoundedImageView sessionImageView; //the sessions' image view container
    private AppCompatTextView nameTextView; //session's name label
    private AppCompatTextView authorTextView; //session's author label
    private RelativeLayout session_info_container; //info view to share
    private RelativeLayout btn_more_container; //share more button container
    private RelativeLayout btn_instagram_container; //share through instagram button container
    private RelativeLayout btn_sms_container; //share through sms button container
    private MessageLargeView messageLargeView;
    private ProgressDialog loadingDialog; //share processing loading dialog

    //the session's to be shared model
    private SessionModel sessionModel;

    //ACTIVITY's overridden Method
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_session_share);

        //initialize views
        btn_back_container = findViewById(R.id.btn_back_container);
        sessionImageView = findViewById(R.id.session_image_view);
        nameTextView = findViewById(R.id.text_name);
        authorTextView = findViewById(R.id.text_author);
        session_info_container = findViewById(R.id.session_info_container);
        btn_more_container = findViewById(R.id.btn_more_container);
        btn_instagram_container = findViewById(R.id.btn_instagram_container);
        btn_sms_container = findViewById(R.id.btn_sms_container);

        messageLargeView = findViewById(R.id.message_view);

        //get Intent data
        Intent initIntent = getIntent();
        if (initIntent != null) {
            // sessionModel stays null when there is no intent or no "session_to_share" extra. In
            // that case initializeViews clears the labels and disables every share button.
            this.sessionModel = (SessionModel) initIntent.getSerializableExtra("session_to_share");
        }

        //add buttons listener
        btn_sms_container.setOnClickListener(this);
        btn_more_container.setOnClickListener(this);
        btn_instagram_container.setOnClickListener(this);
        btn_back_container.setOnClickListener(this);

        //all views are initialized here
        initializeViews();
    }


    //END - Activity's overridden Methods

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

    @Override
    public void onClick(View buttonView) {
        switch (buttonView.getId()) {
            case R.id.btn_back_container:
                finishActivity();
                break;
            case R.id.btn_sms_container:
                smsButtonTapped();
                break;
            case R.id.btn_more_container:
                moreShareOptionsButtonTapped();
                break;
            case R.id.btn_instagram_container:
                instagramButtonTapped();
                break;
        }
    }

    /**
     * checks whether the required persmission to access external storage is granted or not
     * @return
     * a boolean indicating whether the external storage WRITE permission is granted or not
     */
    private boolean isStoragePermissionGranted() {
        return (ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * set up all views in case needed ones and initilize all object etc
     */
    private void initializeViews() {

        if (sessionModel != null) {
            String localImagePath = sessionModel.getLocalImagePath();
            // The local copy is used only while the write-storage permission is granted. Otherwise
            // the remote image URL is loaded instead.
            if (!isStoragePermissionGranted()) {
                localImagePath = null;
            }

            String imageUrl = null;
            if (localImagePath != null && !localImagePath.isEmpty()) {
                imageUrl = "file://" + localImagePath;
            } else {
                imageUrl = sessionModel.getImageUrl();
            }

            // When both the local path and the URL are null or empty, nothing is loaded and the
            // view keeps whatever the layout gave it.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Picasso.get()
                        .load(imageUrl)
                        .fit()
                        .centerCrop()
                        .into(sessionImageView);
            }
            nameTextView.setText(sessionModel.getTitle());
            authorTextView.setText(sessionModel.getAuthor());
        }
        else {
            sessionImageView.setImageDrawable(null);
            sessionImageView.setBackground(null);
            nameTextView.setText("");
            authorTextView.setText("");
        }

        // The share handlers dereference sessionModel, so the buttons are enabled only when a
        // model exists.
        boolean sessionDataAvailable = (sessionModel !=  null);
        btn_sms_container.setEnabled(sessionDataAvailable);
        btn_more_container.setEnabled(sessionDataAvailable);
        btn_instagram_container.setEnabled(sessionDataAvailable);
    }

    private void instagramButtonTapped() {
        // Without the storage permission the combined image is not built and only a toast is
        // shown.
        boolean isStoragePermissionGranted = isStoragePermissionGranted();
        if (isStoragePermissionGranted) {
            loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
            final Uri combinedUri = SharingImageUtil.shareAndCombineImageFromView(
                    session_info_container, "session_combined_" + this.sessionModel.getId(), this);

            // The dialog stays up for one second after the combined image is produced, and only
            // then does the share chooser open. The Handler posts back to the thread that created
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                    shareCombinedImage(combinedUri);
                }
            }, 1000);
        } else {
            Toast.makeText(this, R.string.storage_permission_denied_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers two Instagram routes for the same image URI. The story intent is an extra initial
     * entry, and the direct-post ACTION_SEND is the chooser's main target. Both are pinned to the
     * Instagram package.
     */
    private void shareCombinedImage(Uri combinedUri) {
        String sessionShareString = sessionModel.getShareUrl();

        //add the image to Instagram stories
        Intent storyIntent = new Intent("com.instagram.share.ADD_TO_STORY");
        storyIntent.setDataAndType(combinedUri, "image/*");
        storyIntent.putExtra("content_url", sessionShareString);
        storyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        storyIntent.setPackage("com.instagram.android");
        // The ACTION_SEND intent carries no grant flag of its own. This package-level read grant
        // lets Instagram open the URI whichever entry is picked.
        grantUriPermission("com.instagram.android",
                combinedUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);


        //Instagram Instant posts
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, combinedUri);
        intent.putExtra("content_url", sessionShareString);
        intent.setPackage("com.instagram.android");
        Intent chooserIntent = Intent.createChooser(intent, "");
        // The story intent is added as an extra choice in the chooser, next to the direct post.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{storyIntent});
        startActivity(chooserIntent);
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void moreShareOptionsButtonTapped() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // The target activity is cleared from the task when the task is reset.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        String shareSessionBody = getSessionShareBody();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareSessionBody);

        startActivity(Intent.createChooser(sendIntent, ""));
    }

    private String getSessionShareBody() {
        // Example: title "Calm" and share URL "u" give "<shareSessionText> Calm\n\nu\n". A null
        // title or URL appears as the text "null".
        String shareBody = getResources().getString(R.string.shareSessionText) +
                " " + sessionModel.getTitle() + "\n\n" + sessionModel.getShareUrl() + "\n";
        return shareBody;
    }

    private void smsButtonTapped() {
        String shareSessionBody = getSessionShareBody();

        //API versions >= KITKAT share through the default SMS app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareSessionBody);

            // The package is null when no default SMS app is set. The intent is then left unpinned
            // and the system resolves it.
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }

            startActivity(sendIntent);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // On older releases, this MIME type with the "sms_body" extra opens the messaging app
            // with the text prefilled.
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("sms_body",shareSessionBody);
            startActivity(smsIntent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish goes through this override, so the bottom exit animation is used however
        // the activity closes.
        overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
    }

    private void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Call finish after the exit transition ends.
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * display the success message view with the given message
     * @param message
     * the message to be displayed
     * @param shouldAnimate
     * boolean indentifying if the message view should be visible or animate to visible state
     */
    protected void showSuccessMessageView(String message, boolean shouldAnimate) {
        // Both message-view helpers do nothing when the layout has no message_view.
        if (messageLargeView != null) {
            messageLargeView.setSuccessMessage(message);
            messageLargeView.showMessageView(shouldAnimate);
        }
    }

    /**
     * hide the message view
     * @param shouldAnimate
     * a boolean indicating if the hide should be with animation from visible state
     * or invisible
     */
    protected void hideSuccessMessageView(boolean shouldAnimate) {
        if (messageLargeView !=  null) {
            messageLargeView.hideMessageView(shouldAnimate);
        }
    }

    /**
     * function that creates a progress dialog with the required message
     * @param dialogMessage
     * the dialog message
     * @return
     * the create progress dialog
     */
    private ProgressDialog createProgressDialog(String dialogMessage) {
        ProgressDialog loadingDialog = ProgressDialog.show(this, null,
                dialogMessage, true);

        // align the text on the ProgressDialog to the start
        ((TextView) loadingDialog.findViewById(android.R.id.message)).setGravity(Gravity.START);

        //don't allow canceling the loading dialog
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

}
