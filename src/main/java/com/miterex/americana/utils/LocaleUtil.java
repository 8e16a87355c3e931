package com.miterex.americana.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Applies the language saved by {@link Utilities} ("en" or "ar") to a context. Every activity wraps
 * its base context with {@link #onAttach(Context)} in attachBaseContext, so its resources and its
 * layout direction follow the saved language.
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Returns the base context wrapped with a configuration for the saved language.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, Utilities.getLanguageFromSharedPreferences(context));
    }

    /**
     * Saves the language and returns the context wrapped for it.
     */
    public static Context setLocale(Context context, String language) {
        Utilities.setLanguageToSharedPreferences(context, language);
        return updateResources(context, language);
    }

    /**
     * The JVM default locale is left alone on purpose: only resources and layout direction change,
     * so number and date formatting (sent to the server) stay as they were.
     */
    @SuppressWarnings("deprecation")
    private static Context updateResources(Context context, String language) {
        if (context == null || language == null) {
            return context;
        }
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
            configuration.setLayoutDirection(locale);
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
