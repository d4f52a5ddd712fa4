/*
 * Carries the speaker, mute and Bluetooth SCO flags of the call audio across processes, packed
 * into one int: speaker in bit value 1, mute in 2, SCO in 4.
 */
package com.app.jerryvoiz.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's call audio: speaker, microphone mute and Bluetooth SCO.
 */
public class MediaState implements Parcelable {

	public boolean isSpeakerphoneOn = false;
	public boolean isMicrophoneMute = false;
	public boolean isBluetoothScoOn = false;

	public MediaState(boolean isSpeakerphoneOn, boolean isMicrophoneMute, boolean isBluetoothScoOn) {
		this.isSpeakerphoneOn = isSpeakerphoneOn;
		this.isMicrophoneMute = isMicrophoneMute;
		this.isBluetoothScoOn = isBluetoothScoOn;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaState)) {
			return false;
		}
		MediaState other = (MediaState) o;
		return isSpeakerphoneOn == other.isSpeakerphoneOn && isMicrophoneMute == other.isMicrophoneMute
				&& isBluetoothScoOn == other.isBluetoothScoOn;
	}

	@Override
	public int hashCode() {
		// Doubles as the parcel encoding, so each of the eight states gets its own value from 0 to
		// 7; speaker on and mute on give 1 + 2 = 3.
		return (isSpeakerphoneOn ? 1 : 0) + (isMicrophoneMute ? 2 : 0) + (isBluetoothScoOn ? 4 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the bit mask from hashCode, so changing hashCode changes the format
		// createFromParcel decodes.
		dest.writeInt(hashCode());
	}

	public static final Parcelable.Creator<MediaState> CREATOR = new Parcelable.Creator<MediaState>() {
		public MediaState createFromParcel(Parcel in) {
			int bits = in.readInt();
			// Reads the bits back; 3 gives speaker on, mute on, SCO off.
			return new MediaState((bits & 1) != 0, (bits & 2) != 0, (bits & 4) != 0);
		}

		public MediaState[] newArray(int size) {
			return new MediaState[size];
		}
	};
}
