/*
 * Builds a titleless dialog from the dialog_permission layout, keeps references to its three text
 * views and two buttons, and lets setDialogType rewrite every text for one of three cases. The
 * dialog attaches no click listener itself, so neither button dismisses it until the caller's own
 * listener does.
 */
package com.rensalor.main.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

/**
 * Two-button dialog whose texts follow its DialogType. The caller hooks up closeButton and
 * rightActionButton, then shows it.
 */
public class PermissionDialog extends Dialog {

    /**
     * Each constant picks a title, a message and two button labels in setDialogType; the two
     * cancel cases share the title and the close label.
     */
    public enum DialogType {
        anonymous,
        cancelSubscription,
        cancelTPaySubscription
    }

    public AppCompatButton closeButton;
    public AppCompatButton rightActionButton;

    private AppCompatTextView titleTextView;
    private AppCompatTextView messageTextView;
    private AppCompatTextView extraInfoTextView;

    public PermissionDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // The lookups work only after setContentView; an id missing from the layout leaves its
        // field null, and setDialogType would then throw.
        titleTextView = findViewById(R.id.dialog_title_textView);
        messageTextView = findViewById(R.id.dialog_message_textView);
        extraInfoTextView = findViewById(R.id.dialog_extra_info_textView);
        closeButton = findViewById(R.id.btn_close);
        rightActionButton = findViewById(R.id.btn_right_action);
    }

    /**
     * A null or empty extraInfo leaves the extra line hidden.
     */
    public void setDialogType(DialogType dialogType, String extraInfo) {
        // A null dialogType throws NullPointerException here, since a Java switch on an enum
        // dereferences it.
        switch (dialogType) {
            case anonymous:
                titleTextView.setText(R.string.dialog_anonymous_title);
                messageTextView.setText(R.string.dialog_anonymous_message);
                closeButton.setText(R.string.dialog_not_now);
                rightActionButton.setText(R.string.dialog_login);
                break;
            case cancelSubscription:
                titleTextView.setText(R.string.dialog_cancel_subscription_title);
                messageTextView.setText(R.string.dialog_cancel_subscription_message);
                closeButton.setText(R.string.dialog_close);
                rightActionButton.setText(R.string.dialog_open_google_play);
                break;
            case cancelTPaySubscription:
                titleTextView.setText(R.string.dialog_cancel_subscription_title);
                messageTextView.setText(R.string.dialog_cancel_tpay_subscription_message);
                closeButton.setText(R.string.dialog_close);
                rightActionButton.setText(R.string.dialog_confirm_cancel_subscription);
                break;
        }
        boolean hasExtraInfo = extraInfo != null && !extraInfo.isEmpty();
        // The text is set even when the line stays hidden, so a reused dialog never keeps the
        // extra line from a previous call.
        extraInfoTextView.setText(extraInfo);
        extraInfoTextView.setVisibility(hasExtraInfo ? View.VISIBLE : View.GONE);
    }
}
