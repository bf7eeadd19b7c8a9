/*
 * Static helpers for the soft keyboard and for UTC date conversion, plus shared static fields for
 * a preferences name, a language key and device and app strings. The keyboard helpers fetch
 * InputMethodManager from the given context and toggle the EditText cursor along with the
 * keyboard. The two date converters both pin the formatter to UTC, so text produced by one parses
 * back to the same instant through the other with the same pattern.
 */
package com.lanlatra.mindtester.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Constant {
    public static final String MyPREFERENCES = "MyPrefs" ;
    public static SharedPreferences sharedpreferences;
    public static final String PrfLanguage = "Language";
    public static String strDeviceToken;
    public static String strDeviceID;
    public static String strAppversion;
    public static String strAppName;
    public static String strPackageName;

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // Hiding the cursor with the keyboard keeps the field from looking editable once input is
        // dismissed.
        editText.setCursorVisible(false);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first because showSoftInput only opens the keyboard for a view that
        // has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        editText.setCursorVisible(true);
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // When no view has focus, getCurrentFocus() returns null, the NullPointerException
                // is caught below, and the call does nothing.
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static Date convertStringToDate(String strDate, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // The string is read as UTC whatever the device zone is, so "10:00" with pattern "HH:mm"
        // means 10:00 UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return dateFormat.parse(strDate);
        } catch (ParseException e) {
            MyUtils.Log("convertStringToDate Error => ", e.toString());
            // Unparseable input yields the current moment rather than null, so callers always
            // receive a non-null Date.
            return new Date();
        }
    }

    public static String convertDateToString(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Formatting in UTC matches convertStringToDate, so a round trip with the same pattern
        // returns the original text.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
}
