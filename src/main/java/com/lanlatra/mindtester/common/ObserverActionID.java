/*
 * Integer codes identifying observer events: login, profile update, language change, logout.
 */
package com.lanlatra.mindtester.common;

public class ObserverActionID {
    public static int nUserLogin = 1;
    public static int nUpdateProfile = 2;
    public static int nChangeLanguage = 3;
    public static int nUserLogout = 4;
}
