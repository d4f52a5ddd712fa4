/*
 * Plays short keypad DTMF tones, on the voice-call stream during a call and on the DTMF stream
 * otherwise. resume creates the ToneGenerator and pause releases it, so tones sound only between
 * those two calls.
 */
package com.app.jerryvoiz.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The tone played when a keypad key is pressed.
 */
public class DialingFeedback {

	private static final int TONE_LENGTH = 150;
	private final int stream;
	private ToneGenerator toneGenerator;

	public DialingFeedback(Context context, boolean inCall) {
		stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
	}

	public void resume() {
		if (toneGenerator == null) {
			try {
				// 80 is the volume on ToneGenerator's 0–100 scale. If construction throws, the
				// generator stays null and key presses stay silent.
				toneGenerator = new ToneGenerator(stream, 80);
			} catch (RuntimeException e) {
				Log.e("DialingFeedback", "No tone generator", e);
			}
		}
	}

	public void pause() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	/** Plays the DTMF tone of the digit. */
	public void giveFeedback(int digit) {
		if (toneGenerator != null) {
			// ToneGenerator numbers TONE_DTMF_0 to TONE_DTMF_9 consecutively, so digit 7 plays
			// TONE_DTMF_7 for 150 ms.
			toneGenerator.startTone(ToneGenerator.TONE_DTMF_0 + digit, TONE_LENGTH);
		}
	}
}
