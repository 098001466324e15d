/*
 * Turns dates into display strings and sets text size and typeface on TextViews. Date formatters
 * pick their pattern from Language.getLang(): for the two Chinese codes they splice suffix strings
 * read through Language.getString into the SimpleDateFormat pattern, and otherwise they use
 * month-name patterns, so Language must be initialised first. Font styling reads the static
 * Typeface fields that initFont fills, and each styling method picks its tablet or phone size
 * through isTablet. Every SimpleDateFormat is built per call with the default locale and time
 * zone.
 */
package com.ixlenia.app.include;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Formatter {
    /**
     * Shared typefaces that stay null until initFont runs; the formatFont methods and setHeader
     * apply them as they are.
     */
    public static Typeface fontBold;
    public static Typeface fontMedium;
    public static Typeface fontRegular;
    public static Typeface fontDemilight;
    public static Typeface fontLight;

    /**
     * Parses the same yyyy-MM-dd HH:mm:ss layout that formatDateTimeToString writes, so the two
     * round-trip to the second. Text that does not fit the pattern logs the ParseException and
     * returns null, which callers must handle.
     */
    public static Date formatDateTimeWithString(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = null;

        try {
            convertedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    public static String formatDateToString(Date date) {
        String news_date_string = "";
        SimpleDateFormat sdf;
        // The tt_* resource strings go into the pattern unquoted, so they must hold no ASCII
        // letters, which SimpleDateFormat would read as pattern letters; other characters pass
        // through as literal text.
        if (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) {
            String ttyear = Language.getString(R.string.tt_year);
            String ttmonth = Language.getString(R.string.tt_month);
            String ttday = Language.getString(R.string.tt_day);
            sdf = new SimpleDateFormat("yyyy" + ttyear + "MM" + ttmonth + "dd" + ttday);
            news_date_string = sdf.format(date);
        } else {
            // MMM gives the short month name in the default locale, and dd keeps a leading zero,
            // so the ninth day prints as 09.
            sdf = new SimpleDateFormat("MMM dd, yyyy");
            news_date_string = sdf.format(date);
        }

        return news_date_string;
    }

    public static String formatDateTimeToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String news_date_string = sdf.format(date);
        return news_date_string;
    }

    public static String formatYearToString(Date date) {
        String year_string = "";
        SimpleDateFormat sdf;
        if (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) {
            String ttyear = Language.getString(R.string.tt_year);
            sdf = new SimpleDateFormat("yyyy" + ttyear);
            year_string = sdf.format(date);
        } else {
            sdf = new SimpleDateFormat("yyyy");
            year_string = sdf.format(date);
        }

        return year_string;
    }

    /**
     * Chinese form puts the year and month each before its suffix; the other form gives the short
     * month name, a comma and the year.
     */
    public static String formatMonthToString(Date date) {
        String month_string = "";
        SimpleDateFormat sdf;
        if (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) {
            String ttyear = Language.getString(R.string.tt_year);
            String ttmonth = Language.getString(R.string.tt_month);
            sdf = new SimpleDateFormat("yyyy" + ttyear + "MM" + ttmonth);
            month_string = sdf.format(date);
        } else {
            sdf = new SimpleDateFormat("MMM, yyyy");
            month_string = sdf.format(date);
        }

        return month_string;
    }

    public static String formatUpdatetimeToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String news_date_string = sdf.format(date);
        return news_date_string;
    }

    /**
     * DateFormat.format accepts a Number as milliseconds since the epoch, so this overload needs
     * no Date and gives the same text as the Date version.
     */
    public static String formatUpdatetimeToString(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String news_date_string = sdf.format(time);
        return news_date_string;
    }

    /**
     * A device counts as a tablet only when both the size bits and the density match. The context
     * must be an Activity whenever the screen is large, because it is cast to reach the
     * WindowManager and any other context throws ClassCastException there.
     */
    public static boolean isTablet(Context context) {
        // Masking screenLayout keeps only the screen size bits: a large or extra-large screen.
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            // Only these densities count as a tablet. A large screen at any other density, such as
            // DENSITY_XXHIGH, returns false.
            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH || densityDpi == DisplayMetrics.DENSITY_TV || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }

        return false;
    }

    /**
     * Must run before the formatFont methods and setHeader, since they read these fields; each
     * later call reloads all five.
     */
    public static void initFont(Context context) {
        fontBold = ResourcesCompat.getFont(context, R.font.bold);
        fontMedium = ResourcesCompat.getFont(context, R.font.medium);
        fontRegular = ResourcesCompat.getFont(context, R.font.demilight);
        fontDemilight = ResourcesCompat.getFont(context, R.font.medium);
        fontLight = ResourcesCompat.getFont(context, R.font.light);
    }

    /**
     * NP is the phone size and TP the tablet size, both given to setTextSize, which reads them as
     * scaled pixels; isTablet is checked again on every call.
     */
    public static void formatFontBold(Context context, TextView textView, float NP, float TP) {
        if (isTablet(context)) {
            textView.setTextSize(TP);
        } else {
            textView.setTextSize(NP);
        }

        textView.setTypeface(fontBold);
    }

    public static void formatFontMedium(Context context, TextView textView, float NP, float TP) {
        if (isTablet(context)) {
            textView.setTextSize(TP);
        } else {
            textView.setTextSize(NP);
        }

        textView.setTypeface(fontMedium);
    }

    public static void formatFontRegular(Context context, TextView textView, float NP, float TP) {
        if (isTablet(context)) {
            textView.setTextSize(TP);
        } else {
            textView.setTextSize(NP);
        }

        textView.setTypeface(fontRegular);
    }

    public static void formatFontDemiLight(Context context, TextView textView, float NP, float TP) {
        if (isTablet(context)) {
            textView.setTextSize(TP);
        } else {
            textView.setTextSize(NP);
        }

        textView.setTypeface(fontDemilight);
    }

    public static void formatFontLight(Context context, TextView textView, float NP, float TP) {
        if (isTablet(context)) {
            textView.setTextSize(TP);
        } else {
            textView.setTextSize(NP);
        }

        textView.setTypeface(fontLight);
    }

    /**
     * Sizes are fixed here rather than passed in: 28 sp on tablets, 20 sp elsewhere.
     */
    public static void setHeader(Context context, TextView textView) {
        if (isTablet(context)) {
            textView.setTextSize(28.0F);
        } else {
            textView.setTextSize(20.0F);
        }

        textView.setTypeface(fontRegular);
    }

    /**
     * In the Chinese branch the month is first formatted alone as two digits, turned into a word
     * by monthToChinese, and then placed in a second pattern as literal text before tt_month; for
     * a November date that pattern becomes 十一 + tt_month + " . yyyy".
     */
    public static String formatNewsDateToString(Date date) {
        String news_date_string = "";
        SimpleDateFormat sdf;
        if (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) {
            String ttmonth = Language.getString(R.string.tt_month);
            sdf = new SimpleDateFormat("MM");
            String month = sdf.format(date);
            month = monthToChinese(month);
            sdf = new SimpleDateFormat(month + ttmonth + " . yyyy");
            news_date_string = sdf.format(date);
        } else {
            // MMMM gives the full month name in the default locale, followed by a spaced dot and
            // the four-digit year.
            sdf = new SimpleDateFormat("MMMM . yyyy");
            news_date_string = sdf.format(date);
        }

        return news_date_string;
    }

    /**
     * Only the exact strings 01 to 12 map to a numeral word; any other input, such as a single
     * digit 3, yields an empty string, leaving just the tt_month suffix in the caller's pattern.
     */
    private static String monthToChinese(String month) {
        if (month.equals("01")) {
            month = "一";
        } else if (month.equals("02")) {
            month = "二";
        } else if (month.equals("03")) {
            month = "三";
        } else if (month.equals("04")) {
            month = "四";
        } else if (month.equals("05")) {
            month = "五";
        } else if (month.equals("06")) {
            month = "六";
        } else if (month.equals("07")) {
            month = "七";
        } else if (month.equals("08")) {
            month = "八";
        } else if (month.equals("09")) {
            month = "九";
        } else if (month.equals("10")) {
            month = "十";
        } else if (month.equals("11")) {
            month = "十一";
        } else if (month.equals("12")) {
            month = "十二";
        } else {
            month = "";
        }

        return month;
    }
}
