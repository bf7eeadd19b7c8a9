/*
 * Holds the server endpoint addresses and the string keys for request parameters and response
 * fields. The base address is read from the mindtester.api system property, with a built-in
 * default if it is not set. Each endpoint below is built by appending a path to that base when the
 * class is first loaded. The key constants carry no behaviour; callers pair them with values when
 * building requests or reading results.
 */
package com.lanlatra.mindtester.connection;

public class ApiUrl {
    /**
     * The base must end with a slash because each endpoint is joined by plain concatenation with
     * no separator. For example, a base ending in /api/ gives .../api/QuizMaster.php on the next
     * line.
     */
    public static String strHostBaseURL = System.getProperty("mindtester.api", "http://quiz-backend.example/api/");
    /**
     * These addresses are computed once, during class initialization. Assigning a new
     * strHostBaseURL later leaves every derived address pointing at the old base.
     */
    public static String strHostName = strHostBaseURL + "QuizMaster.php";
    public static String strHostImage = strHostBaseURL + "icon/";
    public static String strHostKnowledgeBooks = strHostBaseURL + "knowledge_books/";
    public static String strHostQuestionPapers = strHostBaseURL + "question_papers/";
    public static String strHostProfile = strHostBaseURL + "profile/";
    public static String strHostAboutUs = strHostBaseURL + "AboutUs.html";
    public static String strHostPrivacyPolicy = strHostBaseURL + "PrivacyPolicy.html";

    /**
     * These are field names for reading user records, and they are final, unlike the parameter
     * keys further down.
     */
    public static final String STR_USER_ID = "id";
    public static final String STR_USER_FIRST_NAME = "first_name";
    public static final String STR_USER_LAST_NAME = "last_name";
    public static final String STR_USER_USERNAME = "username";
    public static final String STR_USER_EMAIL = "email";
    public static final String STR_USER_PHONE = "phone";
    public static final String STR_USER_GENDER = "gender";
    public static final String STR_USER_PICTURE = "picture";
    public static final String STR_USER_DOB = "date_of_birth";
    public static final String STR_USER_ADDRESS = "address";
    public static final String STR_USER_LANGUAGE = "language";
    public static final String STR_USER_POINTS = "points";
    public static final String STR_USER_SCORE = "score";
    public static final String STR_USER_LASTSYNCHDATE = "last_synch_date";
    public static final String STR_USER_ISSYNCED = "isSynced";
    public static final String STR_USER_UNIQUETOKEN = "UniqueToken";
    public static final String STR_USER_FCMTOKEN = "FCMToken";
    /**
     * This key uses a hyphen, while the matching request parameter strParamUserDeviceId is
     * DeviceId, so the two sets of keys are not interchangeable.
     */
    public static final String STR_USER_DEVICEID = "Device-Id";
    public static final String STR_USER_DEVICETYPE = "Device-Type";

    public static final String STR_LEADERLEVEL_NAME = "category";

    public static String strResult = "result";
    public static String strData = "data";
    public static String strReward = "reward";
    public static String strKnowledgeBooks = "knowledge_books";
    public static String strQuestionPapers = "question_papers";
    public static String strMessage = "message";
    public static String strErrorCode = "errorCode";

    //Parameter Key List
    public static String strParamAction = "action";
    public static String strParamTblName = "tblName";
    public static String strParamLanguage = "language";
    public static String strParamCategory = "category";
    public static String strParamCustomRecord = "customRecord";
    public static String strParamScore = "score";
    public static String strParamId = "id";
    public static String strParamPoints = "points";
    public static String strParamUserFirstName = "first_name";
    public static String strParamUserLastName = "last_name";
    public static String strParamUserUserName = "username";
    public static String strParamUserEmail = "email";
    public static String strParamUserPhone = "phone";
    public static String strParamUserPassword = "password";
    public static String strParamUserGender = "gender";
    public static String strParamUserProfile = "picture";
    public static String strParamUserDOB = "date_of_birth";
    public static String strParamUserAddress = "address";
    public static String strParamUserLanguage = "language";
    public static String strParamUserIsSynced = "isSynced";

    public static String strParamUserUniqueToken = "UniqueToken";
    public static String strParamUserFCMToken = "FCMToken";
    public static String strParamUserDeviceId = "DeviceId";
    public static String strParamUserDeviceType = "DeviceType";
}
