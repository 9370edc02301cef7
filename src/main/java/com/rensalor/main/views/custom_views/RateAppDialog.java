package com.rensalor.main.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;

import com.rensalor.main.R;

/**
 * Invites the user to rate the app. The caller hooks up closeButton and rateButton.
 */
public class RateAppDialog extends Dialog {
    public AppCompatButton closeButton;
    public AppCompatButton rateButton;

    public RateAppDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app);
        closeButton = findViewById(R.id.btn_close);
        rateButton = findViewById(R.id.btn_rate);
    }
}
