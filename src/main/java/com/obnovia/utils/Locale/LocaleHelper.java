/*
 * Reads the stored language code, makes it the JVM default locale and returns a new context
 * carrying that locale. The caller must use the returned context, because the one passed in is not
 * changed. getLanguage reads the same key and falls back to the current default.
 */
package com.obnovia.utils.Locale;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in the settings ("idioma") to a context.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "idioma";

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, defaultLanguage);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Copies the current configuration so that every other setting is kept and only the locale
        // changes.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }
}
