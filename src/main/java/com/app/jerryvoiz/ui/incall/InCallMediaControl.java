/*
 * Builds a one-slider screen in code that reads and sets the voice-call stream volume through
 * AudioManager. The slider's range and starting position come from the stream, and each drag by
 * the user writes straight back to it.
 */
package com.app.jerryvoiz.ui.incall;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The Media screen of a call: the call volume.
 */
public class InCallMediaControl extends Activity implements SeekBar.OnSeekBarChangeListener {

	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(this);
		label.setText("Call volume");
		SeekBar volume = new SeekBar(this);
		// The slider runs from 0 to the stream's maximum, one step per volume level, so progress
		// can be passed to setStreamVolume unchanged.
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		volume.setOnSeekBarChangeListener(this);
		layout.addView(label);
		layout.addView(volume);
		setContentView(layout);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only changes made by the user set the volume, so programmatic setProgress calls, which
		// report fromUser false, are skipped. Flags 0 asks for no system volume panel or sound.
		if (fromUser) {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
		}
	}

	/**
	 * Empty because the listener interface requires it; the volume follows each step in
	 * onProgressChanged instead.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
