package com.app.jerryvoiz.api;

import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.api.MediaState;

interface ISipService {
	void setAccountRegistration(int accountId, int renew);
	void sipStop();
	SipCallSession[] getCalls();
	MediaState getCurrentMediaState();
	void sendDtmf(int callId, int keyCode);
	void hangup(int callId, int status);
	void answer(int callId, int status);
	void hold(int callId);
	void setMicrophoneMute(boolean on);
	void setSpeakerphoneOn(boolean on);
	void adjustVolume(in SipCallSession callInfo, int direction, int flags);
	void zrtpSASVerified(int callId);
	void zrtpSASRevoke(int callId);
}
