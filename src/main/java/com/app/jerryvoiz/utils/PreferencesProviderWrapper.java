/*
 * Reads and writes string and boolean settings in the app's default SharedPreferences, and each
 * setter commits its change at once.
 */
package com.app.jerryvoiz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences.
 */
public class PreferencesProviderWrapper {

	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPreferenceStringValue(String key) {
		// A missing string key reads as an empty string.
		return getPreferenceStringValue(key, "");
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes on the calling thread before returning, so the value is stored by the time
		// this method returns.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getPreferenceBooleanValue(String key) {
		// A missing boolean key reads as false.
		return getPreferenceBooleanValue(key, false);
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
