/*
 * Lets the signed-in user edit their display name. It fills the name field from stored user info,
 * checks the field on send, and passes the name to the profile view model. The observed result
 * drives a blocking progress dialog, a success toast that closes the screen, or an error banner
 * shown through the base class.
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
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.views.custom_views.membership.MembershipFormFieldView;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener{


    private RelativeLayout btn_back_container;
    private ProgressDialog loadingDialog;

    private AppCompatButton sendButton;
    private ProfileViewModel profileViewModel;
    private MembershipFormFieldView name_field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        btn_back_container = findViewById(R.id.btn_back_container);
        // Binding errorView gives the inherited error helpers a view to show messages in.
        errorView = findViewById(R.id.errorView);
        sendButton = findViewById(R.id.sendButton);
        name_field = findViewById(R.id.name_field);


        btn_back_container.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Both run after super.onCreate, so app is already set for the user info lookup.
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
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back_container) {
            finish();
        }else if (id == R.id.sendButton) {

            changeNameSubmitButtonTapped();
        }
    }

    private void initializeFormViews() {

        UserInfoManager userInfoManager = UserInfoManager.getInstance(app);
        APIUserInfo apiUserInfo = userInfoManager.getApiUserInfo();

        // With no stored user info the field starts empty.
        String name = "";
        if (apiUserInfo != null) {
            name = apiUserInfo.getName();
        }

        name_field.setupFormField(MembershipFormFieldView.FormFieldType.name);
        name_field.setFieldData(name);
    }


    private void changeNameSubmitButtonTapped() {

        if(name_field.validateFieldData()){
            String name = name_field.getFieldData();

            performChangeName(name);

        }else{
            // A failed check shows the fixed resetPasswordErrorMessage text, with no fallback or
            // network check.
            showValidationErrorMessage(getResources().getString(R.string.resetPasswordErrorMessage),true);
        }
    }

    private void performChangeName(String name) {

        // The call returns at once; loading, success and error states arrive through
        // getNameDataObservable.
        profileViewModel.updateUserInfoName(name);
    }

    private void initializeViewModels() {
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        profileViewModel.getNameDataObservable().observe(this, new Observer<Resource<APIUserInfo>>() {
            @Override
            public void onChanged(Resource<APIUserInfo> userInfoResource) {
                processResponseStatusChange(userInfoResource);
            }
        });

    }

    /**
     * Null until the first LOADING state, so the check keeps an early result from dereferencing
     * it.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void processResponseStatusChange(Resource<APIUserInfo> userInfoResource) {
        // Clears any banner from the previous attempt before handling the new state.
        hideErrorView(true);
        if (userInfoResource != null) {
            if (userInfoResource.status == Resource.Status.LOADING) {
                // A new dialog is created on each LOADING state and stored in loadingDialog, the
                // one hideLoadingDialog dismisses.
                loadingDialog = createProgressDialog(getResources().getString(R.string.dialog_waiting));
            } else {
                hideLoadingDialog();
                if (userInfoResource.status == Resource.Status.SUCCESS) {
                    Toast.makeText(this,getResources().getString(R.string.profile_change_name_success_message),Toast.LENGTH_SHORT).show();
                    // Success closes the screen right after the toast, so no further states are
                    // handled.
                    finish();
                }else if(userInfoResource.status == Resource.Status.ERROR) {
                    // The server message goes through the base helper: null or empty becomes the
                    // general error, and offline becomes the network error.
                    showErrorMessage(userInfoResource.message,true);
                }

            }
        }
    }


    /**
     * Builds an indeterminate dialog with no title and start-aligned message text, then makes it
     * non-cancelable, so neither back nor an outside tap dismisses it while the request runs.
     */
    private ProgressDialog createProgressDialog(String message) {
        ProgressDialog loadingDialog = ProgressDialog.show(this, null,
                message, true);
        final TextView loadingText = loadingDialog
                .findViewById(android.R.id.message);
        loadingText.setGravity(Gravity.START);

        loadingDialog.setCancelable(false);
        loadingDialog.show();

        return loadingDialog;
    }



}
