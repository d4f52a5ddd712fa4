/*
 * Serves the accounts table through a content provider under SipProfile.AUTHORITY: the accounts
 * uri covers the whole table and accounts/<id> covers one row. Query, update and delete all pass
 * through whereClause and whereArgs, which add the id of a single-row uri. Successful inserts and
 * every update or delete notify observers, so cursors registered by query reload. Any other uri
 * throws IllegalArgumentException.
 */
package com.app.jerryvoiz.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.app.jerryvoiz.api.SipProfile;

/**
 * Serves the SIP accounts kept in the app's database.
 */
public class DBProvider extends ContentProvider {

	/**
	 * Every column of the table, in schema order; SipService passes it so that a fetched
	 * SipProfile has all its fields set.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = { SipProfile.FIELD_ID, SipProfile.FIELD_DISPLAY_NAME,
			SipProfile.FIELD_USERNAME, SipProfile.FIELD_DATA, SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI,
			SipProfile.FIELD_REALM, SipProfile.FIELD_SCHEME, SipProfile.FIELD_DATATYPE, SipProfile.FIELD_TRANSPORT,
			SipProfile.FIELD_PROXY, SipProfile.FIELD_REG_TIMEOUT, SipProfile.FIELD_RTP_PORT,
			SipProfile.FIELD_KA_INTERVAL };

	private static final int ACCOUNTS = 1, ACCOUNTS_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipProfile.AUTHORITY, DBAdapter.ACCOUNTS_TABLE_NAME, ACCOUNTS);
		// # matches only numeric segments, so accounts/abc is unknown and throws in match.
		URI_MATCHER.addURI(SipProfile.AUTHORITY, DBAdapter.ACCOUNTS_TABLE_NAME + "/#", ACCOUNTS_ID);
	}

	private DBAdapter.DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		// The helper opens the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call.
		databaseHelper = new DBAdapter.DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// An unknown uri throws from match instead of returning null.
		return match(uri) == ACCOUNTS ? "vnd.android.cursor.dir/vnd.jerryvoiz.account"
				: "vnd.android.cursor.item/vnd.jerryvoiz.account";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = databaseHelper.getReadableDatabase().query(DBAdapter.ACCOUNTS_TABLE_NAME, projection,
				whereClause(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Registers the cursor for change notices on the same uri that the writes below notify.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table uri takes inserts; the row id comes from the database.
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long rowId = databaseHelper.getWritableDatabase().insert(DBAdapter.ACCOUNTS_TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the caller as a null uri with
		// no notification.
		if (rowId < 0) {
			return null;
		}
		Uri accountUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
		getContext().getContentResolver().notifyChange(accountUri, null);
		return accountUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().update(DBAdapter.ACCOUNTS_TABLE_NAME, values,
				whereClause(uri, selection), whereArgs(uri, selectionArgs));
		// Notifies even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().delete(DBAdapter.ACCOUNTS_TABLE_NAME,
				whereClause(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** An account's own uri narrows the selection to its id, which goes in as the first parameter. */
	private static String whereClause(Uri uri, String selection) {
		if (match(uri) == ACCOUNTS) {
			return selection;
		}
		// For accounts/5 with selection "username=?" this gives "_id=? AND (username=?)"; the
		// parentheses keep an OR in the caller's selection from getting round the id test.
		return SipProfile.FIELD_ID + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (match(uri) == ACCOUNTS) {
			return selectionArgs;
		}
		// The id has to lead because its ? comes first in whereClause; accounts/5 with {"bob"}
		// gives {"5", "bob"}.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return args;
	}

	private static int match(Uri uri) {
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}
}
