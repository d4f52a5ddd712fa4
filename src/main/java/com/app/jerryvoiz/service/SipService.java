/*
 * Runs the SIP stack as a started and bound service. onCreate takes the stack and the audio
 * manager. A start command starts the stack with a UAStateReceiver and registers account 1 from
 * the database. The binder passes the call screens' requests to the stack or to AudioManager. Mute
 * and speaker changes are followed by ACTION_SIP_MEDIA_CHANGED, so screens re-read
 * getCurrentMediaState. The binder relies on onCreate having set both fields.
 */
package com.app.jerryvoiz.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.app.jerryvoiz.api.ISipService;
import com.app.jerryvoiz.api.MediaState;
import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.pjsip.UAStateReceiver;
import com.app.jerryvoiz.utils.Log;

import java.util.List;

import sipstack.SipStack;

/**
 * The SIP service: brings the SIP stack up, registers account 1 and carries out the call
 * screens' requests through the stack and the device's audio.
 */
public class SipService extends Service {

	private static final String THIS_FILE = "SipService";
	/**
	 * Broadcast by UAStateReceiver with the session under call_info.
	 */
	public static final String ACTION_SIP_CALL_CHANGED = "com.app.jerryvoiz.service.CALL_CHANGED";
	public static final String ACTION_SIP_MEDIA_CHANGED = "com.app.jerryvoiz.service.MEDIA_CHANGED";
	/**
	 * Carries the session under call_info and the SAS text under EXTRA_SUBJECT.
	 */
	public static final String ACTION_ZRTP_SHOW_SAS = "com.app.jerryvoiz.service.SHOW_SAS";

	private SipStack stack;
	private AudioManager audioManager;

	private final ISipService.Stub binder = new ISipService.Stub() {

		@Override
		public void setAccountRegistration(int accountId, int renew) {
			// renew 0 unregisters whatever the stack holds, whatever accountId is; any other value
			// registers that account.
			if (renew == 0) {
				stack.unregister();
			} else {
				register(accountId);
			}
		}

		@Override
		public void sipStop() {
			stack.stop();
		}

		@Override
		public SipCallSession[] getCalls() {
			// Copies the stack's calls into snapshots, which can cross the binder.
			List<SipStack.Call> calls = stack.getCalls();
			SipCallSession[] sessions = new SipCallSession[calls.size()];
			for (int i = 0; i < sessions.length; i++) {
				sessions[i] = UAStateReceiver.toSession(calls.get(i));
			}
			return sessions;
		}

		@Override
		public MediaState getCurrentMediaState() {
			return new MediaState(audioManager.isSpeakerphoneOn(), audioManager.isMicrophoneMute(),
					audioManager.isBluetoothScoOn());
		}

		/** keyCode is the keypad's: 7..16 for 0..9, 17 for *, 18 for #. */
		@Override
		public void sendDtmf(int callId, int keyCode) {
			// keyCode 9 gives '0' + 9 - 7 = '2'.
			char digit = keyCode == 17 ? '*' : keyCode == 18 ? '#' : (char) ('0' + keyCode - 7);
			stack.sendDtmf(callId, digit);
		}

		@Override
		public void hangup(int callId, int status) {
			stack.hangup(callId, status);
		}

		@Override
		public void answer(int callId, int status) {
			stack.answer(callId, status);
		}

		@Override
		public void hold(int callId) {
			stack.hold(callId);
		}

		@Override
		public void setMicrophoneMute(boolean on) {
			audioManager.setMicrophoneMute(on);
			// Lets screens know to re-read the media state.
			sendBroadcast(new Intent(ACTION_SIP_MEDIA_CHANGED));
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			audioManager.setSpeakerphoneOn(on);
			sendBroadcast(new Intent(ACTION_SIP_MEDIA_CHANGED));
		}

		@Override
		public void adjustVolume(SipCallSession callInfo, int direction, int flags) {
			// Always acts on the voice call stream.
			audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, flags);
		}

		@Override
		public void zrtpSASVerified(int callId) {
			// Same stack call as zrtpSASRevoke, differing only in the flag.
			stack.setSasVerified(callId, true);
		}

		@Override
		public void zrtpSASRevoke(int callId) {
			stack.setSasVerified(callId, false);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		stack = SipStack.getInstance();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command starts the stack and registers account 1 again. START_STICKY asks the
		// system to recreate the service after it is killed, which runs this again.
		stack.start(new UAStateReceiver(this));
		register(1);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops the stack before the service is torn down.
		stack.stop();
		super.onDestroy();
	}

	/** Registers the account of that id with the stack, if there is such an account. */
	private void register(long accountId) {
		SipProfile account = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
		// -1 is what getProfileFromDbId leaves when no row matched.
		if (account.id == -1) {
			Log.d(THIS_FILE, "No account " + accountId + " to register");
			return;
		}
		// Only the first proxy is passed. A non-null array always has at least one entry, because
		// fill splits only a non-empty column.
		stack.register(new SipStack.Registration(account.acc_id, account.reg_uri,
				account.proxies != null ? account.proxies[0] : null, account.username, account.data,
				account.reg_timeout));
	}
}
