package com.selrivo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens and runs raw SQL against the database file named by DB_NAME.
 */
public class DBAdapter {
	private String DB_NAME = "dbase.db";
	private static final int DB_VERSION = 1; // DBのバージョン

	private DBHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	// private class to manage below-db;
	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * onCreate and onUpgrade are empty, so this helper never creates or migrates tables;
		 * queries rely on tables already in the file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Call before close, execQuery or execRawQuery, which use the helper and database set here.
	 */
	public DBAdapter open() {
		mDbHelper = new DBHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void setDb(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * Returns null when the query throws, so callers must check for null.
	 */
	public Cursor execQuery(String strQuery) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(strQuery, null);
		} catch (Exception e) {
			Log.d("eeeeeee", e.getMessage());
		}
		return cursor;
	}

	public void execRawQuery(String strQuery) {
		mDb.execSQL(strQuery);
	}
}
