package com.app.jerryvoiz.utils;

import android.content.Context;

/**
 * The look of the call screens. The app ships one theme: the one in its own resources.
 */
public class Theme {

	public static Theme getCurrentTheme(Context context) {
		// Returns a new instance on every call. It has no fields, so any two instances are alike.
		return new Theme();
	}
}
