package com.rensalor.main.views.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.rensalor.main.R;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.viewModels.TPaySubscriptionsViewModel;
import com.rensalor.main.views.custom_views.tpay.CustomConfirmationCodeContainer;

import okhttp3.ResponseBody;

/**
 * Takes a confirmation code to cancel a TPay subscription. It finishes with RESULT_OK on success
 * and RESULT_CANCELED on back.
 */
public class TPayConfirmCancelSubscriptionActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout btn_back_container;
    private CustomConfirmationCodeContainer confirmationCodeFields;
    private AppCompatButton unsubscribe_button;

    private ProgressDialog loadingDialog;
    private TPaySubscriptionsViewModel subscriptionsViewModel;

    //ACTIVITY's overridden Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.activity_tpay_cancel_subscription);

        //initialize ui views
        confirmationCodeFields = findViewById(R.id.confirmationCodeFields);
        unsubscribe_button = findViewById(R.id.unsubscribe_button);
        errorView = findViewById(R.id.errorView);

        //add listeners
        btn_back_container = findViewById(R.id.btn_back_container);

        btn_back_container.setOnClickListener(this);
        unsubscribe_button.setOnClickListener(this);

        initializeViewModels();

        //all views are initialized here
        initializeViews();
    }

    //END - Activity's overridden Methods

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private void initializeViews() {
        //add validation logic to the unsubscribe button activation
        checkUnsubscribeButtonStatus();

        confirmationCodeFields.resetData();
        confirmationCodeFields.setViewInterface(new CustomConfirmationCodeContainer.ConfirmationCodeContainerInterface() {
            @Override
            public void onConfirmationCodeTextChanged() {
                checkUnsubscribeButtonStatus();
            }
        });
    }

    private void initializeViewModels() {
        subscriptionsViewModel = ViewModelProviders.of(this).get(TPaySubscriptionsViewModel.class);

        //register observers
        subscriptionsViewModel.getTpayConfirmCancelSubscriptionObservable().observe(
                this, new Observer<Resource<ResponseBody>>() {
                    @Override
                    public void onChanged(@Nullable Resource<ResponseBody> tpayConfirmSubscriptionReponseResource) {
                        processTpayCancelSubscriptionResponseStatusChange(tpayConfirmSubscriptionReponseResource);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_container:
                //close the current activity
                backButtonTapped();
                break;
            case R.id.unsubscribe_button:
                unsubscribeButtonTapped();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing goes with the screen.
        hideLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same path as the back control and returns
        // RESULT_CANCELED.
        backButtonTapped();
    }

    private void backButtonTapped() {
        // Neither result carries an Intent, so the caller gets only the result code.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    private void closeActivityWithResult() {
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * called as a result to tapping the unsubscribe button, function performs the unsubscribing
     * process with input validation on the confirmation code
     */
    private void unsubscribeButtonTapped() {
        // The code is validated again here, and an invalid one shows an error instead of sending a
        // request.
        if (confirmationCodeFields.isValidConfirmationCode()) {
            String confirmationCode = confirmationCodeFields.getConfirmationCode();
            subscriptionsViewModel.tpayConfirmCancelSubscription(confirmationCode);
        } else {
            String errorMessage = getResources().getString(R.string.invalid_confirmation_code_error_message);
            showErrorMessage(errorMessage, true);
        }
    }

    /**
     * Implement changing UI, based on what was the latest resource status
     *
     * @param tpayConfirmSubscriptionReponseResource
     * the resource returned from activating the method in the viewModel
     */
    private void processTpayCancelSubscriptionResponseStatusChange(@Nullable Resource<ResponseBody> tpayConfirmSubscriptionReponseResource) {
        //hide all errors in the previous state if there were any
        hideErrorView(true);

        // A null resource only clears the previous error. The loading dialog is left as it is.
        if (tpayConfirmSubscriptionReponseResource != null) {
            if (tpayConfirmSubscriptionReponseResource.status == Resource.Status.LOADING) {
                loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
            }
            else { //ERROR or success
                // Any status other than LOADING dismisses the dialog before the outcome is
                // handled.
                hideLoadingDialog();
                if (tpayConfirmSubscriptionReponseResource.status == Resource.Status.SUCCESS) {

                    Toast.makeText(this, getResources().getString(R.string.tpay_successfully_cancel_sub), Toast.LENGTH_LONG).show();

                    //close the current activity
                    closeActivityWithResult();

                    confirmationCodeFields.clearFocus();

                } else if (tpayConfirmSubscriptionReponseResource.status == Resource.Status.ERROR) {
                    // The resource's own message is shown as the error text.
                    String errorMessage = tpayConfirmSubscriptionReponseResource.message;
                    showErrorMessage(errorMessage, true);
                }
            }
        }
    }

    private void checkUnsubscribeButtonStatus() {
        //check confirmation code
        boolean enabled = confirmationCodeFields.isValidConfirmationCode();
        unsubscribe_button.setEnabled(enabled);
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
