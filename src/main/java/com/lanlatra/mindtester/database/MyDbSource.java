/*
 * Wraps a single SQLiteDatabase reached through SqliteHelper and offers insert, replace, update,
 * delete and raw query calls on it. Building the helper copies and prepares the database file. The
 * writable handle is kept in db. Most write methods fetch the handle again from the helper before
 * use. getQueryResult and getQueryResultCount read through whatever db already holds, so they
 * depend on the constructor having succeeded and on closeDB not having been called since.
 */
package com.lanlatra.mindtester.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanlatra.mindtester.common.MyUtils;

import java.io.File;

public class MyDbSource {
    public SqliteHelper dbHelper;
    public SQLiteDatabase db;

    /**
     * Any error here is only logged, so dbHelper or db can stay null and later calls then throw
     * NullPointerException.
     */
    public MyDbSource(Context context) {
        try {
            dbHelper = new SqliteHelper(context);
            db = dbHelper.getWritableDatabase();
            // If the helper gives no handle, the file under the app's database path is opened
            // directly, or created.
            if(db == null){
            	   File dbFile = context.getDatabasePath("mindtester.db");
            	   db = SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(),null);
            }
        } catch (Exception e) {
        	MyUtils.Log("ERROR ===> ", e.toString());
        }
    }

	public void insert(String tableName, String nullColumnHack, ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        db.insert(tableName, nullColumnHack, contentValues);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, so a constraint violation
     * gives -1 and thus false.
     */
    public boolean insert(String tableName,ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        long rowId=0;
        boolean recordInset=false;
        rowId=db.insert(tableName,null, contentValues);
        if(rowId != -1){
        	recordInset=true;
        }
        return recordInset;
    }

	public void replace(String tableName, String nullColumnHack, ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        db.replace(tableName, nullColumnHack, contentValues);
    }

    /**
     * REPLACE removes any row whose unique key conflicts and then inserts, so true means the new
     * row was written, not that an older row existed.
     */
    public boolean replace(String tableName, ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        long rowId=0;
        boolean recordInset=false;
        rowId=db.replace(tableName,null, contentValues);
        if(rowId != -1){
        	recordInset=true;
        }
        return recordInset;
    }

    /**
     * Unlike insert, this lets an SQLException reach the caller instead of returning -1.
     */
    public void insertOrThrow(String tableName, String nullColumnHack, ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        db.insertOrThrow(tableName, nullColumnHack, contentValues);
    }

    public void insertWithOnConflict(String tableName, String nullColumnHack, ContentValues contentValues, int algorithm) {
        db = dbHelper.getWritableDatabase();
        db.insertWithOnConflict(tableName, nullColumnHack, contentValues,algorithm);
    }

    public boolean update(String tableName, ContentValues contentValues, String whereClase) {
        db = dbHelper.getWritableDatabase();
        long rowsAffected=0;
        boolean isUpdated=false;
        rowsAffected=db.update(tableName, contentValues, whereClase,null);
        // update returns the number of rows changed, so true means at least one row was updated.
        if(rowsAffected > 0){
        	isUpdated=true;
        }
        return isUpdated;
    }
    
    /**
     * With no where clause every row is updated, so the result is true whenever the table has at
     * least one row.
     */
    public boolean update(String tableName, ContentValues contentValues) {
        db = dbHelper.getWritableDatabase();
        long rowsAffected=0;
        boolean isUpdated=false;
        String whereClase=null;
        rowsAffected=db.update(tableName, contentValues, whereClase,null);
        // update returns the number of rows changed, so true means at least one row was updated.
        if(rowsAffected > 0){
        	isUpdated=true;
        }
        return isUpdated;
    }

    /**
     * Removes every row. A SQLiteException, for example for an unknown table, is swallowed.
     */
    public void delete(String tableName) {
    	try {
    		 db = dbHelper.getWritableDatabase();
             db.delete(tableName, null, null);
		} catch (SQLiteException e) {
		}
    }

    /**
     * The where clause is passed as raw SQL with no bound arguments, so callers must quote values
     * themselves. Any SQLiteException yields false.
     */
    public boolean deleteRecord(String tableName, String whereClase) {
    	boolean isDelete = false;
    	try {
    		 db = dbHelper.getWritableDatabase();
    		 if(db.delete(tableName, whereClase, null) > 0){
    			 isDelete = true;
    		 }
		} catch (SQLiteException e) {
		}
    	return isDelete;
    }
    
    public void deleteWithWhere(String tableName,String whereClase) {
        db = dbHelper.getWritableDatabase();
        db.delete(tableName, whereClase, null);
    }

    /**
     * Returns true in every case, including when db was already closed.
     */
    public boolean closeDB() {
        if (db.isOpen()) {
            db.close();
        }
        return true;
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor getQueryResult(String query) {
        return db.rawQuery(query, null);
    }
    
    /**
     * Counts by loading the full result set. A failing query gives 0, the same as a query with no
     * rows.
     */
    public int getQueryResultCount(String query) {
    		int count=0;
      try {
		Cursor cursor= db.rawQuery(query, null);
		count=cursor.getCount();
		cursor.close();
	} catch (SQLiteException e) {
		count=0;
	}
    	return count;
    }

    public void executeSQL(String sql){
		 db = dbHelper.getWritableDatabase();
		 db.execSQL(sql);
    }
}
