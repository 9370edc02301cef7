/*
 * Gives subclass fragments the host activity, its Context and the LifeApp application, captured in
 * onCreate, plus helpers that show or hide an error view that a subclass assigns to errorView.
 */
package com.rensalor.main.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rensalor.main.LifeApp;
import com.rensalor.main.R;
import com.rensalor.main.utils.DeviceUtil;
import com.rensalor.main.views.custom_views.BaseErrorView;

public class BaseFragment extends Fragment {

    protected Context context;
    protected LifeApp app;
    protected Activity activity;
    protected BaseErrorView errorView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields stay null until onCreate runs, so subclasses must not read them earlier;
        // the cast assumes the host application is a LifeApp.
        context = getActivity();
        app = (LifeApp) getActivity().getApplication();
        activity = getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Error View Functions Starts

    protected void hideErrorView(boolean isHideToolbar) {
        // errorView is null unless a subclass sets it, and then both error helpers do nothing.
        if (errorView != null) {
            errorView.hideErrorView(isHideToolbar);
        }
    }

    protected void showErrorMessage(String message, boolean isHideToolbar) {
        String defaultMessage = context.getResources().getString(R.string.general_server_error_message);
        // A null or empty message falls back to the general server error text.
        if (message == null || message.isEmpty()) {
            message = defaultMessage;
        }

        // A missing connection takes priority: with no network, the network error text replaces
        // even a non-empty server message.
        boolean isConnectedToInternet = DeviceUtil.isConnectedToInternet(context);
        if (!isConnectedToInternet) {
            message = context.getResources().getString(R.string.network_error);
        }

        if (errorView != null) {
            errorView.setErrorInfo(message);
            errorView.showErrorView(isHideToolbar);
        }
    }

    //Error View Functions Ends
}
