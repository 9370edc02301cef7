/*
 * Builds a title-less dialog from dialog_delete_confirm and exposes its two buttons as public
 * fields, so the caller decides what closing and deleting do and when to dismiss.
 */
package com.rensalor.main.views.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.rensalor.main.R;

/**
 * Asks to confirm a delete. The caller sets the question and hooks up closeButton and
 * deleteActionButton.
 */
public class DeleteConfirmDialog extends Dialog {
    public AppCompatButton closeButton;
    public AppCompatButton deleteActionButton;

    private AppCompatTextView titleTextView;

    public DeleteConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_confirm);
        titleTextView = findViewById(R.id.dialog_title_textView);
        closeButton = findViewById(R.id.btn_close);
        deleteActionButton = findViewById(R.id.btn_delete);
    }

    /**
     * Only changes the text; showing the dialog is still up to the caller.
     */
    public void setDialogTitle(String title) {
        titleTextView.setText(title);
    }
}
