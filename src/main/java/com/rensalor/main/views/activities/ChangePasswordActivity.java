/*
 * Lets a signed-in user change their password from two form fields, the old password and the new
 * one. A tap on the send button validates both fields locally. Only when both pass are the values
 * handed to ProfileViewModel.changePassword. The outcome comes back through the view model's
 * password LiveData into processResponseStatusChange: LOADING shows a blocking progress dialog,
 * SUCCESS shows a toast and closes the screen, and ERROR shows the server message. The observer is
 * attached in onCreate, so it is in place before any tap can start a request.
 */
package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.views.custom_views.membership.MembershipFormFieldView;

import okhttp3.ResponseBody;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    // region  ====================  Member Variables  =========================
    private RelativeLayout btn_back_container;
    private AppCompatButton sendButton;
    private MembershipFormFieldView old_password_field;
    private MembershipFormFieldView new_password_field;

    private ProfileViewModel profileViewModel;

    /**
     * Stays null until the first LOADING status arrives, and is replaced on each later LOADING.
     * hideLoadingDialog therefore checks it for null before dismissing.
     */
    private ProgressDialog loadingDialog;
    // endregion ===================  END Member Variables  ======================

    // region  ====================  Android Methods  =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        btn_back_container = findViewById(R.id.btn_back_container);
        // errorView is not declared in this class; it is an inherited field, filled here from this
        // layout.
        errorView = findViewById(R.id.errorView);
        sendButton = findViewById(R.id.sendButton);

        old_password_field = findViewById(R.id.old_password_field);
        new_password_field = findViewById(R.id.new_password_field);

        btn_back_container.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        initializeFormViews();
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

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back_container:
                finish();
                break;
            case R.id.sendButton:
                changePasswordSubmitButtonTapped();
                break;
        }
    }

    // endregion ===================  END Android Methods   ======================

    // region  ====================  Private Methods  =========================
    private void initializeFormViews() {
        old_password_field.setupFormField(MembershipFormFieldView.FormFieldType.oldPassword);
        new_password_field.setupFormField(MembershipFormFieldView.FormFieldType.newPassword);
    }

    private void changePasswordSubmitButtonTapped() {
        // Both fields are validated into separate variables before they are combined. This makes
        // each field's validateFieldData run even when the first one fails, which a
        // short-circuiting && in the if would skip.
        boolean oldPasswordValid = old_password_field.validateFieldData();
        boolean newPasswordValid = new_password_field.validateFieldData();

        if (oldPasswordValid && newPasswordValid) {
            performChangePassword(old_password_field.getFieldData(), new_password_field.getFieldData());
        } else {
            // One generic message covers either field failing; the message does not say which
            // field was invalid.
            String message = getResources().getString(R.string.resetPasswordErrorMessage);
            showValidationErrorMessage(message, true);
        }
    }

    private void performChangePassword(String oldPassword, String newPassword) {
        this.profileViewModel.changePassword(oldPassword, newPassword);
    }
    // endregion===================  END Private Methods  ======================

    // region ====================  View Model Element Methods  =========================
    private void initializeViewModels() {
        // The provider is scoped to this activity, so the same ProfileViewModel instance is
        // returned for as long as the activity's view model store lives.
        this.profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        // Observing with this activity as the LifecycleOwner means LiveData only delivers while
        // the activity is active and removes the observer when it is destroyed.
        this.profileViewModel.getPasswordDataObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> result) {
                processResponseStatusChange(result);
            }
        });
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void processResponseStatusChange(Resource<ResponseBody> result) {
        // The error view is cleared on every status change, LOADING included, so a stale error
        // never stays visible during a new request.
        hideErrorView(true);
        if (result != null) {
            if (result.status == Resource.Status.LOADING) {
                this.loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
            } else {
                hideLoadingDialog();
                if (result.status == Resource.Status.SUCCESS) {
                    Toast.makeText(this, getResources().getString(R.string.profile_change_password_success_message), Toast.LENGTH_SHORT).show();
                    // On success the toast is shown first and the activity is then closed,
                    // returning the user to the previous screen.
                    finish();
                } else if (result.status == Resource.Status.ERROR) {
                    showErrorMessage(result.message, true);
                }
            }
        }
    }

    private ProgressDialog createProgressDialog(String title) {
        // The dialog is indeterminate, with no title and the given text as its message. Its
        // message TextView is aligned to the start, and the dialog is made non-cancelable so the
        // user cannot dismiss it while the request runs.
        ProgressDialog loadingDialog = ProgressDialog.show(this, null, title, true);
        TextView messageTextView = loadingDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.START);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }
    // endregion===================  END View Model Element Methods  ======================

}
