/*
 * Maps a row of the accounts table to public fields and back. getProfileFromDbId queries the
 * provider for one row, and fill copies each returned column into its field. getDbContentValues
 * builds the values for an insert or update. Fields whose columns the projection leaves out keep
 * their defaults, and the proxy list is stored as one text column joined with PROXIES_SEPARATOR.
 */
package com.app.jerryvoiz.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account, as kept in the accounts table of DBProvider.
 */
public class SipProfile {

	public static final String AUTHORITY = "com.app.jerryvoiz.db";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	/**
	 * withAppendedId adds the id as the last segment, giving an accounts/<id> uri that DBProvider
	 * matches as a single account.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REG_TIMEOUT = "reg_timeout";
	public static final String FIELD_RTP_PORT = "rtp_port";
	public static final String FIELD_KA_INTERVAL = "ka_interval";

	private static final String PROXIES_SEPARATOR = "|";

	/**
	 * -1 marks an account that is not stored or not found; getDbContentValues then leaves the id
	 * out, so the database assigns one.
	 */
	public long id = -1;
	public String display_name = "";
	public String username;
	public String data;
	public String acc_id;
	public String reg_uri;
	public String realm;
	public String scheme;
	public int datatype = 0;
	public int transport = 0;
	public String[] proxies;
	public int reg_timeout = 1800;
	public int rtp_port = 4000;
	public int ka_interval = 0;

	/** The account of that id; one with id -1 when there is none. */
	public static SipProfile getProfileFromDbId(Context ctxt, long accountId, String[] projection) {
		SipProfile account = new SipProfile();
		Cursor c = null;
		// The finally closes the cursor even when fill throws. A null cursor or an empty result
		// leaves the blank profile with id -1.
		try {
			c = ctxt.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId),
					projection, null, null, null);
			if (c != null && c.moveToFirst()) {
				account.fill(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return account;
	}

	private void fill(Cursor c) {
		// Matches columns by name rather than by position, so any projection works; columns it
		// does not know are ignored.
		for (int i = 0; i < c.getColumnCount(); i++) {
			String column = c.getColumnName(i);
			if (FIELD_ID.equals(column)) {
				id = c.getLong(i);
			} else if (FIELD_DISPLAY_NAME.equals(column)) {
				display_name = c.getString(i);
			} else if (FIELD_USERNAME.equals(column)) {
				username = c.getString(i);
			} else if (FIELD_DATA.equals(column)) {
				data = c.getString(i);
			} else if (FIELD_ACC_ID.equals(column)) {
				acc_id = c.getString(i);
			} else if (FIELD_REG_URI.equals(column)) {
				reg_uri = c.getString(i);
			} else if (FIELD_REALM.equals(column)) {
				realm = c.getString(i);
			} else if (FIELD_SCHEME.equals(column)) {
				scheme = c.getString(i);
			} else if (FIELD_DATATYPE.equals(column)) {
				datatype = c.getInt(i);
			} else if (FIELD_TRANSPORT.equals(column)) {
				transport = c.getInt(i);
			} else if (FIELD_PROXY.equals(column)) {
				String proxy = c.getString(i);
				// An empty or null column gives null rather than an empty array. The separator is
				// escaped because TextUtils.split takes a regular expression, where a bare | would
				// match between every character. For example "a|b" becomes {"a", "b"}.
				proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
			} else if (FIELD_REG_TIMEOUT.equals(column)) {
				reg_timeout = c.getInt(i);
			} else if (FIELD_RTP_PORT.equals(column)) {
				rtp_port = c.getInt(i);
			} else if (FIELD_KA_INTERVAL.equals(column)) {
				ka_interval = c.getInt(i);
			}
		}
	}

	/** The account's columns; the id only once the account has one. */
	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put(FIELD_ID, id);
		}
		values.put(FIELD_DISPLAY_NAME, display_name);
		values.put(FIELD_USERNAME, username);
		values.put(FIELD_DATA, data);
		values.put(FIELD_ACC_ID, acc_id);
		values.put(FIELD_REG_URI, reg_uri);
		values.put(FIELD_REALM, realm);
		values.put(FIELD_SCHEME, scheme);
		values.put(FIELD_DATATYPE, datatype);
		values.put(FIELD_TRANSPORT, transport);
		// Null proxies are stored as NULL and read back as null; a single proxy is stored with no
		// separator.
		values.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		values.put(FIELD_REG_TIMEOUT, reg_timeout);
		values.put(FIELD_RTP_PORT, rtp_port);
		values.put(FIELD_KA_INTERVAL, ka_interval);
		return values;
	}
}
