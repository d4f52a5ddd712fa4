package com.app.jerryvoiz.ui.incall;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.api.SipUri;
import com.app.jerryvoiz.ui.InCallActivity22;
import com.app.jerryvoiz.utils.CallsUtils;

/**
 * The card of one call: who is on the other end and how the call stands. It also brings the
 * call screen's number, status, timer and Mute button up to date with the call.
 */
public class InCallCard extends LinearLayout {

	/** The state of the call last shown, as SipCallSession numbers it. */
	public static int state = 0;
	/**
	 * These are static, so the last card updated sets them for the whole app.
	 */
	public static boolean is_call_connected = false;
	public static boolean is_call_in_background = false;

	private final TextView remoteName, callState;
	private IOnCallActionTrigger onTriggerListener;

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		remoteName = new TextView(context);
		callState = new TextView(context);
		remoteName.setTextColor(Color.BLACK);
		callState.setTextColor(Color.BLACK);
		addView(remoteName);
		addView(callState);
	}

	public void setOnTriggerListener(IOnCallActionTrigger listener) {
		onTriggerListener = listener;
	}

	public void setCallState(SipCallSession call) {
		// A null call changes nothing.
		if (call == null) {
			return;
		}
		state = call.getCallState();
		is_call_connected = state == 5;
		String number = SipUri.getDisplayedSimpleContact(call.getRemoteContact());
		String status = CallsUtils.getStringCallState(call, getContext());
		remoteName.setText(number);
		callState.setText(status);

		// txt_callstatus is taken to be set whenever txt_callnumber is.
		if (InCallActivity22.txt_callnumber != null) {
			InCallActivity22.txt_callnumber.setText(number);
			InCallActivity22.txt_callstatus.setText(status);
		}
		if (InCallActivity22.elapsedTimer != null) {
			if (state == 5) {
				// connectStart is on the elapsedRealtime clock, like the chronometer, so a later
				// update keeps the count. Without it, the timer starts from zero now.
				InCallActivity22.elapsedTimer.setBase(call.getConnectStart() > 0 ? call.getConnectStart()
						: SystemClock.elapsedRealtime());
				InCallActivity22.elapsedTimer.start();
			} else {
				// Every state but 5 stops the timer.
				InCallActivity22.elapsedTimer.stop();
			}
		}
		// Mute is only ever enabled here, never disabled.
		if (InCallActivity22.tg_mute != null && state == 5) {
			InCallActivity22.tg_mute.setEnabled(true);
		}
	}
}
