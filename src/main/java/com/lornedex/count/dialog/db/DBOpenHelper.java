/*
 * Creates and upgrades the SQLite file wan.db, which holds one table of stored accounts with an
 * autoincrement _id and the text columns name, showName, type and sessionId. getInstance hands out
 * one lazily created helper, and any version change drops the table and builds it again.
 */
package com.lornedex.count.dialog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
    public static final String DBNAME = "wan.db";

    public static final int VERSION = 1;

    /**
     * Shared helper from getInstance; the synchronized creation stops two threads from each
     * building one, and the context from the first call is the one kept.
     */
    private static DBOpenHelper mInstance;

    public static final String VIDEO_DOWNLOAD_NAME_NEW = "videodownloadnameNew";


    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    public static synchronized DBOpenHelper getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new DBOpenHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String downLoadSql = "create table if not exists " + VIDEO_DOWNLOAD_NAME_NEW
                + " ( _id integer primary key autoincrement, "
                + " name text , showName text , type text , sessionId text)";
        sqLiteDatabase.execSQL(downLoadSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Rows are not migrated: raising VERSION deletes every stored account.
        reCreateTable(sqLiteDatabase);
    }

    private void reCreateTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS " + VIDEO_DOWNLOAD_NAME_NEW;
        db.execSQL(sql);
        onCreate(db);
    }

}
