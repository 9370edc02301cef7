/*
 * Gives each screen a language-aware base: the context is wrapped by the language manager before
 * creation, and onCreate stores the application instance and picks an English or Arabic theme from
 * the selected language. Subclasses assign errorView from their own layout. The error helpers then
 * send messages to it, and do nothing while it is null. Two helpers switch the window between
 * fullscreen and normal by swapping a pair of flags.
 */
package com.rensalor.main.views.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.rensalor.main.LifeApp;
import com.rensalor.main.R;
import com.rensalor.main.helpers.AppLanguageManager;
import com.rensalor.main.utils.DeviceUtil;
import com.rensalor.main.views.custom_views.BaseErrorView;

public class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate from getApplication, so subclasses can use it only after calling
     * super.onCreate.
     */
    protected LifeApp app;

    /**
     * Left null here; subclasses bind it, and the show and hide helpers skip silently until they
     * do.
     */
    protected BaseErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LifeApp) getApplication();
        // The theme is applied after super.onCreate and before a subclass calls setContentView, so
        // layouts inflate with the language's theme.
        updateAppTheme();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity gets its base context through the language manager, so resources resolve
        // for the chosen language from the start.
        super.attachBaseContext(AppLanguageManager.getInstance().onAttach(newBase));
    }

    private void updateAppTheme() {
        String language = AppLanguageManager.getInstance().getSelectedLanguage(this);
        // Arabic is the default: any language other than "en" or "ar", such as "fr", keeps the
        // Arabic theme.
        int appTheme = R.style.AppTheme_Arabic;
        if (language.equalsIgnoreCase("en")) {
            appTheme = R.style.AppTheme_English;
        } else if (language.equalsIgnoreCase("ar")) {
            appTheme = R.style.AppTheme_Arabic;
        }
        setTheme(appTheme);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void hideErrorView(boolean animated) {
        if (errorView != null) {
            errorView.hideErrorView(animated);
        }
    }

    protected void showErrorMessage(String error, boolean autoHide) {

        String generalErrorMessage = getResources().getString(R.string.general_server_error_message);
        // A null or empty message falls back to the general server error text.
        if (error == null || error.isEmpty()) {
            error = generalErrorMessage;
        }

        // When offline, the network error text replaces any message, including one passed in.
        if (!DeviceUtil.isConnectedToInternet(this)) {
            error = getResources().getString(R.string.network_error);
        }


        if (errorView != null) {
            errorView.setErrorInfo(error);
            errorView.showErrorView(autoHide);
        }
    }

    /**
     * Shows the given text as is, with no fallback and no connectivity check.
     */
    protected void showValidationErrorMessage(String error, boolean autoHide) {
        if (errorView != null) {
            errorView.setErrorInfo(error);
            errorView.showErrorView(autoHide);
        }
    }

    public void hideStatusBar() {
        Window win = getWindow();
        // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared in the same
        // step.
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void showStatusBar() {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
