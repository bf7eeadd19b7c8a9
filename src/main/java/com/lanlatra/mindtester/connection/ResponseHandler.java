/*
 * Turns server JSON into rows of a local SQLite store through a shared MyDbSource, and reads those
 * rows back as lists of model objects. Each Insert method first clears its table. Most then build
 * one multi-row REPLACE statement from the array, while quiz questions are inserted one row at a
 * time through ContentValues. The matching get methods query the same tables and map cursor
 * columns onto objects, and the count methods report how many rows a table holds. The static get*
 * helpers read JSON fields with defaults instead of throwing, and setProfile uses them to map a
 * user record.
 */
package com.lanlatra.mindtester.connection;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.database.DBTable;
import com.lanlatra.mindtester.database.MyDbSource;
import com.lanlatra.mindtester.object.KnowledgeBookObject;
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.QuestionObject;
import com.lanlatra.mindtester.object.QuestionPaperObject;
import com.lanlatra.mindtester.object.QuizCategoryObject;
import com.lanlatra.mindtester.object.UserLaguageObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler {
    /**
     * Static, so every ResponseHandler shares one store. It is created only while still null, so
     * the Activity passed to the first constructor call is the one the store is built with, and
     * later activities reuse it.
     */
    static private MyDbSource myDb;
    private static final String TAG = ResponseHandler.class.getSimpleName();
    /**
     * Snapshot of the saved user taken once at construction; a later saveUser through
     * StoreUserData does not change this object.
     */
    private ProfileObject objProfile;

    public ResponseHandler(Activity activity) {
        if (myDb == null) {
            myDb = new MyDbSource(activity);
        }
        // When no user has been saved, getUsers hands back a fresh empty ProfileObject rather than
        // null.
        objProfile = new StoreUserData().getUsers(activity);
    }

    /**
     * Every missing or JSON-null field becomes "" through getString, which catches its own
     * JSONException, so a sparse user object still maps field by field. The login flag is set last
     * inside the try, so if anything earlier throws, the fields set so far are kept, the flag
     * stays unset and the object is still returned.
     */
    public static ProfileObject setProfile(JSONObject object) {
        ProfileObject obj = new ProfileObject();
        try {
            obj.setId(getString(object, ApiUrl.STR_USER_ID));
            obj.setFirst_name(getString(object, ApiUrl.STR_USER_FIRST_NAME));
            obj.setLast_name(getString(object, ApiUrl.STR_USER_LAST_NAME));
            obj.setUsername(getString(object, ApiUrl.STR_USER_USERNAME));
            obj.setEmail(getString(object, ApiUrl.STR_USER_EMAIL));
            obj.setPhone(getString(object, ApiUrl.STR_USER_PHONE));
            obj.setGender(getString(object, ApiUrl.STR_USER_GENDER));
            obj.setPicture(getString(object, ApiUrl.STR_USER_PICTURE));
            obj.setDate_of_birth(getString(object, ApiUrl.STR_USER_DOB));
            obj.setAddress(getString(object, ApiUrl.STR_USER_ADDRESS));
            obj.setLanguage(getString(object, ApiUrl.STR_USER_LANGUAGE));
            obj.setLast_synch_date(getString(object, ApiUrl.STR_USER_LASTSYNCHDATE));
            obj.setIsSynced(getString(object, ApiUrl.STR_USER_ISSYNCED));
            obj.setFCMToken(getString(object, ApiUrl.STR_USER_FCMTOKEN));
            obj.setUniqueToken(getString(object, ApiUrl.STR_USER_UNIQUETOKEN));
            obj.setDeviceId(getString(object, ApiUrl.STR_USER_DEVICEID));
            obj.setDeviceType(getString(object, ApiUrl.STR_USER_DEVICETYPE));
            obj.setPoints(getString(object, ApiUrl.STR_USER_POINTS));
            obj.setIsLogin(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Replaces the whole language table with the array's rows in one statement. For example,
     * [{id:1,name:English},{id:2,name:Hindi}] builds REPLACE INTO userLaguage_table(id,name)
     * VALUES ('1','English'),('2','Hindi'); with every value quoted as text.
     */
    public void InsertUserLaguageTable(JSONArray arr) {


        // The delete runs before the empty check below, so an empty array still clears the table
        // and leaves it empty.
        myDb.delete(DBTable.TBL_USER_LANUAGE);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.setLength(0);
        // Table and column names are written literally here rather than taken from DBTable, so a
        // schema rename must be made in both places.
        queryBuilder.append("REPLACE INTO userLaguage_table(id,name) VALUES ");

        for (int i = 0; i < arr.length(); i++) {

            try {
                JSONObject object = arr.getJSONObject(i);

                // Only the last element ends with ';', and all others end with ',', so the rows
                // read as one comma-separated VALUES list.
                if (i == arr.length() - 1) {
                    queryBuilder.append("(");
                    queryBuilder.append("'");
                    // getSqlText doubles single quotes so a name such as O'Neil stays inside its
                    // quoted literal.
                    queryBuilder.append(getSqlText(object, "id"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "name"));
                    queryBuilder.append("'");
                    queryBuilder.append(")");
                    queryBuilder.append(";");
                } else {
                    queryBuilder.append("(");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "id"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "name"));
                    queryBuilder.append("'");
                    queryBuilder.append(")");
                    queryBuilder.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The complete statement is logged at error level on every call, so large arrays produce
        // long log lines.
        Log.e(TAG, queryBuilder.toString());
        // An empty array builds no rows, and a VALUES list with no rows is not valid SQL.
        if (arr.length() != 0) {
            myDb.executeSQL(queryBuilder.toString());
        }
    }

    /**
     * Reads every language row into a list. It returns an empty list, not null, when the table has
     * no rows or any step throws, because the error is only logged through MyUtils.
     */
    public ArrayList<UserLaguageObject> getUserLaguage() {

        ArrayList<UserLaguageObject> userLaguageList = new ArrayList<>();

        try {

            userLaguageList.clear();

            String query = "SELECT  * FROM " + DBTable.TBL_USER_LANUAGE;

            Cursor cursor = myDb.getQueryResult(query);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UserLaguageObject laguageObject = new UserLaguageObject();
                    // Columns are found by the DBTable names, so those constants must match the
                    // columns of the table the raw SELECT * reads.
                    laguageObject.setId(cursor.getString(cursor.getColumnIndex(DBTable.COL_USER_LANG_ID)));
                    laguageObject.setName(cursor.getString(cursor.getColumnIndex(DBTable.COL_USER_LANG_NAME)));
                    userLaguageList.add(laguageObject);
                }
            }
            cursor.close();
        } catch (Exception e) {
            MyUtils.Log("Get UserLaguage Object Error ", e.toString());
        }
        return userLaguageList;
    }

    /**
     * Counts rows by passing a select-all to getQueryResultCount instead of running a COUNT query
     * here.
     */
    public int getUserLaguageCount() {
        String query = "SELECT  * FROM " + DBTable.TBL_USER_LANUAGE;
        return myDb.getQueryResultCount(query);
    }


    /**
     * Same single-statement replace as the language table, with seven quoted values per row in the
     * column order of the header. For example,
     * {id:3,en_name:"Science",hi_name:"...",gu_name:"...",tblName:"t3",download:"0",image:"s.png"}
     * becomes ('3','Science','...','...','t3','0','s.png').
     */
    public void InsertQuizCategoryTable(JSONArray arr) {


        // The table is cleared even when the array turns out to be empty.
        myDb.delete(DBTable.TBL_QUIZ_CATEGORY);

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.setLength(0);
        // The order of these columns must match the order in which the values are appended below,
        // because VALUES is positional.
        queryBuilder.append("REPLACE INTO quizCategory_table(id,en_name,hi_name,gu_name,tblName,download,image) VALUES ");

        for (int i = 0; i < arr.length(); i++) {

            try {
                JSONObject object = arr.getJSONObject(i);

                // The last row closes the statement with ';', and earlier rows end with ',' to
                // continue the list.
                if (i == arr.length() - 1) {
                    queryBuilder.append("(");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "id"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "en_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "hi_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "gu_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "tblName"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "download"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "image"));
                    queryBuilder.append("'");
                    queryBuilder.append(")");
                    queryBuilder.append(";");
                } else {
                    queryBuilder.append("(");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "id"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "en_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "hi_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "gu_name"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "tblName"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "download"));
                    queryBuilder.append("'");
                    queryBuilder.append(",");
                    queryBuilder.append("'");
                    queryBuilder.append(getSqlText(object, "image"));
                    queryBuilder.append("'");
                    queryBuilder.append(")");
                    queryBuilder.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, queryBuilder.toString());
        // An empty array builds no rows, and a VALUES list with no rows is not valid SQL.
        if (arr.length() != 0) {
            myDb.executeSQL(queryBuilder.toString());
        }
    }

    /**
     * The language name chooses which name column sorts the result: "English" sorts by en_name,
     * "Hindi" by hi_name and "Gujarati" by gu_name. The match is exact and case-sensitive, so
     * "english" picks none of them. A null language throws at equals, which the catch turns into a
     * logged error and an empty list.
     */
    public ArrayList<QuizCategoryObject> getQuizCategory(String language) {

        ArrayList<QuizCategoryObject> quizCategoryList = new ArrayList<>();

        try {

            quizCategoryList.clear();

            // Stays null unless one of the three names below matches.
            String query = null;

            if (language.equals("English")) {

                query = "SELECT  * FROM quizCategory_table ORDER BY en_name ASC";

            } else if (language.equals("Hindi")) {

                query = "SELECT  * FROM quizCategory_table ORDER BY hi_name ASC";

            } else if (language.equals("Gujarati")) {

                query = "SELECT  * FROM quizCategory_table ORDER BY gu_name ASC";
            }

            // Each category carries all three names whatever language sorted it, so the caller
            // picks which one to show.
            Cursor cursor = myDb.getQueryResult(query);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QuizCategoryObject categoryObject = new QuizCategoryObject();
                    categoryObject.setId(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_ID)));
                    categoryObject.setEn_name(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_EN_NAME)));
                    categoryObject.setHi_name(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_HI_NAME)));
                    categoryObject.setGu_name(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_GU_NAME)));
                    categoryObject.setTblName(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_TBLNAME)));
                    categoryObject.setDownload(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_DOWNLOAD)));
                    categoryObject.setImage(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_CATE_IMAGE)));
                    quizCategoryList.add(categoryObject);
                }
            }
            cursor.close();
        } catch (Exception e) {
            MyUtils.Log("Get QuizCategory Object Error ", e.toString());
        }
        return quizCategoryList;
    }

    /**
     * Counts paper rows with a select-all through getQueryResultCount.
     */
    public int getQuestionPapersCount() {
        String query = "SELECT  * FROM questionPapers_table";
        return myDb.getQueryResultCount(query);
    }

    /**
     * Rebuilds the paper table from the array in one REPLACE statement with eight quoted values
     * per row. Unlike the language and category inserts, the whole build sits inside the length
     * check, so nothing is built or logged for an empty array.
     */
    public void InsertQuestionPapersTable(JSONArray arr) {


        // The delete comes first and always runs, so an empty array leaves no papers.
        myDb.delete(DBTable.TBL_QUESTION_PAPERS);

        if (arr.length() != 0) {

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.setLength(0);
            // languageId links each paper to a row of userLaguage_table, and mostViews is the
            // column the reads sort on.
            queryBuilder.append("REPLACE INTO questionPapers_table(id,name,languageId,download,downloadurl,image,mostViews,payPoints) VALUES ");

            for (int i = 0; i < arr.length(); i++) {

                try {
                    JSONObject object = arr.getJSONObject(i);

                    // The last row ends with ';' and every other row with ',', so the rows form
                    // one VALUES list.
                    if (i == arr.length() - 1) {
                        queryBuilder.append("(");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "id"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "name"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "languageId"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "download"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "downloadurl"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "image"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "mostViews"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "payPoints"));
                        queryBuilder.append("'");
                        queryBuilder.append(")");
                        queryBuilder.append(";");
                    } else {
                        queryBuilder.append("(");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "id"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "name"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "languageId"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "download"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "downloadurl"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "image"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "mostViews"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "payPoints"));
                        queryBuilder.append("'");
                        queryBuilder.append(")");
                        queryBuilder.append(",");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, queryBuilder.toString());
            myDb.executeSQL(queryBuilder.toString());
        }
    }

    /**
     * Joins papers to languages on languageId and keeps only papers whose language name equals
     * languageName exactly, ordered by mostViews from high to low. Because the WHERE clause tests
     * language.name, papers with no matching language row drop out, so the LEFT JOIN returns what
     * an inner join would. An empty list comes back on no match or on any error.
     */
    public ArrayList<QuestionPaperObject> getQuestionPapers(String languageName, boolean isView) {

        ArrayList<QuestionPaperObject> questionPaperList = new ArrayList<>();

        try {

            questionPaperList.clear();

            // quotes doubled so the name stays inside the SQL string literal
            String safeName = String.valueOf(languageName).replace("'", "''");

            String query;

            // isView limits the result to the ten most viewed papers
            if (isView) {
                // id and name are qualified because both joined tables have them, while download,
                // downloadurl, image and payPoints exist only in the paper table and need no
                // prefix.
                query = "SELECT questionPapers.id,questionPapers.name,download,downloadurl,image,payPoints from questionPapers_table as questionPapers LEFT JOIN userLaguage_table AS language ON questionPapers.languageId = language.id where language.name = '" + safeName + "' ORDER BY questionPapers.mostViews DESC Limit 10";
            } else {
                query = "SELECT questionPapers.id,questionPapers.name,download,downloadurl,image,payPoints from questionPapers_table as questionPapers LEFT JOIN userLaguage_table AS language ON questionPapers.languageId = language.id where language.name = '" + safeName + "' ORDER BY questionPapers.mostViews DESC";
            }

            Cursor cursor = myDb.getQueryResult(query);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QuestionPaperObject paperObject = new QuestionPaperObject();
                    // Result columns keep their bare names (id, name, download and so on), so the
                    // DBTable constants must equal those names for getColumnIndex to find them.
                    paperObject.setId(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_ID)));
                    paperObject.setName(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_NAME)));
                    paperObject.setDownload(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_DOWNLOAD)));
                    paperObject.setDownloadurl(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_DOWNLOADURL)));
                    paperObject.setImage(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_IMAGE)));
                    paperObject.setPayPoints(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUESTION_PAPERS_PAYPOINTS)));
                    questionPaperList.add(paperObject);
                }
            }
            cursor.close();
        } catch (Exception e) {
            MyUtils.Log("Get QuestionPaper Object Error ", e.toString());
        }
        return questionPaperList;
    }


    /**
     * Counts knowledge book rows with a select-all through getQueryResultCount.
     */
    public int getKnowledgeBooksCount() {
        String query = "SELECT  * FROM knowledgeBooks_table";
        return myDb.getQueryResultCount(query);
    }

    /**
     * Works as InsertQuestionPapersTable does, against knowledgeBooks_table with the same eight
     * columns in the same order.
     */
    public void InsertKnowledgeBooksTable(JSONArray arr) {


        // Always clears the table, even for an empty array, before the length check.
        myDb.delete(DBTable.TBL_KNOWLEDGEBOOKS);

        if (arr.length() != 0) {

            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.setLength(0);
            queryBuilder.append("REPLACE INTO knowledgeBooks_table(id,name,languageId,download,downloadurl,image,mostViews,payPoints) VALUES ");

            for (int i = 0; i < arr.length(); i++) {

                try {
                    JSONObject object = arr.getJSONObject(i);

                    // The last row ends the statement with ';' and earlier rows end with ','.
                    if (i == arr.length() - 1) {
                        queryBuilder.append("(");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "id"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "name"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "languageId"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "download"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "downloadurl"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "image"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "mostViews"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "payPoints"));
                        queryBuilder.append("'");
                        queryBuilder.append(")");
                        queryBuilder.append(";");
                    } else {
                        queryBuilder.append("(");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "id"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "name"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "languageId"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "download"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "downloadurl"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "image"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "mostViews"));
                        queryBuilder.append("'");
                        queryBuilder.append(",");
                        queryBuilder.append("'");
                        queryBuilder.append(getSqlText(object, "payPoints"));
                        queryBuilder.append("'");
                        queryBuilder.append(")");
                        queryBuilder.append(",");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, queryBuilder.toString());
            myDb.executeSQL(queryBuilder.toString());
        }
    }

    /**
     * Works as getQuestionPapers does: it joins books to languages, keeps exact language-name
     * matches, sorts by mostViews from high to low and stops at ten rows when isView is true.
     */
    public ArrayList<KnowledgeBookObject> getKnowledgeBooks(String languageName, boolean isView) {

        ArrayList<KnowledgeBookObject> knowledgeBookList = new ArrayList<>();

        try {

            knowledgeBookList.clear();

            // quotes doubled so the name stays inside the SQL string literal
            String safeName = String.valueOf(languageName).replace("'", "''");

            String query;

            // isView limits the result to the ten most viewed books
            if (isView) {
                // The WHERE clause on language.name drops books whose languageId has no language
                // row.
                query = "SELECT knowledgeBooks.id,knowledgeBooks.name,download,downloadurl,image,payPoints from knowledgeBooks_table as knowledgeBooks LEFT JOIN userLaguage_table AS language ON knowledgeBooks.languageId = language.id where language.name = '" + safeName + "' ORDER BY knowledgeBooks.mostViews DESC Limit 10";
            } else {
                query = "SELECT knowledgeBooks.id,knowledgeBooks.name,download,downloadurl,image,payPoints from knowledgeBooks_table as knowledgeBooks LEFT JOIN userLaguage_table AS language ON knowledgeBooks.languageId = language.id where language.name = '" + safeName + "' ORDER BY knowledgeBooks.mostViews DESC";
            }

            Cursor cursor = myDb.getQueryResult(query);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    KnowledgeBookObject bookObject = new KnowledgeBookObject();
                    // The book constants must match the bare result column names id, name,
                    // download, downloadurl, image and payPoints.
                    bookObject.setId(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_ID)));
                    bookObject.setName(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_NAME)));
                    bookObject.setDownload(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_DOWNLOAD)));
                    bookObject.setDownloadurl(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_DOWNLOADURL)));
                    bookObject.setImage(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_IMAGE)));
                    bookObject.setPayPoints(cursor.getString(cursor.getColumnIndex(DBTable.COL_KNOWLEDGEBOOKS_PAYPOINTS)));
                    knowledgeBookList.add(bookObject);
                }
            }
            cursor.close();
        } catch (Exception e) {
            MyUtils.Log("Get KnowledgeBook Object Error ", e.toString());
        }
        return knowledgeBookList;
    }

    /**
     * Counts category rows with a select-all through getQueryResultCount.
     */
    public int getQuizCategoryCount() {
        String query = "SELECT  * FROM quizCategory_table";
        return myDb.getQueryResultCount(query);
    }

    /**
     * Clears quiz_table with raw SQL, then inserts one row per element through myDb.insert instead
     * of building a single statement. A bad element therefore costs only its own row. Missing
     * fields are stored as "", and no id is supplied, so each row's id comes from the table
     * itself.
     */
    public void InsertQuizQuestionsTable(JSONArray arr) {

        String query = "delete from quiz_table";

        // Runs before the loop, so an empty array leaves the quiz table empty.
        myDb.executeSQL(query);

        for (int i = 0; i < arr.length(); i++) {

            try {

                JSONObject object = arr.getJSONObject(i);

                ContentValues values = new ContentValues();

                // Keys are read with getString, so a numeric answer such as 2 is stored as the
                // text "2".
                values.put(DBTable.COL_QUIZ_QUIZ, getString(object, "question"));
                values.put(DBTable.COL_QUIZ_ANS, getString(object, "answer"));
                values.put(DBTable.COL_QUIZ_OPTA, getString(object, "optA"));
                values.put(DBTable.COL_QUIZ_OPTB, getString(object, "optB"));
                values.put(DBTable.COL_QUIZ_OPTC, getString(object, "optC"));
                values.put(DBTable.COL_QUIZ_OPTD, getString(object, "optD"));

                myDb.insert(DBTable.TBL_QUIZ, values);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every stored question in a new random order on each call, with ORDER BY RANDOM() doing
     * the shuffling in SQLite. It returns an empty list on no rows or on any error.
     */
    public ArrayList<QuestionObject> getQuestions() {

        ArrayList<QuestionObject> quizList = new ArrayList<>();

        try {

            quizList.clear();

            String query = "SELECT  * FROM quiz_table ORDER BY RANDOM()";

            Cursor cursor = myDb.getQueryResult(query);
            // Logs under the literal tag "TAG", not the class TAG field, so filtering the log by
            // class name will not show this line.
            Log.e("TAG",  "Query------>" + query+" Count : "+cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    QuestionObject quizObject = new QuestionObject();
                    quizObject.setId(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_ID)));
                    quizObject.setQuestion(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_QUIZ)));
                    quizObject.setAnswer(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_ANS)));
                    quizObject.setOptA(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_OPTA)));
                    quizObject.setOptB(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_OPTB)));
                    quizObject.setOptC(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_OPTC)));
                    quizObject.setOptD(cursor.getString(cursor.getColumnIndex(DBTable.COL_QUIZ_OPTD)));
                    quizList.add(quizObject);
                }
            }
            cursor.close();
        } catch (Exception e) {
            MyUtils.Log("Get Questions Object Error ", e.toString());
        }
        return quizList;
    }

    /**
     * Counts question rows with a select-all through getQueryResultCount.
     */
    public int getQuizQuestionsCount() {
        String query = "SELECT  * FROM quiz_table";
        return myDb.getQueryResultCount(query);
    }


    /**
     * Returns "" instead of null when the key is absent or JSON null, so callers can use the
     * result without a null check. Android's org.json coerces other values to text, so a number 5
     * comes back as "5". The catch keeps the default for anything getString still rejects.
     */
    public static String getString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            // unreadable value falls back to the default
        }
        return value;
    }

    // quotes doubled so the value stays inside the SQL string literal
    private static String getSqlText(JSONObject jsonObject, String key) {
        return getString(jsonObject, key).replace("'", "''");
    }

    /**
     * Defaults to 0 for an absent, null or unreadable value. Android's org.json also parses
     * numeric strings, so "12" gives 12, while "abc" throws inside and falls back to 0.
     */
    public static int getInt(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            // unreadable value falls back to the default
        }
        return value;
    }

    /**
     * Reads a double and narrows it to float, so values lose precision; 0.1 is stored as the float
     * nearest to it. An absent, null or unreadable value gives 0.
     */
    public static float getFloat(JSONObject jsonObject, String key) {
        float value = 0;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                value = (float) jsonObject.getDouble(key);
            }
        } catch (JSONException e) {
            // unreadable value falls back to the default
        }
        return value;
    }

    /**
     * Is true only when getBoolean returns true. An absent key, a null value or a value that
     * cannot be read as a boolean gives false.
     */
    public static boolean getBool(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                if (jsonObject.getBoolean(key)) {
                    value = true;
                }
            }
        } catch (JSONException e) {
            // unreadable value falls back to the default
        }
        return value;
    }

    /**
     * Never returns null: an absent key, a JSON null or a value that is not an object yields a new
     * empty JSONObject, so calls can be chained and the nested reads fall back to their own
     * defaults.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        JSONObject obj = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                obj = jsonObject.getJSONObject(key);
            } else {
                obj = new JSONObject();
            }
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * Never returns null: an absent, null or non-array value yields an empty JSONArray. Passed to
     * an Insert method, that means the loops run zero times and the target table is only cleared.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        JSONArray arr = null;
        try {
            if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                arr = jsonObject.getJSONArray(key);
            } else {
                arr = new JSONArray();
            }
        } catch (JSONException e) {
            arr = new JSONArray();
        }
        return arr;
    }

}
