/*
 * Turns a call session's numeric state into display text by indexing a fixed table.
 */
package com.app.jerryvoiz.utils;

import android.content.Context;

import com.app.jerryvoiz.api.SipCallSession;

/**
 * Call helpers.
 */
public class CallsUtils {

	private static final String[] STATES = { "", "Calling", "Incoming", "Early", "Connecting", "Connected", "Disconnected" };

	/** The words shown for the call's state. */
	public static String getStringCallState(SipCallSession session, Context context) {
		int state = session.getCallState();
		// State 5 gives "Connected"; a state outside the table, such as 7 or -1, gets the same
		// text as state 0.
		return state >= 0 && state < STATES.length ? STATES[state] : "";
	}
}
