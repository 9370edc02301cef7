package com.rensalor.main.views.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import com.rensalor.main.R;

/**
 * Large success message over the screen: the error banner's behaviour in its own look. It starts
 * hidden; showMessageView shows the text set by setSuccessMessage and hides it again after 3 s.
 */
public class MessageLargeView extends BaseErrorView {

    public MessageLargeView(Context context) {
        this(context, null);
    }

    public MessageLargeView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_message_large);
    }

    public void setSuccessMessage(String message) {
        setErrorInfo(message);
    }

    public void showMessageView(boolean animated) {
        showErrorView(true);
    }

    public void hideMessageView(boolean animated) {
        hideErrorView(animated);
    }
}
