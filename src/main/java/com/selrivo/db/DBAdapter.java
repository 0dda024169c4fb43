/*
 * Wraps one SQLite database for the app: DBHelper builds its schema from a raw SQL script the
 * first time the file is created, and the adapter exposes read and write calls over that handle.
 * Callers construct it with a Context, call open() before any query, and call close() when done.
 */
package com.selrivo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvatec.xkanjkan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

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
		 * Creates the tables (and the area list) from res/raw/dbase_schema.sql, one statement per
		 * line. onUpgrade is empty, so tables are never migrated.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						mCtx.getResources().openRawResource(R.raw.dbase_schema), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Each remaining line must hold one complete statement, since lines are
					// executed one at a time.
					if (line.length() == 0 || line.startsWith("--")) continue;
					db.execSQL(line);
				}
				reader.close();
			} catch (IOException e) {
				// The error is only logged and onCreate still returns normally, so the helper
				// treats creation as finished with whatever statements already ran.
				Log.d("DBAdapter", "schema: " + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public DBAdapter open() {
		mDbHelper = new DBHelper(mCtx);
		// On first use this call creates the file and runs onCreate.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public void setDb(SQLiteDatabase db) {
		this.mDb = db;
	}

	public Cursor execQuery(String strQuery) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(strQuery, null);
		} catch (Exception e) {
			Log.d("eeeeeee", e.getMessage());
		}
		// Null when rawQuery threw, so callers must check it before reading.
		return cursor;
	}

	// the same with ? parameters
	public Cursor execQuery(String strQuery, String[] args) {
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(strQuery, args);
		} catch (Exception e) {
			Log.d("eeeeeee", e.getMessage());
		}
		return cursor;
	}

	public void execRawQuery(String strQuery) {
		// Unlike execQuery, errors here propagate to the caller.
		mDb.execSQL(strQuery);
	}

	public void execRawQuery(String strQuery, Object[] bindArgs) {
		mDb.execSQL(strQuery, bindArgs);
	}
}
