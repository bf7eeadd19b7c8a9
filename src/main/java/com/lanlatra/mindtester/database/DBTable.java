/*
 * Holds the table and column names used by the SQL in SqliteHelper and by code that builds queries
 * and ContentValues for MyDbSource, so each name is spelled in one place. Several tables reuse the
 * same column names, such as id, name and download, so a name alone does not tell which table it
 * belongs to.
 */
package com.lanlatra.mindtester.database;

public class DBTable {
    // User language
    public static final String TBL_USER_LANUAGE = "userLaguage_table";
    /**
     * SqliteHelper does not create this table, so it is present only if the database copied from
     * assets holds it.
     */
    public static final String COL_USER_LANG_ID = "id";
    public static final String COL_USER_LANG_NAME = "name";

    //QuestionPapers
    public static final String TBL_QUESTION_PAPERS = "questionPapers_table";
    /**
     * The question paper and knowledge book tables share these eight column names.
     * SqliteHelper.alterDataBase creates both with id as an autoincrement integer key, download
     * and mostViews as INTEGER, and every other column as TEXT, including languageId and
     * payPoints.
     */
    public static final String COL_QUESTION_PAPERS_ID = "id";
    public static final String COL_QUESTION_PAPERS_NAME = "name";
    public static final String COL_QUESTION_PAPERS_LANUAGEID = "languageId";
    public static final String COL_QUESTION_PAPERS_DOWNLOAD = "download";
    public static final String COL_QUESTION_PAPERS_DOWNLOADURL = "downloadurl";
    public static final String COL_QUESTION_PAPERS_IMAGE = "image";
    public static final String COL_QUESTION_PAPERS_MOSTVIEWS = "mostViews";
    public static final String COL_QUESTION_PAPERS_PAYPOINTS = "payPoints";

    //KnowledgeBooks
    public static final String TBL_KNOWLEDGEBOOKS = "knowledgeBooks_table";
    public static final String COL_KNOWLEDGEBOOKS_ID = "id";
    public static final String COL_KNOWLEDGEBOOKS_NAME = "name";
    public static final String COL_KNOWLEDGEBOOKS_LANUAGEID = "languageId";
    public static final String COL_KNOWLEDGEBOOKS_DOWNLOAD = "download";
    public static final String COL_KNOWLEDGEBOOKS_DOWNLOADURL = "downloadurl";
    public static final String COL_KNOWLEDGEBOOKS_IMAGE = "image";
    public static final String COL_KNOWLEDGEBOOKS_MOSTVIEWS = "mostViews";
    public static final String COL_KNOWLEDGEBOOKS_PAYPOINTS = "payPoints";


    // For Quiz
    public static final String TBL_QUIZ = "quiz_table";
    /**
     * Neither quiz table is created by SqliteHelper, so both come only from the database file
     * copied from assets.
     */
    public static final String COL_QUIZ_ID = "id";
    public static final String COL_QUIZ_ANS = "answer";
    public static final String COL_QUIZ_QUIZ = "question";
    public static final String COL_QUIZ_OPTA = "optA";
    public static final String COL_QUIZ_OPTB = "optB";
    public static final String COL_QUIZ_OPTC = "optC";
    public static final String COL_QUIZ_OPTD = "optD";


    // For Quiz Category
    public static final String TBL_QUIZ_CATEGORY= "quizCategory_table";
    public static final String COL_QUIZ_CATE_ID = "id";
    public static final String COL_QUIZ_CATE_TBLNAME = "tblName";
    public static final String COL_QUIZ_CATE_EN_NAME = "en_name";
    public static final String COL_QUIZ_CATE_HI_NAME = "hi_name";
    public static final String COL_QUIZ_CATE_GU_NAME = "gu_name";
    public static final String COL_QUIZ_CATE_DOWNLOAD = "download";
    public static final String COL_QUIZ_CATE_IMAGE = "image";

}
