/*
 * Switches the app's display language by building a Locale, making it the process-wide default and
 * writing it into a Resources configuration. Instances persist the choice in SharedPref under
 * AppLanguage and AppCountry and apply it through the Activity they were built with. The static
 * helpers change the locale without persisting it, and updateLocale returns a new context instead
 * of altering the one passed in.
 */
package com.weldevik.speedid.modul;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageManager {

    Context context;
    String language, country;
    Locale locale;
    static Locale LOCALE_US = Locale.US,
            LOCALE_ID = new Locale("in", "ID");
    Configuration config;
    SharedPref sharedPref;
    static String KEY_LANGUAGE = "AppLanguage";
    static String KEY_COUNTRY = "AppCountry";


    public LanguageManager(Context context) {
        this.context = context;
        sharedPref = new SharedPref(context);
        locale = Locale.getDefault(); // current setting language
        language = locale.getLanguage();
        // This is the locale's country code, e.g. "US".
        // setLanguage(language, country) overwrites it with whatever the caller passes.
        country = locale.getCountry();
    }

    /**
     * Reads the locale rather than the language field; setAppLocale keeps the two in step.
     */
    public String getLanguage() {
        return locale.getLanguage();
    }

    public String getCountry() {
        return country;
    }

    /**
     * The country field and the stored AppCountry stay as they were, yet the locale is rebuilt
     * from the language alone, so an earlier country stops applying.
     */
    public void setLanguage(String language) {
        this.language = language;
        sharedPref.setString(KEY_LANGUAGE, language);
        setAppLocale(language, null);
    }

    public void setLanguage(String language, String country) {
        this.language = language;
        this.country = country;
        sharedPref.setString(KEY_LANGUAGE, language);
        sharedPref.setString(KEY_COUNTRY, country);
        setAppLocale(language, country);
    }

    /**
     * The constructor's context must be an Activity, or this cast throws ClassCastException.
     */
    public void setAppLocale(String language, String country) {
        Resources resources = ((Activity) context).getBaseContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (country != null)
            locale = new Locale(language, country);
        else
            locale = new Locale(language);

        Locale.setDefault(locale);
        config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
    }

    public Locale getLocale() {
        if (locale == null) {
            return new Locale("in", "ID");
        } else {
            return locale;
        }
    }

    public static void setLocale(Activity act, String language) {
        setLocale(act, language, null);
    }


    /**
     * Only "in" gets a default country: "in" yields in_ID, while "en" yields a locale with no
     * country.
     */
    public static void setLocale(Activity act, String language, String country) {
        Locale locale;
        if (country != null)
            locale = new Locale(language, country);
        else if (language.equals("in"))
            locale = new Locale(language, "ID");
        else
            locale = new Locale(language);

        Locale.setDefault(locale);
        Resources res = act.getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Only the returned context carries the new locale, so the caller must use it.
     */
    public static Context updateLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context = context.createConfigurationContext(config);

        return context;
    }

    public static Locale getLocale(String language) {
        // Case is ignored for the two known codes: "ID" gives in_ID and "ENG" gives en_US.
        // Anything else, "en" included, returns the current default.
        switch (language.toLowerCase()) {
            case "id":
                return new Locale("in", "ID");
            case "eng":
                return Locale.US;
            default:
                return Locale.getDefault();
        }
    }
}
