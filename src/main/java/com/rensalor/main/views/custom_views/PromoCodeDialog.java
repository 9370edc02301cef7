/*
 * Builds a titleless dialog from dialog_promo_code and registers itself as the click listener of
 * both buttons, so onClick tells them apart by view id.
 */
package com.rensalor.main.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.rensalor.main.R;

/**
 * Asks for a promo code. Submit dismisses the dialog and hands the typed code, trimmed, to the
 * interface; an empty field does nothing.
 */
public class PromoCodeDialog extends Dialog implements View.OnClickListener {

    public interface PromoCodeDialogInterface {
        public void submitButtonTapped(String promoCode);
    }

    private AppCompatEditText promoCodeEditText;
    /**
     * May be null; submit then only dismisses the dialog.
     */
    private PromoCodeDialogInterface dialogInterface;

    public PromoCodeDialog(Context context, PromoCodeDialogInterface dialogInterface) {
        super(context);
        this.dialogInterface = dialogInterface;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo_code);
        promoCodeEditText = findViewById(R.id.promo_code_editText);
        AppCompatButton closeButton = findViewById(R.id.btn_close);
        AppCompatButton submitButton = findViewById(R.id.btn_submit);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_submit) {
            // Trimming means a field holding only spaces counts as empty, and "  AB12 " is passed
            // on as "AB12".
            String promoCode = promoCodeEditText.getText() == null ? "" : promoCodeEditText.getText().toString().trim();
            if (promoCode.isEmpty()) {
                // Returning here keeps the dialog open so the user can still type a code.
                return;
            }
            // The dialog is dismissed before the callback runs, and also when no interface was
            // given.
            dismiss();
            if (dialogInterface != null) {
                dialogInterface.submitButtonTapped(promoCode);
            }
        }
    }
}
