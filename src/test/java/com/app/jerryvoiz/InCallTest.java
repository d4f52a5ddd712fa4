/*
 * Drives InCallActivity22 through calls rung in on the test SipStack while a real SipService runs
 * with account 1. Each test opens the screen from the intent started for the ringing call, clicks
 * its buttons, and checks the call's state in the stack, AudioManager, the abc.txt call flag and
 * the screen's static views. The stack singleton and those static fields are shared across tests,
 * so tearDown ends any call left and drains the looper.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.service.SipService;
import com.app.jerryvoiz.ui.InCallActivity22;
import com.app.jerryvoiz.ui.incall.InCallMediaControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import sipstack.SipStack;

@RunWith(RobolectricTestRunner.class)
public class InCallTest {

	private final SipStack stack = SipStack.getInstance();
	private SipService sip;
	private SipStack.Call call;
	private ActivityController<InCallActivity22> controller;
	private InCallActivity22 screen;

	/** Account 1 registered by the running SipService; a remote party rings in. */
	@Before
	public void ringIn() {
		SipProfile account = new SipProfile();
		account.display_name = account.username = "1001";
		account.acc_id = "<sip:1001@127.0.0.1>";
		account.reg_uri = "sip:127.0.0.1:5060";
		// The account is stored before the service starts, so the service has an account to
		// register.
		app().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
		sip = Robolectric.buildService(SipService.class).create().startCommand(0, 1).get();
		// The binder from onBind is handed to any bindService for SipService, so a bind from the
		// call screen reaches this running service.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class), sip.onBind(null));
	}

	/** Ends what is left of the call with its screen still there to see it. */
	@After
	public void tearDown() {
		stack.stop();
		idle();
	}

	/** The screen that UAStateReceiver opened for the call ringing in. */
	private void openScreen(String sas) {
		// Party 2001 rings in; a null sas rings in without a SAS to confirm.
		call = stack.ringIn("<sip:2001@127.0.0.1>", sas);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(InCallActivity22.class.getName(), opened.getComponent().getClassName());
		// The started intent carries the ringing call as the "call_info" parcelable with the same
		// call id.
		assertEquals(call.id, ((SipCallSession) opened.getParcelableExtra("call_info")).getCallId());
		controller = Robolectric.buildActivity(InCallActivity22.class, opened).setup();
		screen = controller.get();
		// Idling runs the UI work that setup posted.
		idle();
	}

	private void answer() {
		openScreen(null);
		click(R.id.answerButton);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int callFlag() throws Exception {
		java.io.FileInputStream in = app().openFileInput("abc.txt");
		// Reads the first byte: 1 while a call rings or is up, and 0 after it ends, as the tests
		// check.
		int value = in.read();
		in.close();
		return value;
	}

	/** The caller is looked up in the contacts, which do not know him. */
	@Test
	public void ringingCallOpensScreenAndAnswerConfirmsIt() throws Exception {
		RoboCursor noContact = new RoboCursor();
		// An empty cursor for the lookup of 2001 makes the caller unknown; the test then checks
		// that the screen closed the cursor.
		shadowOf(app().getContentResolver()).setCursor(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "2001"), noContact);
		openScreen(null);
		assertTrue(noContact.isClosed());
		assertEquals("2001", InCallActivity22.txt_callnumber.getText().toString());
		assertEquals("Incoming", InCallActivity22.txt_callstatus.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.answerButton).getVisibility());
		// Mute stays disabled until the call is answered.
		assertFalse(InCallActivity22.tg_mute.isEnabled());
		assertEquals(1, callFlag());

		click(R.id.answerButton);
		// State 5 is the "Connected" entry of CallsUtils' state table, the text the status line
		// shows next.
		assertEquals(5, call.state);
		assertEquals("Connected", InCallActivity22.txt_callstatus.getText().toString());
		assertTrue(InCallActivity22.tg_mute.isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.answerButton).getVisibility());
	}

	@Test
	public void muteSpeakerAndBluetoothChangeTheAudioAndTheButtons() throws Exception {
		answer();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		click(R.id.tgb_mutebutton);
		assertTrue(audio.isMicrophoneMute());
		// Each toggle swaps the button's background between the pressed and normal drawables, read
		// back through the resource id each drawable was created from.
		assertEquals(R.drawable.incall_pressed, shadowOf(InCallActivity22.tg_mute.getBackground()).getCreatedFromResId());
		click(R.id.tgb_mutebutton);
		assertFalse(audio.isMicrophoneMute());
		assertEquals(R.drawable.incall_normal, shadowOf(InCallActivity22.tg_mute.getBackground()).getCreatedFromResId());

		click(R.id.tgb_speakerButton);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.incall_pressed, shadowOf(InCallActivity22.tg_speaker.getBackground()).getCreatedFromResId());
		// Bluetooth is checked only through its pressed background.
		click(R.id.tgb_bluetoothButton);
		assertEquals(R.drawable.incall_pressed, shadowOf(InCallActivity22.tg_bluetooth.getBackground()).getCreatedFromResId());
	}

	/** On a 360x640 dp xhdpi phone the open keypad leaves the end-call bar on screen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void keypadSendsDigitsToTheFarEnd() throws Exception {
		answer();
		click(R.id.tgb_keypadButton);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activeCallDTMF_layout).getVisibility());
		View bar = screen.findViewById(R.id.end_call_bar);
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		// The bar's bottom edge, its y on screen plus its height, must lie within the decor view's
		// height.
		assertTrue(at[1] + bar.getHeight() <= screen.getWindow().getDecorView().getHeight());
		click(R.id.view_dialer_buttons_2);
		click(R.id.view_dialer_buttons_0);
		click(R.id.view_dialer_buttons_sharp);
		// The keys 2, 0 and # must reach the far end as DTMF, in that order.
		assertEquals("20#", call.dtmfReceived.toString());
	}

	@Test
	public void endCallHangsUpAndCloses() throws Exception {
		answer();
		// The screen holds a wake lock while the call is up, and it must be released once the
		// screen is destroyed.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		click(R.id.tgb_endButton);
		// State 6 is the "Disconnected" entry, and the call flag drops back to 0.
		assertEquals(6, call.state);
		assertEquals(0, callFlag());
		waitFor(screen::isFinishing, 5000);
		// Walking the lifecycle through to destroy is what lets the test see the lock released.
		controller.pause().stop().destroy();
		assertFalse(screenOn.isHeld());
	}

	@Test
	public void remoteHangupCloses() throws Exception {
		answer();
		stack.remoteHangup(call.id);
		idle();
		assertEquals("Disconnected", InCallActivity22.txt_callstatus.getText().toString());
		assertEquals(0, callFlag());
		waitFor(screen::isFinishing, 5000);
	}

	@Test
	public void screenLockerComesUpAndItsHangUpEndsTheCall() throws Exception {
		answer();
		ViewGroup locker = screen.findViewById(R.id.lockerOverlay);
		// Advancing the clock by 11 s runs the screen locker's delayed lock. Child 1 is the Hang
		// up choice, since the locker adds Unlock first.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(View.VISIBLE, locker.getVisibility());
		assertEquals("Hang up", ((TextView) locker.getChildAt(1)).getText().toString());
		locker.getChildAt(1).performClick();
		idle();
		// Hang up on the locker ends the call, leaving it in state 6, and hides the locker.
		assertEquals(6, call.state);
		assertEquals(View.GONE, locker.getVisibility());
	}

	@Test
	public void mediaOpensTheMediaScreen() {
		answer();
		click(R.id.btn_settings);
		// The Media button starts InCallMediaControl.
		assertEquals(InCallMediaControl.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void volumeKeysAdjustTheCallVolume() {
		answer();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// One press of volume down lowers the voice-call stream by one step, from 3 to 2.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void zrtpSasIsConfirmed() {
		openScreen("4 7 2 b");
		click(R.id.answerButton);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Answering a call that carries a SAS shows it in a confirm dialog; the positive button
		// marks the SAS verified on the call.
		assertEquals("Do you confirm the SAS : 4 7 2 b", dialogMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Boolean.TRUE, call.sasVerified);
	}
}
