/*
 * Static helpers for text formatting, date parsing, a mobile-number check and small device
 * actions; they keep no state apart from the compiled number pattern.
 */
package com.taldetor.basezkkj.utils;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Formatting and small device helpers.
 */
public class CommonUtils {
    /**
     * Compiled once; the anchors require the whole text to be a 1 followed by ten digits, 11
     * characters in all.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // DateFormat.parse(String) parses from the start and ignores any text after a match;
            // lenient parsing is on by default.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** One decimal place, e.g. 3.25 -> "3.3". */
    public static String formatDecimal(double value) {
        // Uses the default locale's symbols, so the decimal separator can be a comma in some
        // locales.
        return new DecimalFormat("0.0").format(value);
    }

    /** Rounded to a whole number. */
    public static String formatInteger(double value) {
        return new DecimalFormat("0").format(value);
    }

    /** Money: always two decimal places, e.g. 10 -> "10.00". */
    public static String formatAmount(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /** A number without trailing zeros, e.g. 10.0 -> "10", 8.50 -> "8.5". */
    public static String formatNumber(double value) {
        // String.valueOf gives the shortest decimal text of the double, so 8.5 stays 8.5 rather
        // than its binary expansion; 1e20 prints in full as "100000000000000000000", and NaN or
        // infinity makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String text) {
        // Null gives false instead of a NullPointerException.
        return text != null && MOBILE.matcher(text).matches();
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, then the result is rounded: 3 dp at
        // density 1.5 is 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view only supplies its window token, so any view attached to that window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Both null checks cover devices without the service, where nothing happens.
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
