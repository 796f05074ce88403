/*
 * Wraps one static helper and one cached SQLiteDatabase behind a process-wide singleton. Every
 * method is synchronized, on the class or on the instance, so all threads share the same open
 * handle.
 */
package com.lornedex.count.dialog.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the one shared database of an SQLiteOpenHelper (DBOpenHelper). It is set up once at
 * start with initializeInstance; getInstance before that throws IllegalStateException, which
 * DownLoadDao catches. The database stays open: DAOs share it and none closes it.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	/**
	 * Set only together with instance, so it is never null once getInstance succeeds.
	 */
	private static SQLiteOpenHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			// A second initializeInstance call with a different helper is ignored, and the first
			// helper stays in use.
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	/**
	 * The writable database, opened on the first call.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		// Reopens when the cached handle was closed elsewhere, so callers always get an open
		// database from the helper.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}
}
