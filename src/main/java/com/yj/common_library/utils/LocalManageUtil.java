/*
 * setLocal reloads the saved index into a static cache and returns a new context configured with
 * getAppLocale's choice. saveSelectLanguage updates both the store and the cache, while contexts
 * made earlier keep their locale.
 */
package com.yj.common_library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the index saved under "language" (the rows of the language screen), or the
 * system's language while none is saved (-1).
 */
public class LocalManageUtil {
    /**
     * Saved indices point into this order, so reordering it changes what stored choices mean.
     */
    private static final Locale[] LOCALES = {
            Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.KOREAN, new Locale("th"),
            Locale.ENGLISH, Locale.JAPANESE, new Locale("es"), new Locale("ru"), Locale.GERMAN,
            Locale.FRENCH, Locale.ITALIAN, new Locale("pt"), new Locale("la"), new Locale("uk")};
    private static int saved = -1;

    public static Context setLocal(Context context) {
        saved = (Integer) SharedPreferenceUtil.getInstance().get(context, "language", -1);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getAppLocale());
        return context.createConfigurationContext(config);
    }

    public static Locale getAppLocale() {
        // Any index outside 0–13, such as the default -1, falls back to the device locale.
        if (saved >= 0 && saved < LOCALES.length) {
            return LOCALES[saved];
        }
        // Resources.getSystem reflects the device setting, not a locale that this class applied.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static void saveSelectLanguage(Context context, int index) {
        SharedPreferenceUtil.getInstance().put(context, "language", index);
        saved = index;
    }
}
