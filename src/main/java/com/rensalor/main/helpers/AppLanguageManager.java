package com.rensalor.main.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Singleton holding the app language ("ar" or "en"; Arabic by default). The choice is kept in its
 * own preferences file, so logging out (which clears the user file) does not reset it.
 */
public class AppLanguageManager {

    private static AppLanguageManager ourInstance;
    private String LANGUAGE_SR_file_name = "newlife_language_ref_file";
    private String SELECTED_LANGUAGE_KEY = "selected_language";
    private String DEFAULT_LANGUAGE = "ar";

    public static AppLanguageManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppLanguageManager();
        }
        return ourInstance;
    }

    private AppLanguageManager() {
    }

    /**
     * Returns a context whose resources and layout direction follow the selected language.
     */
    public Context onAttach(Context context) {
        Locale locale = new Locale(getSelectedLanguage(context));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        Context localized = context.createConfigurationContext(configuration);
        // Contexts asking for the same configuration share its resources. A host that updates the
        // application's resources with the device configuration after attachBaseContext (as
        // Robolectric does) would turn them back to the device language: apply the language again.
        localized.getResources().updateConfiguration(configuration, null);
        return localized;
    }

    public String getSelectedLanguage(Context context) {
        return getPreferences(context).getString(SELECTED_LANGUAGE_KEY, DEFAULT_LANGUAGE);
    }

    /**
     * Only stores the code. The app must restart (LifeApp.restartAfterChangeLanguage) for it to
     * take effect.
     */
    public void updateLanguageCode(Context context, String languageCode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(SELECTED_LANGUAGE_KEY, languageCode);
        editor.commit();
    }

    /**
     * Arabic is the only right-to-left language the app offers.
     */
    public boolean isRTLLayout(Context context) {
        return getSelectedLanguage(context).equalsIgnoreCase("ar");
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(LANGUAGE_SR_file_name, Context.MODE_PRIVATE);
    }
}
