/*
 * A single membership form row: an icon, a text input, a validation status icon and a separator
 * line whose look follows whether the input is valid. setupFormField must be called before any
 * typing or validation. It stores the field type that validateText switches on, and it attaches
 * this view as the input's text and focus listener. From then on, every edit and focus change runs
 * validateText and passes a ValidationStatus to updateStatusStyle, which sets the status icon and
 * the separator colour. The hosting form calls validateFieldData on submit, getFieldData to read
 * the text and resetFieldData to clear the row without starting a validation.
 */
package com.rensalor.main.views.custom_views.membership;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.rensalor.main.R;
import com.rensalor.main.utils.ValidationUtil;

public class MembershipFormFieldView extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener {

    //Enums
    public enum  ValidationStatus {
        /**
         * The statuses map to looks as follows: none is the idle look, error shows the danger icon
         * with an orangePink separator, active is used while the row is focused but not yet valid,
         * and valid shows the valid icon.
         */
        none,
        error,
        active,
        valid

    }

    /**
     * Chooses the icon, hint, input type and validator of a row; the four password types differ
     * only in hint text and all share one password check.
     */
    public enum FormFieldType {

        email,
        password,
        newPassword,
        oldPassword,
        registerPassword,
        name,
        verificationCode
    }

    /**
     * Null until setupFormField runs; validateText switches on it, and a Java switch on a null
     * enum throws a NullPointerException, so setup must come first.
     */
    private FormFieldType type ;

    // UI Components
    private ImageView form_item_icon ,item_validation_status_icon ;
    private AppCompatEditText form_field_EditText;
    private View separator_view;
    /**
     * The constructor's context, used for every colour and string lookup in this row.
     */
    private Context mContext;

    public MembershipFormFieldView(Context context) {
        super(context);
        init(context);
    }

    public MembershipFormFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipFormFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // custom functions
    private void init(Context context) {
        // The layout is inflated into this view, so the child lookups below only work after this
        // call; every constructor routes through init, so each creation path ends with the same
        // references.
        inflate(getContext(), R.layout.partial_membership_form_item_layout, this);
        this.mContext = context;
        this.form_item_icon = this.findViewById(R.id.form_item_icon);
        this.item_validation_status_icon = this.findViewById(R.id.item_validation_status_icon);
        this.form_field_EditText = this.findViewById(R.id.form_field_EditText);
        this.separator_view = this.findViewById(R.id.separator_view);
    }

    /**
     * Returns whether the trimmed input passes the check for this.type; blank or whitespace-only
     * text is invalid before any validator runs, e.g. "   " trims to "" and returns false. It only
     * reads state and never touches the UI.
     */
    private boolean validateText(){
        //checking if textField text valid or not
        String fieldText =  this.form_field_EditText.getText().toString();
        if (fieldText != null){
            fieldText = fieldText.trim();
        }

        if (fieldText.isEmpty()){
            return false;
        }
        // password, registerPassword, newPassword and oldPassword all call
        // ValidationUtil.isValidPassword, so changing that rule changes all four.
        switch (this.type){
            case name:
                return ValidationUtil.isValidName(fieldText);
            case email:
                return ValidationUtil.isValidEmail(fieldText);
            case password:
                return ValidationUtil.isValidPassword(fieldText);
            case registerPassword:
                return ValidationUtil.isValidPassword(fieldText);
            case newPassword:
                return ValidationUtil.isValidPassword(fieldText);
            case oldPassword:
                return ValidationUtil.isValidPassword(fieldText);
            case verificationCode:
                return ValidationUtil.isValidCode(fieldText);
            default:
                return false;

        }
    }

    /**
     * Only valid and error have their own drawables and make the icon visible; none and active
     * hide it entirely, so a focused but still invalid row shows no icon.
     */
    private void updateStatusIcon(ValidationStatus status){
        // showing validation status icon
        this.item_validation_status_icon.setVisibility(View.VISIBLE);
        if (status == ValidationStatus.valid){
            this.item_validation_status_icon.setImageResource(R.drawable.form_valid_status_icon);
        }
        else if (status == ValidationStatus.error) {
            this.item_validation_status_icon.setImageResource(R.drawable.form_danger_status_icon);
        }
        else {
            this.item_validation_status_icon.setVisibility(View.GONE);
        }
    }


    /**
     * none gives the neutral separator colour, error gives orangePink, and every other status,
     * active and valid alike, gives brightLilac.
     */
    private void updateSeparatorColor(ValidationStatus status)
    {
        if (status == ValidationStatus.none)
            this.separator_view.setBackgroundColor(this.mContext.getResources().getColor(R.color.membership_form_field_separator_color));
        else
            if (status == ValidationStatus.error)
                this.separator_view.setBackgroundColor(this.mContext.getResources().getColor(R.color.orangePink));
        else
            this.separator_view.setBackgroundColor(this.mContext.getResources().getColor(R.color.brightLilac));
    }
    /**
     * The icon follows the status given, but the separator only tells error apart from the rest: a
     * non-error status shows the active colour while the input has focus and the neutral colour
     * otherwise. Example: valid text in an unfocused row gets the valid icon over a neutral
     * separator.
     */
    private void updateStatusStyle(ValidationStatus status){
        //updating view validation state
        this.updateStatusIcon(status);

        if (status != ValidationStatus.error){
            if (this.form_field_EditText.hasFocus()){
                this.updateSeparatorColor(ValidationStatus.active);
            }
            else {
                this.updateSeparatorColor(ValidationStatus.none);
            }
            }
            else {
                this.updateSeparatorColor(ValidationStatus.error);
        }
    }

    /**
     * Sets the icon, hint and input type for the type, then puts the row into its neutral state.
     * The text is cleared before the listeners are attached, so this reset does not start a
     * validation that would flag the empty row as an error.
     */
    private void initializeViews(FormFieldType type){
        switch (type){
            case name:
                this.form_item_icon.setImageResource(R.drawable.user_name_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.form_name_field_hint_text));
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            // The email case sets no input type, so the one from the layout stays in effect.
            case email:
                this.form_item_icon.setImageResource(R.drawable.email_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.form_email_field_hint_text));
                break;
            case password:
                this.form_item_icon.setImageResource(R.drawable.password_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.form_password_field_hint_text));
                // Password types combine the text class with the password variation and also set
                // PasswordTransformationMethod, so the typed characters are masked.
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.form_field_EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case registerPassword:
                this.form_item_icon.setImageResource(R.drawable.password_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.form_register_password_field_hint_text));
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.form_field_EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case newPassword:
                this.form_item_icon.setImageResource(R.drawable.password_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.reset_password_new_password_field_hint_text));
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.form_field_EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case oldPassword:
                this.form_item_icon.setImageResource(R.drawable.password_icon);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.profile_change_password_old_pass_hint_text));
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.form_field_EditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case verificationCode:
                this.form_item_icon.setImageResource(R.drawable.verification_code);
                this.form_field_EditText.setHint(this.mContext.getResources().getString(R.string.reset_password_verification_field_hint_text));
                this.form_field_EditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                break;

        }

        this.separator_view.setBackgroundColor(this.mContext.getResources().getColor(R.color.membership_form_field_separator_color));
        this.item_validation_status_icon.setVisibility(View.GONE);
        this.form_field_EditText.setText("");
        this.form_field_EditText.addTextChangedListener(this);
        this.form_field_EditText.setOnFocusChangeListener(this);

    }


    /**
     * Runs once per row before use; it both records the type and wires the text and focus
     * listeners.
     */
    public void setupFormField(FormFieldType type){
        this.type = type;
        this.initializeViews(type);
    }

    /**
     * Used on submit. Unlike the focus path, an invalid result is always shown as error even while
     * focused, so the danger icon and orangePink separator appear at once.
     */
    public boolean validateFieldData(){

        boolean isValid = this.validateText();
        ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.error;
        this.updateStatusStyle(status);
        return isValid;
    }

    /**
     * Returns the text exactly as typed, without trimming, even though validation checks the
     * trimmed text.
     */
    public String getFieldData(){
        return this.form_field_EditText.getText().toString();
    }

    public void setFieldData(String data){
        this.form_field_EditText.setText(data);
    }

    /**
     * Blocks further input and dims the text to white30; the listeners stay attached.
     */
    public void disableInputField(){
        this.form_field_EditText.setEnabled(false);
        this.form_field_EditText.setTextColor(this.mContext.getResources().getColor(R.color.white30));
    }
    /**
     * Returns the row to its neutral look. The text watcher is detached around setText so that the
     * empty text is not validated and flagged as an error, then it is attached again for the next
     * edit.
     */
    public void resetFieldData(){
        this.separator_view.setBackgroundColor(this.mContext.getResources().getColor(R.color.membership_form_field_separator_color));
        this.item_validation_status_icon.setVisibility(View.GONE);
        this.form_field_EditText.removeTextChangedListener(this);
        this.form_field_EditText.setText("");
        this.form_field_EditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // All three TextWatcher callbacks run the same check; afterTextChanged runs last and sees
        // the finished text, so its status is the one left on screen.
        boolean isValid = this.validateText();
        ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.error;
        this.updateStatusStyle(status);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isValid = this.validateText();
        ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.error;
        this.updateStatusStyle(status);
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isValid = this.validateText();
        ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.error;
        this.updateStatusStyle(status);
    }

    /**
     * Gaining focus with invalid text shows active (no icon, lilac separator) rather than error,
     * while losing focus with invalid text shows error. Example: tapping into an empty email row
     * gives active, and leaving it still empty gives the danger icon and an orangePink separator.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean isValid = this.validateText();
        if (hasFocus){
            ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.active;
            this.updateStatusStyle(status);
        }
        else {
            ValidationStatus status = isValid ? ValidationStatus.valid : ValidationStatus.error;
            this.updateStatusStyle(status);
        }

    }
}
