/*
 * Holds the database name, version and accounts table schema, and wraps a DatabaseHelper whose
 * first open creates the table. DBProvider builds its own helper from the nested class instead of
 * going through this adapter.
 */
package com.app.jerryvoiz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens and closes the app's SQLite database, the one DBProvider serves.
 */
public class DBAdapter {

	static final String DATABASE_NAME = "jerryvoiz.db";
	static final int DATABASE_VERSION = 1;
	static final String ACCOUNTS_TABLE_NAME = "accounts";

	static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names match the SipProfile FIELD_ constants, which every read and write in
			// SipProfile and DBProvider uses.
			db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "display_name TEXT, username TEXT, data TEXT, acc_id TEXT, reg_uri TEXT, "
					+ "realm TEXT, scheme TEXT, datatype INTEGER, transport INTEGER, proxy TEXT, "
					+ "reg_timeout INTEGER, rtp_port INTEGER, ka_interval INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DatabaseHelper databaseHelper;

	public DBAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		// Forces the file to be created or opened now, so onCreate runs here rather than at the
		// first query.
		databaseHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		databaseHelper.close();
	}
}
