/*
 * Holds a snapshot of one call as plain fields and sends it across processes as a Parcelable; the
 * getters and state tests only read those fields. writeToParcel and the Parcel constructor must
 * keep the same field order, because the reader takes each value back by position.
 */
package com.app.jerryvoiz.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call as the SIP service sees it. States: 0 null, 1 calling, 2 incoming, 3 early,
 * 4 connecting, 5 confirmed, 6 disconnected; media status 2 is local hold.
 */
public class SipCallSession implements Parcelable {

	protected int callId = -1;
	protected int callState = 0;
	protected int mediaStatus = 0;
	protected String remoteContact = "";
	protected boolean isIncoming = false;
	protected long callStart = 0;
	protected long connectStart = 0;
	protected boolean mediaHasVideo = false;

	public SipCallSession(int callId, int callState, int mediaStatus, String remoteContact, boolean isIncoming,
			long callStart, long connectStart, boolean mediaHasVideo) {
		this.callId = callId;
		this.callState = callState;
		this.mediaStatus = mediaStatus;
		this.remoteContact = remoteContact;
		this.isIncoming = isIncoming;
		this.callStart = callStart;
		this.connectStart = connectStart;
		this.mediaHasVideo = mediaHasVideo;
	}

	private SipCallSession(Parcel in) {
		// Reads in the order writeToParcel wrote: id, state, media status, contact, incoming flag,
		// the two times, video flag. Booleans travel as ints, and any value other than 1 reads as
		// false.
		this(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readInt() == 1, in.readLong(),
				in.readLong(), in.readInt() == 1);
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public boolean isIncoming() {
		return isIncoming;
	}

	public long getCallStart() {
		return callStart;
	}

	/** When the call was confirmed, on the elapsedRealtime clock; 0 before. */
	public long getConnectStart() {
		return connectStart;
	}

	public boolean mediaHasVideo() {
		return mediaHasVideo;
	}

	public boolean isLocalHeld() {
		return mediaStatus == 2;
	}

	public boolean isAfterEnded() {
		return callState == 6;
	}

	public boolean isBeforeConfirmed() {
		// Covers states 1 to 4; state 0 and states 5 and 6 give false.
		return callState >= 1 && callState <= 4;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeString(remoteContact);
		dest.writeInt(isIncoming ? 1 : 0);
		dest.writeLong(callStart);
		dest.writeLong(connectStart);
		dest.writeInt(mediaHasVideo ? 1 : 0);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
