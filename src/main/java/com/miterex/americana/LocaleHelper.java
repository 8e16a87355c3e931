package com.miterex.americana;

import android.content.Context;

import com.miterex.americana.utils.LocaleUtil;
import com.miterex.americana.utils.Utilities;

/**
 * Second name for {@link LocaleUtil}; the language itself is the one stored by {@link Utilities}.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /**
     * The saved language, "en" or "ar".
     */
    public static String getLanguage(Context context) {
        return Utilities.getLanguageFromSharedPreferences(context);
    }

    /**
     * Saves the language and returns the context wrapped for it.
     */
    public static Context setLocale(Context context, String language) {
        return LocaleUtil.setLocale(context, language);
    }
}
