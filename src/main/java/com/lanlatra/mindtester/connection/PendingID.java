/*
 * Assigns each kind of server request its own integer code, numbered 1 to 21 with no repeats. One
 * request kind can then be told apart from another by a single int.
 */
package com.lanlatra.mindtester.connection;

/**
 * Common Variable Inside the the application
 */
public class PendingID {
    /**
     * The fields are not final, so a reassignment at runtime could make two codes equal.
     */
    public static int nLogin = 1;
    public static int nRegistration = 2;
    public static int nRefreshUser = 3;
    public static int nGetUser = 4;
    public static int nUpdateProfile = 5;
    public static int nRefreshProfile = 6;
    public static int nChangePassword = 7;
    public static int nForgetPassword = 8;
    public static int nLogout = 9;
    public static int nInstallation = 10;
    public static int nPoints = 11;
    public static int nQuizCategory = 12;
    public static int nLeaderLevel = 13;
    public static int nUpdateResult = 14;
    public static int nUserLeaderScore = 15;
    public static int nChangeLaguage = 16;
    public static int nUpdateLanguage = 17;
    public static int nKnowledgeBook = 18;
    public static int nQuestionPaper = 19;

    public static int nMostView = 20;
    public static int nPayDownloadCharge = 21;
}
