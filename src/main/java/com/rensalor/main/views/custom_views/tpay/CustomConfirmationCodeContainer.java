/*
 * Holds six single-character code fields, moves focus forward as each one is filled, and lets
 * callers check and read the combined code. Construction inflates the layout, puts the six fields
 * into one array in on-screen order and attaches a watcher to each; every other method walks that
 * same array. Each watcher notifies the optional listener set through setViewInterface and then
 * shifts focus, while resetData empties the fields and puts focus back on the first.
 */
package com.rensalor.main.views.custom_views.tpay;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

public class CustomConfirmationCodeContainer extends RelativeLayout {
    private AppCompatTextView text_title;

    private AppCompatEditText first_code;
    private AppCompatEditText second_code;
    private AppCompatEditText third_code;
    private AppCompatEditText fourth_code;
    private AppCompatEditText fifth_code;
    private AppCompatEditText sixth_code;

    /**
     * Filled in init in first-to-sixth order; that order decides which field is next and how the
     * code string is assembled.
     */
    private AppCompatEditText[] otpTextViews = {};

    private Context mContext;
    private ConfirmationCodeContainerInterface viewInterface;

    public CustomConfirmationCodeContainer(Context context) {
        super(context);
        init(context);
    }

    public CustomConfirmationCodeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomConfirmationCodeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setViewInterface(ConfirmationCodeContainerInterface viewInterface) {
        this.viewInterface = viewInterface;
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.custom_confirmation_code_container, this);

        mContext = context;

        text_title = findViewById(R.id.text_title);
        first_code = findViewById(R.id.first_code);
        second_code = findViewById(R.id.second_code);
        third_code = findViewById(R.id.third_code);
        fourth_code = findViewById(R.id.fourth_code);
        fifth_code = findViewById(R.id.fifth_code);
        sixth_code = findViewById(R.id.sixth_code);

        otpTextViews = new AppCompatEditText[]{first_code, second_code, third_code, fourth_code, fifth_code, sixth_code};

        addNextActionForEditText();

    }

    private void addNextActionForEditText() {
        // One watcher per field, each capturing its own field so it can find the field that
        // follows.
        for (final AppCompatEditText currTextView : otpTextViews) {
            currTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Acts only when the field holds exactly one non-blank character, e.g. typing
                    // "7" into an empty field gives length 1 and advances; a lone space or two
                    // characters do not.
                    if (currTextView.getText() != null && currTextView.getText().toString().trim().length() == 1) {
                        if(viewInterface!=null){
                            viewInterface.onConfirmationCodeTextChanged();
                        }
                        TextView nextTextView = nextTextView();
                        nextTextView.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }


                // The loop stops one short of the end, so the sixth field falls through to the
                // last return and focus stays on it.
                public TextView nextTextView() {
                    for (int i = 0; i < otpTextViews.length - 1; i++) {
                        if (otpTextViews[i] == currTextView)
                            return otpTextViews[i + 1];
                    }
                    return otpTextViews[otpTextViews.length - 1];
                }
            });
        }
    }


    /**
     * True only if all six fields hold non-blank text; once one fails, && short-circuits and the
     * remaining fields are not inspected.
     */
    public boolean isValidConfirmationCode() {
        boolean isValid = true;
        for (AppCompatEditText completeEditText : otpTextViews) {
            isValid = isValid && isValidConfirmationCode(completeEditText);
        }
        return isValid;
    }

    /**
     * Joins the trimmed texts in order; blank fields add nothing, so filling fields 1, 2 and 4
     * with 1, 2 and 4 gives "124", not six characters.
     */
    public String getConfirmationCode() {
        StringBuilder otpString = new StringBuilder();
        for (AppCompatEditText completeEditText : otpTextViews) {
            if(completeEditText.getText()!=null)
                otpString.append(completeEditText.getText().toString().trim());
        }
        return otpString.toString();
    }


    /**
     * Hides the soft keyboard once per field using that field's window token; the inherited
     * clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        for (AppCompatEditText completeEditText : otpTextViews) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(completeEditText.getWindowToken(), 0);
        }
    }

    public void resetData() {
        for (AppCompatEditText completeEditText : otpTextViews) {
            // Each cleared field gives its watcher empty text, so no listener call or focus move
            // happens; focus is then moved to the first field explicitly.
            completeEditText.setText(null);
        }
        first_code.requestFocus();
    }

    /**
     * A field counts as filled when its text exists and is not blank after trimming; its length is
     * not checked.
     */
    private boolean isValidConfirmationCode(AppCompatEditText completeEditText) {
        boolean isValid;
        Editable data = completeEditText.getText();
        isValid = data != null && !data.toString().trim().isEmpty();
        return isValid;
    }

    public interface ConfirmationCodeContainerInterface{
        void onConfirmationCodeTextChanged();
    }
}
