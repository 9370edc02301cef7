/*
 * Holds the login and register forms in one view, with a container for each plus a shared title,
 * forget-password button and Facebook button. init looks up the child views, sends all four
 * buttons to onClick and sets the type of each field row through setupFormField. The owning view
 * calls setupFormView with a MembershipView.ViewType, which clears every row and shows only the
 * matching container. The submit buttons validate their rows and then either pass the field texts
 * to the MembershipFormViewInterface or ask it to show a validation error message. Every callback
 * is skipped while no interface is set.
 */
package com.rensalor.main.views.custom_views.membership;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

public class MembershipFormView extends RelativeLayout implements View.OnClickListener {


    // Interface
    public interface MembershipFormViewInterface {
        void forgetPasswordButtonTapped();
        void facebookButtonTapped();
        void showValidationErrorView(String message);
        void performLogin(String email, String password);
        void performSignUp(String name, String email, String password);

    }

    /**
     * May be null; every call through it is null-checked, so taps before setViewInterface only
     * restyle the rows.
     */
    private MembershipFormViewInterface viewInterface;

    //UI Components
    private AppCompatButton forgetPasswordButton ,facebookButton,loginButton,registerButton;
    private AppCompatTextView form_title_textView;
    private RelativeLayout registerContainer , loginContainer;
    /**
     * Row views from the inflated layout; initializeFormViews fixes their types.
     */
    private MembershipFormFieldView registerNameField,registerEmailField, registerPasswordField;
    private MembershipFormFieldView loginEmailField , loginPasswordField;
    private Context mContext;

    public MembershipFormView(Context context) {
        super(context);
        init(context);
    }

    public MembershipFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //private functions
    private void init(Context context) {

        inflate(getContext(), R.layout.partial_form_membership_view, this);
        this.mContext = context;
        this.forgetPasswordButton = this.findViewById(R.id.forgetPasswordButton);
        this.facebookButton = this.findViewById(R.id.facebookButton);
        this.form_title_textView = this.findViewById(R.id.form_title_textView);
        this.registerContainer = this.findViewById(R.id.registerContainer);
        this.loginContainer = this.findViewById(R.id.loginContainer);
        this.registerNameField = this.findViewById(R.id.register_name_field);
        this.registerEmailField = this.findViewById(R.id.register_email_field);
        this.registerPasswordField = this.findViewById(R.id.register_password_field);
        this.registerButton = this.findViewById(R.id.registerButton);
        this.loginEmailField = this.findViewById(R.id.emailField);
        this.loginPasswordField = this.findViewById(R.id.passwordField);
        this.loginButton = this.findViewById(R.id.loginButton);


        this.forgetPasswordButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);

        // Must follow the lookups above, because it calls setupFormField on the rows they found.
        this.initializeFormViews();

    }
    /**
     * Register uses registerPassword and login uses password; both use the same password check and
     * differ only in hint text.
     */
    private void initializeFormViews(){

        this.registerNameField.setupFormField(MembershipFormFieldView.FormFieldType.name);
        this.registerEmailField.setupFormField(MembershipFormFieldView.FormFieldType.email);
        this.registerPasswordField.setupFormField(MembershipFormFieldView.FormFieldType.registerPassword);
        this.loginEmailField.setupFormField(MembershipFormFieldView.FormFieldType.email);
        this.loginPasswordField.setupFormField(MembershipFormFieldView.FormFieldType.password);
    }

    // public functions
    public void setViewInterface(MembershipFormViewInterface viewInterface){
        this.viewInterface = viewInterface;
    }

    // Interface functions


    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the four buttons given this listener in init reach here.
        int id = v.getId();
        switch (id){
            case R.id.forgetPasswordButton:
                this.forgetPasswordButtonTapped();
                break;
            case R.id.facebookButton:
                this.facebookButtonTapped();
                break;
            case R.id.loginButton:
                this.loginButtonTapped();
                break;
            case R.id.registerButton:
                this.registerButtonTapped();
                break;
            default:
                break;

        }
    }

    /**
     * Both rows are validated into locals before the && test, so each row gets its valid or error
     * styling even when the first fails; putting the calls directly inside && would skip the
     * second. The texts passed on are the raw, untrimmed inputs.
     */
    private void loginButtonTapped(){
        boolean isEmailFieldValid = this.loginEmailField.validateFieldData();
        boolean isPasswordFieldValid = this.loginPasswordField.validateFieldData();
        if (isEmailFieldValid && isPasswordFieldValid){
            String email = this.loginEmailField.getFieldData();
            String password = this.loginPasswordField.getFieldData();
            if (this.viewInterface != null){
                this.viewInterface.performLogin(email,password);
            }
        }
        else {
            if (this.viewInterface != null){
                this.viewInterface.showValidationErrorView(this.mContext.getResources().getString(R.string.login_validation_error_message));
            }
        }

    }
    /**
     * Follows the login pattern with three rows: all are styled, and performSignUp runs only when
     * name, email and password all pass. Example: a valid name and email with an invalid password
     * marks only the password row as error and sends the register error message.
     */
    private void registerButtonTapped(){
        boolean isNameFieldValid = this.registerNameField.validateFieldData();
        boolean isEmailFieldValid = this.registerEmailField.validateFieldData();
        boolean isPasswordFieldValid = this.registerPasswordField.validateFieldData();

        if (isNameFieldValid && isEmailFieldValid && isPasswordFieldValid){
            String name = this.registerNameField.getFieldData();
            String email = this.registerEmailField.getFieldData();
            String password = this.registerPasswordField.getFieldData();
            if (this.viewInterface != null){
                this.viewInterface.performSignUp(name,email,password);
            }

        }
        else {

            if (this.viewInterface != null){
                this.viewInterface.showValidationErrorView(
                        this.mContext.getResources().getString(R.string.register_validation_error_message));
            }
        }

    }
    /**
     * Each row resets without starting validation, so a form that has just been shown starts with
     * no status icons.
     */
    private void resetAllFormData(){

        this.registerNameField.resetFieldData();
        this.registerEmailField.resetFieldData();
        this.registerPasswordField.resetFieldData();
        this.loginEmailField.resetFieldData();
        this.loginPasswordField.resetFieldData();
    }


    /**
     * The forget-password button is hidden first and shown again only for login. Any type other
     * than login or register would leave both containers as they were, with an empty title.
     */
    public void setupFormView(MembershipView.ViewType type) {

        this.resetAllFormData();
        this.form_title_textView.setText("");
        this.forgetPasswordButton.setVisibility(View.GONE);
        if (type == MembershipView.ViewType.login){
            this.forgetPasswordButton.setVisibility(View.VISIBLE);
            this.loginContainer.setVisibility(View.VISIBLE);
            this.registerContainer.setVisibility(View.GONE);
            this.form_title_textView.setText(this.mContext.getResources().getString(R.string.form_view_login_title));
        }

        else if (type == MembershipView.ViewType.register){
            this.forgetPasswordButton.setVisibility(View.GONE);
            this.loginContainer.setVisibility(View.GONE);
            this.registerContainer.setVisibility(View.VISIBLE);
            this.form_title_textView.setText(this.mContext.getResources().getString(R.string.form_view_register_title));
        }
    }

    /**
     * Forwards the tap to the owner and does nothing when no interface is set.
     */
    private void facebookButtonTapped(){
        if (this.viewInterface != null){
            this.viewInterface.facebookButtonTapped();
        }
    }
    private void forgetPasswordButtonTapped(){
        if (this.viewInterface != null){
            this.viewInterface.forgetPasswordButtonTapped();
        }

    }




}
