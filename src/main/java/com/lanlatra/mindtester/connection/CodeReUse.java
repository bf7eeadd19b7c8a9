/*
 * Gathers shared number and date formatters, string keys and notification channel settings used
 * across the application. The fields hold no logic and need no particular call order.
 */
package com.lanlatra.mindtester.connection;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Common Variable Inside the the application
 */
public class CodeReUse {
    /**
     * Prints at most three fraction digits, drops trailing zeros and does not cap the integer
     * digits. For example, 12.34567 becomes 12.346 and 123.5 stays 123.5.
     */
    public static DecimalFormat df = new DecimalFormat("##.###");
    /**
     * Fixed to Locale.US so the day-month-year text uses the same digits whatever the device
     * locale is.
     */
    public static DateFormat datef = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public static final String KEY_ACTIVE_ISSETTING = "isSetting";
    public static final String KEY_ACTIVE_FRAGMENT = "active_fragment";
    public static final String KEY_ACTIVE_BACK_ISSETTING = "back_isSetting";
    public static final String KEY_ACTIVE_BACK_ISDASHBOARD = "back_isDashBoard";
    public static final String KEY_ACTIVE_BACK_EDITPROFILE = "active_back_editprofile";
    public static final String KEY_ACTIVE_USER_PROFILE = "active_user_profile";
    public static final String KEY_ACTIVE_USER_UNIQUETOKEN = "active_user_UniqueToken";
    public static final String KEY_ACTIVE_USER_EDITPROFILE = "active_user_editprofile";

    public static final String KEY_LEADER_LEVEL = "levelName";

    public static final String KEY_QUIZ_CATE_TBLNAME = "tblName";
    public static final String KEY_QUIZ_CATE_TABLENAME = "tableName";

    //NotificationChannel
    public static final String CHANNEL_ID = "my_channel_01";
    public static final String CHANNEL_NAME = "Mind Tester";
    public static final String CHANNEL_DESCRIPTION = "com.lanlatra.mindtester";
}
