/*
 * Wraps a SharedPreferences file named "mindtester" that holds a first-launch flag, a language
 * string and a notification flag. Every setter writes through the single editor made in the
 * constructor and commits right away.
 */
package com.lanlatra.mindtester.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "mindtester";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * Stored data is looked up by these exact key strings; changing them would stop existing saved
     * values from being read.
     */
    private static final String USER_LANUAGE = "userLaguage";
    private static final String USER_NOTIFICATION = "userNotification";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setUserLaguage(String strLang) {
        editor.putString(USER_LANUAGE, strLang);
        editor.commit();
    }

    public String getUserLaguage() {
        // Falls back to "English" when no language has been saved.
        return pref.getString(USER_LANUAGE, "English");
    }

    public void setReceiveNotification(boolean isNotification) {
        editor.putBoolean(USER_NOTIFICATION, isNotification);
        editor.commit();
    }

    public boolean getReceiveNotification() {
        // Defaults to true, so notifications count as enabled until explicitly turned off.
        return pref.getBoolean(USER_NOTIFICATION, true);
    }
}
