/*
 * Runs the two-step password recovery flow, each step on its own form within one screen. Step one
 * validates an email address and sends it to ForgetPasswordViewModel.performForgetPassword. When
 * that succeeds, the email is copied into a read-only field, and the first form slides out to the
 * left while the reset form slides in from the right. Step two validates the confirmation code and
 * the new password, then calls performResetPassword, and success there closes the activity. Both
 * requests report through one status handler, which shows a progress dialog while loading and an
 * error message on failure. A flag tells the handler which step a result belongs to.
 */
package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.viewModels.ForgetPasswordViewModel;
import com.rensalor.main.views.custom_views.membership.MembershipFormFieldView;

import okhttp3.ResponseBody;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    // region  ====================  Member Variables  =========================
    private RelativeLayout btn_back_container;
    /**
     * The three reset_ fields belong to the second form, and forget_email_field belongs to the
     * first.
     */
    private MembershipFormFieldView reset_email_field;
    private MembershipFormFieldView reset_confirmation_code_field;
    private MembershipFormFieldView reset_password_field;
    private MembershipFormFieldView forget_email_field;

    private RelativeLayout form_forget_password;
    private RelativeLayout form_reset_password;

    private AppCompatButton sendButton;
    private AppCompatButton resetSubmitButton;

    private ForgetPasswordViewModel forgetPasswordViewModel;

    private ProgressDialog loadingDialog;
    // endregion ===================  END Member Variables  ======================

    // region  ====================  Android Methods  =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        btn_back_container = findViewById(R.id.btn_back_container);
        form_reset_password = findViewById(R.id.form_reset_password);
        form_forget_password = findViewById(R.id.form_forget_password);

        errorView = findViewById(R.id.errorView);
        sendButton = findViewById(R.id.sendButton);
        resetSubmitButton = findViewById(R.id.resetSubmitButton);

        reset_email_field = findViewById(R.id.reset_email_field);
        reset_confirmation_code_field = findViewById(R.id.reset_confirmation_code_field);
        reset_password_field = findViewById(R.id.reset_password_field);
        forget_email_field = findViewById(R.id.forget_email_field);

        // The screen always opens on the email step, with the reset form hidden until the forget
        // request succeeds.
        form_reset_password.setVisibility(View.GONE);
        form_forget_password.setVisibility(View.VISIBLE);

        btn_back_container.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        resetSubmitButton.setOnClickListener(this);

        initializeFormViews();
        initializeViewModels();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Any open progress dialog is dismissed before the activity's window goes away.
        hideLoadingDialog();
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
                forgetSendButtonTapped();
                break;
            case R.id.resetSubmitButton:
                resetSubmitButtonTapped();
                break;
        }
    }

    // endregion ===================  END Android Methods   ======================

    // region  ====================  Private Methods  =========================
    private void initializeFormViews() {
        reset_email_field.setupFormField(MembershipFormFieldView.FormFieldType.email);
        // The reset form's email cannot be edited. showResetPasswordView fills it from the first
        // form.
        reset_email_field.disableInputField();

        reset_confirmation_code_field.setupFormField(MembershipFormFieldView.FormFieldType.verificationCode);
        reset_password_field.setupFormField(MembershipFormFieldView.FormFieldType.newPassword);

        forget_email_field.setupFormField(MembershipFormFieldView.FormFieldType.email);
    }

    private void forgetSendButtonTapped() {
        if (forget_email_field.validateFieldData()) {
            performForgetPassword(forget_email_field.getFieldData());
        } else {
            String message = getResources().getString(R.string.forgetPasswordErrorMessage);
            showValidationErrorMessage(message, true);
        }
    }

    private void resetSubmitButtonTapped() {
        // Both fields are validated into separate variables, so the password field's validation
        // runs even when the code is invalid. The email is not checked here.
        boolean codeValid = reset_confirmation_code_field.validateFieldData();
        boolean passwordValid = reset_password_field.validateFieldData();
        if (codeValid && passwordValid) {
            performResetPassword(reset_email_field.getFieldData(),
                    reset_confirmation_code_field.getFieldData(),
                    reset_password_field.getFieldData()
            );
        } else {
            String message = getResources().getString(R.string.resetPasswordErrorMessage);
            showValidationErrorMessage(message, true);
        }
    }

    private void performForgetPassword(String email) {
        this.forgetPasswordViewModel.performForgetPassword(email);
    }

    private void performResetPassword(String email, String code, String newPassword) {
        // The view model takes its arguments as email, new password, then code, which is a
        // different order from this method's own parameters.
        this.forgetPasswordViewModel.performResetPassword(email, newPassword, code);
    }
    // endregion===================  END Private Methods  ======================

    // region ====================  Navigation Element Methods  =========================
    private void showResetPasswordView() {
        // Copies the address that was just submitted in step one, so the reset request goes to the
        // same email.
        String email = forget_email_field.getFieldData();
        reset_email_field.setFieldData(email);

        // Moves the first form from its position to one full parent width to the left. fillAfter
        // keeps it there, and setting it GONE at the end also removes it from layout.
        TranslateAnimation animationHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animationHide.setDuration(400);
        animationHide.setFillAfter(true);
        animationHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                form_forget_password.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        form_forget_password.startAnimation(animationHide);

        // The reset form starts one parent width to the right and slides into place over the same
        // 400 ms as the hide animation.
        TranslateAnimation animationShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animationShow.setDuration(400);
        animationShow.setFillAfter(true);
        animationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The form was GONE until now, so it is made visible as soon as its slide begins.
                form_reset_password.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        form_reset_password.startAnimation(animationShow);
    }
    // endregion===================  END  Navigation Element Methods  ======================

    // region ====================  View Model Element Methods  =========================
    private void initializeViewModels() {
        this.forgetPasswordViewModel = ViewModelProviders.of(this).get(ForgetPasswordViewModel.class);

        this.forgetPasswordViewModel.getForgetPasswordObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> result) {
                // Both observables share one handler, and the boolean tells it whether the result
                // belongs to the forget request or the reset request.
                processResponseStatusChange(result, true);
            }
        });

        this.forgetPasswordViewModel.getResetPasswordObservable().observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> result) {
                processResponseStatusChange(result, false);
            }
        });
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void processResponseStatusChange(Resource<ResponseBody> result, boolean isForgetRequest) {
        hideErrorView(true);
        if (result != null) {
            if (result.status == Resource.Status.LOADING) {
                this.loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
            } else {
                hideLoadingDialog();
                if (result.status == Resource.Status.SUCCESS) {
                    // A successful forget request moves on to the reset form, while a successful
                    // reset closes the activity.
                    if (isForgetRequest) {
                        showResetPasswordView();
                    } else {
                        finish();
                    }
                } else if (result.status == Resource.Status.ERROR) {
                    showErrorMessage(result.message, true);
                }
            }
        }
    }

    private ProgressDialog createProgressDialog(String title) {
        // Shows an indeterminate dialog with the message aligned to the start. The dialog cannot
        // be cancelled, so the user waits for the status to change.
        ProgressDialog loadingDialog = ProgressDialog.show(this, null, title, true);
        TextView messageTextView = loadingDialog.findViewById(android.R.id.message);
        messageTextView.setGravity(Gravity.START);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }
    // endregion===================  END View Model Element Methods  ======================

}
