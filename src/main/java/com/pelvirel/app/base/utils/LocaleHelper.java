package com.pelvirel.app.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The UI language the user chose ("ko", "ja", "zh", "vi", "en"), kept as a string in the app's
 * preferences file like its other settings.
 */
public class LocaleHelper {

    private static final String SPC_LANGUAGE = "SPC_LANGUAGE";

    /**
     * "" until a language has been chosen.
     */
    public static String getLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getString(SPC_LANGUAGE, "");
    }

    /**
     * Applies the saved language; with none saved the context keeps the system language and is
     * returned as it is.
     */
    public static Context setLocale(Context context) {
        String language = getLanguage(context);
        if ("".equals(language)) {
            return context;
        }
        return updateResources(context, language);
    }

    /**
     * Saves the language and applies it.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(SPC_LANGUAGE, language);
        // commit writes synchronously, so the choice is on disk before the new context is built.
        editor.commit();

        return updateResources(context, language);
    }

    /**
     * The context's own resources take the language (callers that keep no result rely on that),
     * and the returned context carries it for attachBaseContext.
     */
    private static Context updateResources(Context context, String language) {
        // Language only, with no country: "zh" gives a Locale with an empty region.
        Locale locale = new Locale(language);
        // Also changes the process default, which String.format and other locale-sensitive calls
        // use.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        // Works on a copy, so the resources' current Configuration object is not edited in place.
        Configuration config = new Configuration(res.getConfiguration());
        // Configuration.setLocale exists from API 17; older versions take the public field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        res.updateConfiguration(config, res.getDisplayMetrics());

        // createConfigurationContext also needs API 17. Below that, the caller gets the same
        // context, already updated above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(config);
        }
        return context;
    }
}
