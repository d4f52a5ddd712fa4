/*
 * Listens to the SIP stack's call events, turns each call into a SipCallSession and broadcasts it
 * as ACTION_SIP_CALL_CHANGED. For state 2 it first sets the static incoming_call flag, writes 1 to
 * the private file and starts InCallActivity22 with the session. State 6 clears the flag and
 * writes 0.
 */
package com.app.jerryvoiz.pjsip;

import android.content.Context;
import android.content.Intent;

import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.service.SipService;
import com.app.jerryvoiz.ui.InCallActivity22;
import com.app.jerryvoiz.utils.Log;

import java.io.FileOutputStream;

import sipstack.SipStack;

/**
 * Takes the SIP stack's events: opens the in-call screen for a call ringing in, tells the
 * screens of every change and keeps abc.txt at 1 while a call is up, 0 once it has ended.
 */
public class UAStateReceiver implements SipStack.Listener {

	private static final String THIS_FILE = "UAStateReceiver";
	public static boolean incoming_call = false;

	private final Context context;

	public UAStateReceiver(Context context) {
		this.context = context;
	}

	public static SipCallSession toSession(SipStack.Call call) {
		// Video is always reported as false, whatever the stack's call holds.
		return new SipCallSession(call.id, call.state, call.mediaStatus, call.remoteContact, call.incoming,
				call.callStart, call.connectStart, false);
	}

	@Override
	public void onCallState(SipStack.Call call) {
		SipCallSession session = toSession(call);
		if (call.state == 2) {
			incoming_call = true;
			writeCallFlag(1);
			Intent inCall = new Intent(context, InCallActivity22.class);
			inCall.putExtra("call_info", session);
			// The context here is the SipService, and an activity started from outside an activity
			// needs NEW_TASK.
			inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(inCall);
		} else if (call.state == 6) {
			incoming_call = false;
			writeCallFlag(0);
		}
		// Sent for every state, including those with no branch above, after the screen has been
		// started.
		context.sendBroadcast(new Intent(SipService.ACTION_SIP_CALL_CHANGED).putExtra("call_info", session));
	}

	@Override
	public void onZrtpShowSas(SipStack.Call call, String sas) {
		Intent intent = new Intent(SipService.ACTION_ZRTP_SHOW_SAS);
		intent.putExtra("call_info", toSession(call));
		intent.putExtra(Intent.EXTRA_SUBJECT, sas);
		context.sendBroadcast(intent);
	}

	private void writeCallFlag(int value) {
		try {
			FileOutputStream fos = context.openFileOutput("abc.txt", Context.MODE_PRIVATE);
			// write(int) stores one byte with that value, not the character '1', and MODE_PRIVATE
			// replaces any earlier content.
			fos.write(value);
			fos.close();
		} catch (Exception e) {
			Log.e(THIS_FILE, "Cannot write the call flag", e);
		}
	}
}
