-- Source of mindtester.db, the database SqliteHelper copies from the assets on first run.
-- It holds the tables SqliteHelper does not create itself (knowledgeBooks_table and
-- questionPapers_table are made by SqliteHelper.alterDataBase). All tables start empty.
-- Build: python3 -c "import sqlite3; c=sqlite3.connect('mindtester.db'); c.executescript(open('mindtester.sql').read()); c.close()"

-- Android's locale table, so the file opens without being rewritten.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Languages (ResponseHandler.InsertUserLaguageTable: REPLACE INTO userLaguage_table(id,name)).
-- id is the server's id; as the key it makes REPLACE overwrite a repeated id.
CREATE TABLE userLaguage_table (
    id TEXT PRIMARY KEY,
    name TEXT
);

-- Quiz categories (ResponseHandler.InsertQuizCategoryTable:
-- REPLACE INTO quizCategory_table(id,en_name,hi_name,gu_name,tblName,download,image)).
CREATE TABLE quizCategory_table (
    id TEXT PRIMARY KEY,
    en_name TEXT,
    hi_name TEXT,
    gu_name TEXT,
    tblName TEXT,
    download TEXT,
    image TEXT
);

-- Questions of the running quiz (ResponseHandler.InsertQuizQuestionsTable inserts without id).
CREATE TABLE quiz_table (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    question TEXT,
    answer TEXT,
    optA TEXT,
    optB TEXT,
    optC TEXT,
    optD TEXT
);

-- SqliteHelper's version (SQLiteOpenHelper Version = 1), so the helper treats the copy as current.
PRAGMA user_version = 1;
