/*
 * Opens the app's SQLite database. On first run it seeds the database from a file of the same name
 * in the app's assets, then makes sure the knowledge book and question paper tables exist. The
 * constructor runs createDB, which checks for the file on disk and copies the asset over a freshly
 * created file if the database is absent. In both cases createDB then runs alterDataBase to create
 * the tables and vacuum. onOpen turns off write-ahead logging for each connection, and
 * exportDatabase copies the database file out to external storage.
 */
package com.lanlatra.mindtester.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

public class SqliteHelper extends SQLiteOpenHelper {

    private static final String TAG = "SqliteHelper";
    /**
     * copyDataBase opens the asset under this same name, so the two must match.
     */
    private static String DATABASE_NAME = "mindtester.db";
    /**
     * onCreate and onUpgrade do nothing, so raising this value changes no schema apart from what
     * alterDataBase creates.
     */
    private static final Integer Version = 1;
    private String DATABASE_PATH;
    Context mcontext;

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, Version);
        mcontext = context;
        // copyDataBase writes the asset to this directory.
        DATABASE_PATH = mcontext.getApplicationInfo().dataDir + "/databases/";
        createDB();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @SuppressLint("ObsoleteSdkInt")
	@Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging keeps extra -wal and -shm files beside the database. With it off,
        // all data stays in the single file that copyFile duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }
    }

    public void createDB() {
        boolean dbExist = DbExists();
        if (!dbExist) {
            // Opening first creates the databases folder and an empty file, so FileOutputStream
            // has a target. It is closed before the copy overwrites that file, so no open handle
            // keeps the old file.
            getReadableDatabase().close();
            copyDataBase();
            // Runs after a fresh copy too, so tables missing from the asset are still created.
            alterDataBase();
        } else {
            Log.e(TAG, "Database Exist");
            alterDataBase();
        }
    }

    /**
     * Returns false when the file is absent or cannot be opened.
     */
    private boolean DbExists() {
        boolean checkDb = true;

        SQLiteDatabase db = null;
        try {
            String path;
            if (Build.VERSION.SDK_INT >= 4.2)
                path = mcontext.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
			else
				path = "/data/data/" + mcontext.getPackageName() + "/databases/" + DATABASE_NAME;

            File file = new File(path);

            if (file.exists())
                db = SQLiteDatabase.openDatabase(path, null, 0);
            else
                return false;

            db.setLocale(Locale.getDefault());
            db.setLockingEnabled(true);
            // Stamping Version here makes the helper's next open see a matching version, so
            // neither onCreate nor onUpgrade runs.
            db.setVersion(Version);

        } catch (Exception e) {
            Log.e("SqlHelper", "Database Not Found");
        }
        // db is also null when openDatabase threw, so an unreadable file counts as absent and
        // createDB overwrites it with the asset.
        if (db != null) {
            db.close();
        } else {
            checkDb = false;
        }
        return checkDb;
    }

    private void copyDataBase() {
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        // Try-with-resources closes both streams even if a read or write fails. An IOException is
        // only logged, and createDB still goes on to alterDataBase.
        try (InputStream myInpotStream = mcontext.getAssets().open(DATABASE_NAME);
             OutputStream myOutputStream = new FileOutputStream(outFileName)) {

            byte[] buffer = new byte[2048];
            int len;

            // read returns -1 at end of stream, so the loop copies in chunks of up to 2048 bytes
            // until the asset is exhausted.
            while ((len = myInpotStream.read(buffer)) > 0) {
                myOutputStream.write(buffer, 0, len);
            }
            myOutputStream.flush();
            Log.e(TAG, "Database copied");

        } catch (IOException e) {
            Log.e(TAG, "not copied" + e.toString());
        }
    }

    private void alterDataBase() {
        // The handle is left open. getWritableDatabase caches it, so MyDbSource receives this same
        // connection.
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBTable.TBL_KNOWLEDGEBOOKS
                + " ( " + DBTable.COL_KNOWLEDGEBOOKS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBTable.COL_KNOWLEDGEBOOKS_NAME + " TEXT, "
                + DBTable.COL_KNOWLEDGEBOOKS_LANUAGEID + " TEXT, "
                + DBTable.COL_KNOWLEDGEBOOKS_DOWNLOAD + " INTEGER, "
                + DBTable.COL_KNOWLEDGEBOOKS_DOWNLOADURL + " TEXT, "
                + DBTable.COL_KNOWLEDGEBOOKS_IMAGE + " TEXT, "
                + DBTable.COL_KNOWLEDGEBOOKS_MOSTVIEWS + " INTEGER, "
                + DBTable.COL_KNOWLEDGEBOOKS_PAYPOINTS + " TEXT "
                + ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBTable.TBL_QUESTION_PAPERS
                + " ( " + DBTable.COL_QUESTION_PAPERS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBTable.COL_QUESTION_PAPERS_NAME + " TEXT, "
                + DBTable.COL_QUESTION_PAPERS_LANUAGEID + " TEXT, "
                + DBTable.COL_QUESTION_PAPERS_DOWNLOAD + " INTEGER, "
                + DBTable.COL_QUESTION_PAPERS_DOWNLOADURL + " TEXT, "
                + DBTable.COL_QUESTION_PAPERS_IMAGE + " TEXT, "
                + DBTable.COL_QUESTION_PAPERS_MOSTVIEWS + " INTEGER, "
                + DBTable.COL_QUESTION_PAPERS_PAYPOINTS + " TEXT "
                + ")");
        // VACUUM rebuilds the file to reclaim free pages. SQLite refuses it inside a transaction,
        // so it runs here on its own.
        db.execSQL("Vacuum");
    }

    @SuppressLint("LongLogTag")
    public void exportDatabase() {
        try {
            File sd = new File(Environment.getDataDirectory() + "/data/" + mcontext.getPackageName() + "/databases/" + DATABASE_NAME);
            File backupDB = new File(Environment.getExternalStorageDirectory() + "/Ringtones", "");

            if (!backupDB.exists()) {
                backupDB.mkdirs();
            }

            // The backup keeps the database file name inside that folder. createNewFile does
            // nothing if the file exists, and copyFile then overwrites it.
            backupDB = new File(backupDB, sd.getName());
            backupDB.createNewFile();
            copyFile(sd, backupDB);
        } catch (IOException e) {
            Log.e("exportDatabase Error ==> ", e.getMessage(), e);
        }
    }

    /**
     * Copies from byte 0 for the source's full size. The finally block closes both channels even
     * when transferTo throws.
     */
    void copyFile(File source, File dest) throws IOException {
        FileChannel inChannel = new FileInputStream(source).getChannel();
        FileChannel outChannel = new FileOutputStream(dest).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
}
