/*
 * STAND-IN: the native SIP stack and the network behind it. It is not a SIP implementation:
 * it keeps the user agent's registration and its calls in memory and moves their states as
 * SIP would, so that the app's SipService, UAStateReceiver and call screens can run. The far
 * end is played by the run itself: ringIn() makes a remote party call in (optionally offering
 * a ZRTP SAS), remoteHangup() makes it hang up, and the DTMF it receives is kept per call.
 */
package sipstack;

import java.util.ArrayList;
import java.util.List;

public class SipStack {

	/** The stack's callbacks to the app. */
	public interface Listener {
		void onCallState(Call call);

		void onZrtpShowSas(Call call, String sas);
	}

	/** What the user agent is registered with. */
	public static class Registration {
		public final String accId, registrar, proxy, username, password;
		public final int expires;

		public Registration(String accId, String registrar, String proxy, String username, String password, int expires) {
			this.accId = accId;
			this.registrar = registrar;
			this.proxy = proxy;
			this.username = username;
			this.password = password;
			this.expires = expires;
		}
	}

	/** One call. States: 2 incoming, 4 connecting, 5 confirmed, 6 disconnected; media status 2 is local hold. */
	public static class Call {
		public final int id;
		public final String remoteContact;
		public final boolean incoming = true;
		public final long callStart = System.currentTimeMillis();
		public volatile int state = 2;
		public volatile int mediaStatus = 0;
		public volatile long connectStart = 0;
		public volatile Boolean sasVerified;
		public final StringBuffer dtmfReceived = new StringBuffer();
		private final String sas;

		Call(int id, String remoteContact, String sas) {
			this.id = id;
			this.remoteContact = remoteContact;
			this.sas = sas;
		}
	}

	private static final SipStack INSTANCE = new SipStack();

	public static SipStack getInstance() {
		return INSTANCE;
	}

	private Listener listener;
	private Registration registration;
	private final List<Call> calls = new ArrayList<Call>();
	private int nextCallId = 1;

	public synchronized void start(Listener listener) {
		this.listener = listener;
	}

	public synchronized boolean isStarted() {
		return listener != null;
	}

	/** Ends every call, drops the registration and stops delivering events. */
	public void stop() {
		for (Call call : getCalls()) {
			if (call.state != 6) {
				changeState(call, 6);
			}
		}
		synchronized (this) {
			registration = null;
			listener = null;
		}
	}

	public synchronized void register(Registration registration) {
		if (listener == null) {
			throw new IllegalStateException("SIP stack not started");
		}
		this.registration = registration;
	}

	public synchronized void unregister() {
		registration = null;
	}

	public synchronized Registration getRegistration() {
		return registration;
	}

	/** The calls, the ended ones kept until the next call rings in. */
	public synchronized List<Call> getCalls() {
		return new ArrayList<Call>(calls);
	}

	public synchronized Call getCall(int callId) {
		for (Call call : calls) {
			if (call.id == callId) {
				return call;
			}
		}
		throw new IllegalArgumentException("No call " + callId);
	}

	/** Answers a ringing call: 2xx connects and confirms it, 3xx and above declines it. */
	public void answer(int callId, int code) {
		Call call = getCall(callId);
		if (call.state != 2) {
			return;
		}
		if (code >= 300) {
			changeState(call, 6);
			return;
		}
		changeState(call, 4);
		call.connectStart = android.os.SystemClock.elapsedRealtime();
		changeState(call, 5);
		Listener l = listener;
		if (call.sas != null && l != null) {
			l.onZrtpShowSas(call, call.sas);
		}
	}

	public void hangup(int callId, int code) {
		Call call = getCall(callId);
		if (call.state != 6) {
			changeState(call, 6);
		}
	}

	public void hold(int callId) {
		Call call = getCall(callId);
		if (call.state == 5) {
			call.mediaStatus = 2;
			changeState(call, call.state);
		}
	}

	/** Sends one DTMF digit to the far end of a confirmed call. */
	public void sendDtmf(int callId, char digit) {
		Call call = getCall(callId);
		if (call.state != 5) {
			throw new IllegalStateException("Call " + callId + " is not confirmed");
		}
		call.dtmfReceived.append(digit);
	}

	public void setSasVerified(int callId, boolean verified) {
		getCall(callId).sasVerified = verified;
	}

	/**
	 * The far end: a remote party calls the registered user agent. With a sas, it offers ZRTP,
	 * whose SAS comes up once the call's media flows.
	 */
	public Call ringIn(String remoteContact, String sas) {
		Call call;
		synchronized (this) {
			if (registration == null) {
				throw new IllegalStateException("No user agent registered to call");
			}
			calls.removeIf(old -> old.state == 6);
			call = new Call(nextCallId++, remoteContact, sas);
			calls.add(call);
		}
		notifyState(call);
		return call;
	}

	/** The far end hangs up. */
	public void remoteHangup(int callId) {
		hangup(callId, 200);
	}

	private void changeState(Call call, int state) {
		call.state = state;
		notifyState(call);
	}

	private void notifyState(Call call) {
		Listener l = listener;
		if (l != null) {
			l.onCallState(call);
		}
	}
}
