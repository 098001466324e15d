/*
 * Holds the current language code, a Context for string lookups and optional character tables in
 * static fields shared across the process. initLang or init must run before getString, or before
 * Formatter's date methods read them. initLang resolves the code and applies a locale to the
 * resources, while init only reloads the stored code and keeps the tables. updateLocale builds a
 * locale-specific context without changing these fields.
 */
package com.ixlenia.app.include;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.ixlenia.app.Global;

import java.util.Locale;

public class Language {
    private static int lang;
    private static String gb_string;
    private static String big5_string;
    private static Context context;

    /**
     * A stored country_id wins, and a value outside the three known codes keeps the en_GB locale
     * yet stays in lang. With nothing stored, the system locale is used as is: zh with country CN
     * gives LANG_ZHS, any other zh gives LANG_ZHT, and everything else gives LANG_EN. The code is
     * then saved, so later launches take the first branch.
     */
    public static void initLang(Context c) {
        context = c;
        Locale newLocale = new Locale("en", "GB");
        if(SharedPreferencesManager.contains(c, "country_id")) {
            lang = SharedPreferencesManager.getInt(c, "country_id", Global.LANG_ZHT);
            switch(lang) {
                case Global.LANG_EN:
                    newLocale = new Locale("en", "GB");
                    break;
                case Global.LANG_ZHT:
                    newLocale = new Locale("zh", "TW");
                    break;
                case Global.LANG_ZHS:
                    newLocale = new Locale("zh", "CN");
            }
        } else {
            String strLanguage = Locale.getDefault().getLanguage();
            String strCountry = Locale.getDefault().getCountry();
            newLocale = new Locale(strLanguage, strCountry);
            if(strLanguage.equals("zh")) {
                if(strCountry.equals("CN")) {
                    lang = Global.LANG_ZHS;
                } else {
                    lang = Global.LANG_ZHT;
                }
            } else {
                lang = Global.LANG_EN;
            }

            SharedPreferencesManager.putInt(c, "country_id", lang);
        }

        Configuration config = new Configuration();
        config.locale = newLocale;
        c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
    }

    public static void init(Context c, String gb, String big5) {
        context = c;
        // Unlike initLang, a missing country_id falls back to LANG_ZHT rather than the system
        // locale, and the resource locale is left unchanged.
        lang = SharedPreferencesManager.getInt(c, "country_id", Global.LANG_ZHT);
        gb_string = gb;
        big5_string = big5;
    }

    /**
     * True once init has supplied a non-null big5 table; big5ToGb needs both tables set.
     */
    public static boolean hasTables() {
        return big5_string != null;
    }

    public static int getLang() {
        return lang;
    }

    // Replaces each character found in big5_string with the character at the same position in gb_string.
    public static String big5ToGb(String txt) {
        String text = "";
        int i = 0;

        // Lookup runs per UTF-16 unit and takes the first match: with big5_string "AB" and
        // gb_string "ab", input "xB" gives "xb". gb_string must reach every index that matches.
        for(int length = txt.length(); i < length; ++i) {
            String ch = txt.substring(i, i + 1);
            int idx = big5_string.indexOf(ch);
            if(idx > -1) {
                text = text + gb_string.substring(idx, idx + 1);
            } else {
                text = text + ch;
            }
        }

        return text;
    }

    /**
     * Resolves through the context saved by initLang or init, so the text follows that context's
     * configured locale.
     */
    public static String getString(int id) {
        return context.getString(id);
    }

    /**
     * The parameter shadows the static context, which stays unchanged. From API 24 the process
     * default LocaleList is replaced as well, and from API 17 a new configuration context is
     * created. Below that, the passed resources are updated in place and the original context is
     * wrapped.
     */
    public static ContextWrapper updateLocale(Context context, Locale localeToSwitchTo) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(localeToSwitchTo);
            LocaleList localeList = new LocaleList(new Locale[]{localeToSwitchTo});
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(localeToSwitchTo);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = localeToSwitchTo;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return new ContextWrapper(context);
    }

    /**
     * Changes only the in-memory code; nothing is saved and no locale is applied.
     */
    public static void setLang(int l) {
        lang = l;
    }
}
