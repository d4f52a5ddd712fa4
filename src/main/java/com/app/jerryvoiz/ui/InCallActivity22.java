/*
 * Shows and drives the in-call screen for SIP calls run by a bound SipService. onCreate seeds the
 * call list from the launching intent's "call_info" extra, binds to the service, wires the buttons
 * and DTMF keypad, and registers one receiver for call, media and SAS broadcasts. While the
 * service is bound, a call-change broadcast replaces callsInfo under callMutex and posts
 * UpdateUIFromCallRunnable. That runnable picks the highest-priority call with getPrioritaryCall
 * and starts delayedQuit when that call is in state 0 or 6 or no unended call remains.
 * CallsAdapter feeds InCallCard views to the grid and records the drawn session in mysipSession,
 * which the button handlers act on. Speaker and mute choices live in shared preferences and are
 * reset to false when a call ends.
 */
package com.app.jerryvoiz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.jerryvoiz.R;
import com.app.jerryvoiz.api.ISipService;
import com.app.jerryvoiz.api.MediaState;
import com.app.jerryvoiz.api.SipCallSession;
import com.app.jerryvoiz.api.SipUri;
import com.app.jerryvoiz.pjsip.UAStateReceiver;
import com.app.jerryvoiz.service.SipService;
import com.app.jerryvoiz.ui.incall.CallProximityManager;
import com.app.jerryvoiz.ui.incall.IOnCallActionTrigger;
import com.app.jerryvoiz.ui.incall.InCallCard;
import com.app.jerryvoiz.ui.incall.InCallInfoGrid;
import com.app.jerryvoiz.ui.incall.InCallMediaControl;
import com.app.jerryvoiz.utils.CallsUtils;
import com.app.jerryvoiz.utils.DialingFeedback;
import com.app.jerryvoiz.utils.Log;
import com.app.jerryvoiz.utils.PreferencesProviderWrapper;
import com.app.jerryvoiz.utils.Theme;
import com.app.jerryvoiz.widgets.IOnLeftRightChoice;
import com.app.jerryvoiz.widgets.ScreenLocker;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class InCallActivity22 extends Activity implements IOnCallActionTrigger, IOnLeftRightChoice,
	CallProximityManager.ProximityDirector {

	ImageView im_contact;
	LinearLayout ll_dtmfdialer,ll_end_hide;
	private static final String THIS_FILE = "InCallActivity";
	private static final int PICKUP_SIP_URI_XFER = 0;
	private static final int PICKUP_SIP_URI_NEW_CALL = 1;

	private final static String CALL_ID = "call_id";

	/**
	 * Held while callsInfo is replaced or iterated, and while lastMediaState is compared and
	 * replaced, by the receiver, the runnables and the adapter.
	 */
	private Object callMutex = new Object();
	private ISipService service;

	/**
	 * Starts as a one-element array holding the intent's call. It is replaced on each CALL_CHANGED
	 * broadcast while bound and set to null when the service disconnects.
	 */
	private SipCallSession[] callsInfo = null;
	/**
	 * These widget fields are public and static, so each onCreate overwrites them with the newest
	 * instance's views.
	 */
	static public Button tg_speaker;
	static public ImageView photo;
	static public Button tg_mute;
	/**
	 * Replaced from MEDIA_CHANGED broadcasts only when the new state is not equal to it.
	 * shouldActivateProximity and onProximityTrackingChanged treat null as unknown.
	 */
	private MediaState lastMediaState;

	/**
	 * Created in onCreate and cancelled in onDestroy. delayedQuit schedules QuitTimerTask on it.
	 */
	private Timer quitTimer;
	/**
	 * In milliseconds. It is used both as the quit delay and as the window CallsAdapter uses to
	 * keep an ended call visible.
	 */
	private static final int QUIT_DELAY = 2000;
	private InCallInfoGrid activeCallsGrid;
	private CallsAdapter activeCallsAdapter;

	private PreferencesProviderWrapper prefsWrapper;

	private CallProximityManager proximityManager;

	private KeyguardManager.KeyguardLock mKeyguardLock;
	private PowerManager.WakeLock mWakeLock;

	private DialingFeedback dialFeedback;
	private AlertDialog infoDialog;
	private NotificationManager notificationManager;

	static public Chronometer elapsedTimer;
	static public ToggleButton tg_bluetooth;
	static public Button tg_keypad;
	Button btn_dialpad,tgb_endcall,btn_endcall,btn_settings;
	static public ToggleButton btn_answercall;
	static public TextView txt_callstatus,txt_callnumber,txt_signal_strngth;
	LinearLayout ll_sp_vol;
	/**
	 * Set by CallsAdapter.getView to the call last drawn. The DTMF, answer and end-call buttons
	 * act on its call id, so they depend on getView having run at least once.
	 */
	SipCallSession mysipSession;

	private boolean useAutoDetectSpeaker = false;
	private PowerManager powerManager;
	boolean call_disconnected = false;
	
	
	/**
	 * Shared by all twelve keypad buttons. The tapped view's tag is parsed as an int and passed
	 * unchanged to sendDtmf as the tone code for the shown call.
	 */
	private final View.OnClickListener mOnDialerClick = new View.OnClickListener() {

		public void onClick(View v) {
			int tagInt = Integer.parseInt(v.getTag().toString());

			// Restarts the proximity timer on every key press, as onTrigger does before its
			// actions.
			proximityManager.restartTimer();
			// Sends nothing while unbound or when the shown call's id is -1. A failed remote call
			// is only logged, and feedback is given only after a successful send.
			if (service != null && mysipSession.getCallId() != -1) {
				try {
					service.sendDtmf(mysipSession.getCallId(), tagInt);
					dialFeedback.giveFeedback(1);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Was not able to send dtmf tone", e);
				}
			}
		}
	};

	/**
	 * One receiver instance serves all three actions and dispatches on the action string. The
	 * binder calls run synchronously inside onReceive, and the UI work is posted with
	 * runOnUiThread.
	 */
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.app.jerryvoiz.service.CALL_CHANGED")) {
				if (service != null) {
					try {
						// Replacing callsInfo under callMutex keeps it consistent with the adapter
						// and UpdateUIFromCallRunnable, which iterate it under the same lock.
						synchronized (callMutex) {
							callsInfo = service.getCalls();
							
							runOnUiThread(new UpdateUIFromCallRunnable());
						}
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Not able to retrieve calls");
					}
				}

			} else if (action.equals("com.app.jerryvoiz.service.MEDIA_CHANGED")) {
				if (service != null) {
					try {
						MediaState mediaState = service.getCurrentMediaState();
						Log.d(THIS_FILE, "Media update ...."+mediaState.isSpeakerphoneOn);
						synchronized(callMutex){
							// Only a changed media state triggers a proximity re-evaluation. Equal
							// states are dropped.
							if(!mediaState.equals(lastMediaState)){
								lastMediaState = mediaState;
								runOnUiThread(new UpdateUIFromMediaRunnable());
								
							}
						}
						
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Can't get the media state ", e);
					}
				}
				
			} else if (action.equals("com.app.jerryvoiz.service.SHOW_SAS")) {
				// The call comes from the "call_info" extra and the SAS text from EXTRA_SUBJECT.
				// Both go to the confirmation dialog.
				SipCallSession currentCall = intent.getParcelableExtra("call_info");
				String sas_text = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				runOnUiThread(new ShowZRTPInfoRunnable(currentCall, sas_text));
			}
		}

	};

	private boolean serviceConnected = false;
	/**
	 * serviceConnected becomes true only if getCalls succeeds, and both UI refreshes are posted
	 * after it. On disconnect, callsInfo becomes null, so the adapter shows no cards and the next
	 * call refresh starts delayedQuit.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			try {
				callsInfo = service.getCalls();
				serviceConnected = true;
				runOnUiThread(new UpdateUIFromCallRunnable());
				runOnUiThread(new UpdateUIFromMediaRunnable());

			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Can't get back the call", e);
			}

		}

		public void onServiceDisconnected(ComponentName name) {
			serviceConnected = false;
			callsInfo = null;
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(THIS_FILE, "Create in call");
		setContentView(R.layout.in_call_main);
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);

		// Init the call info
		SipCallSession callToBind = getIntent()
				.getParcelableExtra("call_info");
		// Until the service binds, the list holds only the call passed in the intent, which may be
		// null if the extra is missing.
		synchronized (callMutex) {
			callsInfo = new SipCallSession[1];
			callsInfo[0] = callToBind;
		}

		// Prepare service binding
		Intent serviceIntent = new Intent(this, SipService.class);
		// Binding is asynchronous. service stays null until onServiceConnected runs, so handlers
		// that check it do nothing before then.
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

		// Preference wrapper is used to adapt interface to last running
		// calls/incall Ui evolutions
		prefsWrapper = new PreferencesProviderWrapper(this);

		takeKeyEvents(true);

		activeCallsGrid = findViewById(R.id.activeCallsGrid);
		
		ll_dtmfdialer = findViewById(R.id.activeCallDTMF_layout);
		ll_end_hide = findViewById(R.id.end_call_bar);
		
		im_contact = findViewById(R.id.contact_photo);
		tg_speaker = findViewById(R.id.tgb_speakerButton);
		tg_mute = findViewById(R.id.tgb_mutebutton);
		
		tg_bluetooth = findViewById(R.id.tgb_bluetoothButton);
		
		tg_keypad = findViewById(R.id.tgb_keypadButton);
		tgb_endcall = findViewById(R.id.tgb_endButton);
		
		
		btn_endcall = findViewById(R.id.endButton);
		btn_dialpad = findViewById(R.id.dialpadButton2);
		
		txt_callstatus = findViewById(R.id.callstatus);
		txt_callnumber = findViewById(R.id.callnumber);
		
		elapsedTimer = findViewById(R.id.elapsedTime);
		
		btn_answercall = findViewById(R.id.answerButton);
		txt_signal_strngth = findViewById(R.id.signalstrength);
		btn_settings = findViewById(R.id.btn_settings);
		
		photo = findViewById(R.id.contact_photo);
		ll_sp_vol= findViewById(R.id.ll_sp_vol);
		
		// Labels are set in code with a leading space; the handlers below rewrite the same text on
		// every click.
		tg_speaker.setText(" Speaker");
		tg_mute.setText(" Mute");
		tg_keypad.setText(" Keypad");
		btn_settings.setText(" Media");
		btn_dialpad.setVisibility(View.GONE);
		tg_bluetooth.setText(" Bluetooth");
		
		tgb_endcall.setText("End Call");
		btn_endcall.setText("End Call");
		btn_answercall.setText("Answer");
		
		tg_mute.setEnabled(false);
		
		// The Media button makes itself unclickable before opening InCallMediaControl, so a second
		// tap cannot start another copy. onResume makes it clickable again.
		btn_settings.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				btn_settings.setClickable(false);
				btn_settings.setText(" Media");
				
				Intent i = new Intent(InCallActivity22.this,InCallMediaControl.class);
				startActivity(i);
				
			}
		});
		
		// Speaker
		if ( tg_speaker.isPressed() || prefsWrapper.getPreferenceBooleanValue( "speaker", false ) ) {
			
			tg_speaker.setText(" Speaker");
			
			tg_speaker.setBackgroundResource(R.drawable.incall_pressed);
			
		} else {
			
			tg_speaker.setText(" Speaker");
			
			tg_speaker.setBackgroundResource(R.drawable.incall_normal);
			
		}
		
		// Mute
		if ( tg_mute.isPressed() || prefsWrapper.getPreferenceBooleanValue( "microphone", false ) ) {
			
			tg_mute.setText(" Mute");
			
			tg_mute.setBackgroundResource(R.drawable.incall_pressed);
			

		} else {
			
			tg_mute.setText(" Mute");
			
			tg_mute.setBackgroundResource(R.drawable.incall_normal);
			
		}
		
		//Bluetooth state
		if (prefsWrapper.getPreferenceBooleanValue( "bluetooth", false )) {
			
			tg_bluetooth.setText(" Bluetooth");
			
			tg_bluetooth.setBackgroundResource(R.drawable.incall_pressed);
		} else {
			tg_bluetooth.setText(" Bluetooth");
			
			tg_bluetooth.setBackgroundResource(R.drawable.incall_normal);
			
		}
		
		// Direction is decided by the stored "speaker" preference, not by the view state. Off
		// turns the speakerphone on through AudioManager directly (not through the SIP service),
		// highlights the button and stores true. On reverses each step. Both branches set
		// MODE_IN_CALL first.
		tg_speaker.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if (prefsWrapper.getPreferenceBooleanValue("speaker", false) == false) {
					
					tg_speaker.setText(" Speaker");
					
					AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					mAudioManager.setSpeakerphoneOn(true);
					 
					tg_speaker.setBackgroundResource(R.drawable.incall_pressed);
					tg_speaker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_pressed, 0, R.drawable.arrow_pressed, 0);
					tg_speaker.setTextColor(getResources().getColor(R.color.violet));
					
					prefsWrapper.setPreferenceBooleanValue("speaker", true);

				} else {
					
					tg_speaker.setText(" Speaker");
					
					tg_speaker.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_normal, 0, R.drawable.arrow_normal, 0);
					tg_speaker.setTextColor(Color.BLACK);
					
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					mAudioManager.setSpeakerphoneOn(false);
					
					tg_speaker.setBackgroundResource(R.drawable.incall_normal);
					
					
					prefsWrapper.setPreferenceBooleanValue("speaker", false);
					

				}
				
			}
			
		});
		
		// Only restyles the toggle from its checked state; no audio route is changed here.
		tg_bluetooth.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if (tg_bluetooth.isChecked()) {
						
					tg_bluetooth.setText(" Bluetooth");
					tg_bluetooth.setBackgroundResource(R.drawable.incall_pressed);
						
					tg_bluetooth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bluetooth_pressed, 0, R.drawable.arrow_pressed, 0);
					tg_bluetooth.setTextColor(getResources().getColor(R.color.violet));
					
				} else {
					tg_bluetooth.setText(" Bluetooth");
					tg_bluetooth.setBackgroundResource(R.drawable.incall_normal);
					tg_bluetooth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bluetooth_normal, 0, R.drawable.arrow_normal, 0);
					tg_bluetooth.setTextColor(Color.BLACK);
				}
				
				
			}
		});
		
		
		// Acts only while InCallCard.state equals 5, with direction taken from the stored
		// "microphone" preference. The new mute value goes to service.setMicrophoneMute, and the
		// preference is written even if that remote call throws.
		tg_mute.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if (InCallCard.state == 5)
				{
					
					if ( !prefsWrapper.getPreferenceBooleanValue( "microphone", false ) ) {
						
						tg_mute.setText(" Mute");
						
						tg_mute.setBackgroundResource(R.drawable.incall_pressed);
						
						tg_mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mute_pressed, 0, R.drawable.arrow_pressed, 0);
						tg_mute.setTextColor(getResources().getColor(R.color.violet));
						
						
						try {
							service.setMicrophoneMute(true);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						prefsWrapper.setPreferenceBooleanValue("microphone", true);

					} else {
						
						tg_mute.setText(" Mute");
						
						tg_mute.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mute_normal, 0, R.drawable.arrow_normal, 0);
						tg_mute.setTextColor(Color.BLACK);
						
						tg_mute.setBackgroundResource(R.drawable.incall_normal);
						
						try {
							service.setMicrophoneMute(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						prefsWrapper.setPreferenceBooleanValue("microphone", false);

					}
				
				}
			}
		});
		
		// In state 5 it replaces the speaker/volume row with the DTMF keypad and turns btn_dialpad
		// into a "Hide keypad" button. btn_dialpad's else branch reverses this.
		tg_keypad.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				tg_keypad.setText(" Keypad");
				
				if (InCallCard.state == 5)
				{
					ll_sp_vol.setVisibility(View.GONE);
					ll_dtmfdialer.setVisibility(View.VISIBLE);
					ll_end_hide.setVisibility(View.VISIBLE);
					btn_dialpad.setVisibility(View.VISIBLE);
					btn_dialpad.setText("Hide keypad");
				}
			}
		});
		
		
		
		// Hangs up the adapter's shown call and turns the speakerphone off. It then starts
		// delayedQuit, cancels notification id 2 and overwrites private file abc.txt with one zero
		// byte. The last three steps also run when the service is unbound.
		tgb_endcall.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if (service != null) {
					try {
						service.hangup(mysipSession.getCallId(), 0);
						AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
						mAudioManager.setSpeakerphoneOn(false);
						 
						tgb_endcall.setText("End Call");
						
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
				}
				 
				delayedQuit();
				notificationManager.cancel(2);
				try {
					
					FileOutputStream fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
					fos.write(0);
					fos.close();
					
				} catch (Exception e) {

				}
				
				
			}
		});
		
		// Same sequence as tgb_endcall, except the speakerphone setting is left unchanged.
		btn_endcall.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if (service != null) {
					try {
						service.hangup(mysipSession.getCallId(), 0);
						
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
				}
				delayedQuit();
				notificationManager.cancel(2);
				try {
					
					FileOutputStream fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
					fos.write(0);
					fos.close();
					
				} catch (Exception e) {

				}
				
			}
		});
		
		// Acts only while btn_dialpad reads "Answer", which onCreate sets for an incoming,
		// unconnected call. The call is answered with code 200, and if it was not yet confirmed,
		// every other call in state 5 that is not locally held is put on hold. Both answer
		// controls are then hidden.
		btn_answercall.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
			
				if(btn_dialpad.getText().toString().equals("Answer"))
				{
				if (service != null) {
					Log.d(THIS_FILE, "Answer call " + mysipSession.getCallId());
					boolean holdOthers = false;
					
					if (mysipSession.isBeforeConfirmed()) {
						holdOthers = true;
					}
					try {
						service.answer(mysipSession.getCallId(), 200);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					
					// callsInfo is the last snapshot received, so each other call is judged on the
					// state it had at the previous broadcast. The answered call itself is skipped
					// by id.
					if (holdOthers && callsInfo != null) {
						// Automatically put other calls on hold.
						for (SipCallSession callInfo : callsInfo) {
							if (5 == callInfo
									.getCallState() && !callInfo.isLocalHeld()) {
								if (callInfo.getCallId() != mysipSession.getCallId()) {
									Log.d(THIS_FILE, "Hold call "
											+ callInfo.getCallId());
									try {
										service.hold(callInfo.getCallId());
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					
					btn_dialpad.setText(R.string.dialpad);
					btn_dialpad.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
					btn_dialpad.setVisibility(View.GONE);
					btn_answercall.setText("Answer");
					btn_answercall.setVisibility(View.GONE);
					
				}
				}
				
			}
		});
		
		// The size is picked by exact screen width: 480 px gives 30, 320 gives 24, 240 gives 18,
		// and any other width, for example 720, keeps 38.
		float fontSize = 38; // Default font size
		try{
		DisplayMetrics mDisplay = getApplicationContext().getResources().getDisplayMetrics();
		
		switch(mDisplay.widthPixels){
		case 480: fontSize = 30; break;
		case 320: fontSize = 24; break;
		case 240: fontSize = 18; break;
		}
		}catch(Exception e){}
		
		// Each key gets a distinct int in key order, from 7 for "0" through 16 for "9", then 17
		// for "*" and 18 for "#", plus the shared listener and font size.
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_0,"0", "", 7, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_1,"1", "", 8, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_2,"2", "ABC", 9, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_3,"3", "DEF", 10, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_4,"4", "GHI", 11, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_5,"5", "JKL", 12, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_6,"6", "MNO", 13, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_7,"7", "PQRS", 14, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_8,"8", "TUV", 15, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_9,"9", "WXYZ", 16, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_star,"*", "", 17, mOnDialerClick,fontSize);
		DialerUtils.setDialerTextButton(InCallActivity22.this,
				R.id.view_dialer_buttons_sharp,"#", "", 18, mOnDialerClick,fontSize);
		
		// The "Answer" label set here is the flag that both answer handlers test. It is shown only
		// when UAStateReceiver flags an incoming call and InCallCard says it is not connected.
		if (UAStateReceiver.incoming_call && InCallCard.is_call_connected==false) {
			
			btn_dialpad.setText("Answer");
			btn_answercall.setText("Answer");
			btn_answercall.setVisibility(View.VISIBLE);
			btn_dialpad.setVisibility(View.VISIBLE);
			System.out.println("anssss");
			
		}
		
		// While labelled "Answer", it acts as a second answer button with the same hold logic, but
		// it leaves btn_answercall visible. Otherwise it acts as "Hide keypad" and restores the
		// speaker/volume row in state 5.
		btn_dialpad.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if (btn_dialpad.getText().toString().equals("Answer")) {
					if (service != null) {
						Log.d(THIS_FILE, "Answer call " + mysipSession.getCallId());
						boolean holdOthers = false;
						
						if (mysipSession.isBeforeConfirmed()) {
							holdOthers = true;
						}
						try {
							service.answer(mysipSession.getCallId(), 200);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						
						
						if (holdOthers && callsInfo != null) {
							// Automatically put other calls on hold.
							for (SipCallSession callInfo : callsInfo) {
								if (5 == callInfo
										.getCallState() && !callInfo.isLocalHeld()) {
									if (callInfo.getCallId() != mysipSession.getCallId()) {
										Log.d(THIS_FILE, "Hold call "
												+ callInfo.getCallId());
										try {
											service.hold(callInfo.getCallId());
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
						
						// Changing the label away from "Answer" sends later taps to the
						// keypad-hiding branch.
						btn_dialpad.setText(R.string.dialpad);
						btn_dialpad.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);
						btn_dialpad.setVisibility(View.GONE);
						
					}
				}
				
				else
				{
					if (InCallCard.state == 5) {
						
						ll_sp_vol.setVisibility(View.VISIBLE);
						ll_end_hide.setVisibility(View.VISIBLE);
						ll_dtmfdialer.setVisibility(View.GONE);
						btn_dialpad.setVisibility(View.GONE);
						
					}	
					
				}
				
			}
		});
		

		// true makes the adapter list calls that are not held locally.
		if (activeCallsAdapter == null) {
			activeCallsAdapter = new CallsAdapter(true);
		}
		activeCallsGrid.setAdapter(activeCallsAdapter);

		/*
		* Show unlock component
		*/
		ScreenLocker wlh = findViewById(R.id.lockerOverlay);
		wlh.setActivity(this);
		wlh.setOnLeftRightListener(this);

		// Receivers

		registerReceiver(callStateReceiver, new IntentFilter( "com.app.jerryvoiz.service.CALL_CHANGED" ));
		registerReceiver(callStateReceiver, new IntentFilter( "com.app.jerryvoiz.service.MEDIA_CHANGED" ));
		registerReceiver(callStateReceiver, new IntentFilter( "com.app.jerryvoiz.service.SHOW_SAS" ));

		// Proximity sensor management
		proximityManager = new CallProximityManager(InCallActivity22.this, InCallActivity22.this, wlh );

		dialFeedback = new DialingFeedback(InCallActivity22.this, true);

		if( prefsWrapper.getPreferenceBooleanValue( "prevent_screen_rotation" ) ) {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (quitTimer == null) {
			quitTimer = new Timer("Quit-timer");
		}
		// Read once per creation. A preference change takes effect only on the next onCreate.
		useAutoDetectSpeaker = prefsWrapper.getPreferenceBooleanValue( "auto_detect_speaker" );

		//Apply current theme
		applyTheme();
		proximityManager.startTracking();
	}

	@Override
	protected void onStart() {
		Log.d(THIS_FILE, "Start in call");
		super.onStart();

		// Let the call screen show over the keyguard
		KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		if (myKM != null) {
			if(mKeyguardLock == null) {
				mKeyguardLock = myKM.newKeyguardLock("InCallActivity22");
			}
			if (myKM.inKeyguardRestrictedInputMode()) {
				mKeyguardLock.disableKeyguard();
			}
		}

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if (powerManager != null && mWakeLock == null) {
			// The wake lock keeps the screen bright and wakes the device. It is created and
			// acquired on the first start only, and released only in onDestroy, so it stays held
			// across onStop.
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.ON_AFTER_RELEASE, "InCallActivity22");

			if(mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Undoes the Media button's self-disable and refreshes the UI from the current callsInfo.
		dialFeedback.resume();
		btn_settings.setPressed(false);
		btn_settings.setText(" Media");
		btn_settings.setClickable(true);
		// Update ui
		runOnUiThread(new UpdateUIFromCallRunnable());
		
		// delayedQuit reads this flag: while it is true (set in onPause) the activity finishes at
		// once instead of waiting.
		InCallCard.is_call_in_background = false;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		dialFeedback.pause();
		InCallCard.is_call_in_background = true;

	}

	@Override
	protected void  onStop()
	{
		super.onStop();
		
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
	}
	
	/**
	 * The quit timer is cancelled first, so a pending QuitTimerTask cannot fire after this point.
	 * Unbind errors are ignored, and the proximity lock, wake lock and receiver are released
	 * afterwards.
	 */
	@Override
	protected void onDestroy() {
		if(infoDialog != null) {
			infoDialog.dismiss();
		}
		if (quitTimer != null) {
			quitTimer.cancel();
			quitTimer.purge();
			quitTimer = null;
		}
		
		try {
			unbindService(connection);
		} catch (Exception e) {
			// Just ignore that
		}
		// Handlers still queued now see the service as unbound.
		service = null;
		
		proximityManager.stopTracking();
		proximityManager.release(0);

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		// Un-register intent
		try {
			unregisterReceiver(callStateReceiver);
		} catch (IllegalArgumentException e) {
			// Nothing to do if not registered
		}

		if(activeCallsGrid != null) {
			activeCallsGrid.terminate();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Makes getIntent return the new intent. callsInfo is not reseeded from it.
		setIntent(intent);
		Log.d(THIS_FILE, "New intent is launched");
		super.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(THIS_FILE, "Configuration changed");
		// Rebuilds the call UI from callsInfo after a configuration change delivered to this
		// instance.
		runOnUiThread(new UpdateUIFromCallRunnable());
	}

	private void applyTheme() {
		Theme.getCurrentTheme(this);
	}

	/*
	 * Retrieve the call with the highest priority
	 */
	private SipCallSession getActiveCallInfo() {
		SipCallSession mainCallInfo = null;

		if (callsInfo != null) {
			for (SipCallSession callInfo : callsInfo) {
				mainCallInfo = getPrioritaryCall(callInfo, mainCallInfo);
			}
			return mainCallInfo;
		} else {
			return null;
		}
	}

	/**
	 * Returns the better of candidate call1 and current best call2. A null or ended call1 leaves
	 * call2, except that any non-null call1 replaces a null call2. A live call1 wins over an ended
	 * call2. A live, unheld call1 wins over a held call2, or over an unheld one that started at
	 * the same time or later. Example: best A is held with start 100 and candidate B is unheld
	 * with start 200; B wins because A is held. A held call1 never replaces a live call2.
	 */
	private SipCallSession getPrioritaryCall(SipCallSession call1, SipCallSession call2) {
		if(call1 != null) {
			if(call2 == null) {
				call2 = call1;
			}else if(!call1.isAfterEnded()) {
				// Prefer a call that has not ended, then one not on hold, then the earliest started
				if(call2.isAfterEnded()) {
					call2 = call1;
				}else if (!call1.isLocalHeld()) {
					if (call2.isLocalHeld()) {
						call2 = call1;
					}else if(call1.getCallStart() <= call2.getCallStart()) {
						call2 = call1;
					}
				}
			}
		}
		return call2;
	}

	/**
	 * Synchronized on the activity. In the background it finishes at once. Otherwise it shows the
	 * grid, makes the end-call and dialpad buttons unclickable and schedules QuitTimerTask after
	 * QUIT_DELAY, or finishes at once if the timer has already been cleared by onDestroy.
	 */
	private synchronized void delayedQuit() {
		// Finish the activity after a few delay to display the last state of
		// the call throw the UI
		proximityManager.release(0);
		
		if (InCallCard.is_call_in_background == true) {
			finish();
		} else {
			activeCallsGrid.setVisibility(View.VISIBLE);
			tgb_endcall.setClickable(false);
			btn_dialpad.setClickable(false);
			
			Log.d(THIS_FILE, "Start quit timer");
			if (quitTimer != null) {
				quitTimer.schedule(new QuitTimerTask(), QUIT_DELAY);
			} else {
				finish();
			}
			
		}
		
	}


	private void showDialpad(int callId) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.d(THIS_FILE, "Key down : " + keyCode);
		
		// Call, end-call and search key presses are consumed with no action.
		switch(keyCode) {
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.d(THIS_FILE, "onKeyDown: Volume button pressed");
			
			// Call the service to adjust the volume
			int direction = 1;
			// Volume keys become a step of +1 or -1 that the service applies to the priority call
			// with FLAG_SHOW_UI.
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) direction = -1;
			SipCallSession activeCallInfo = getActiveCallInfo();
			// The platform default handles the key only when the service is connected and no call
			// is found. If the service is connected but the binder is null, the key is consumed
			// with no action.
			if (activeCallInfo != null || !serviceConnected) {
				if (service != null) {
					try {
						service.adjustVolume(activeCallInfo, direction, AudioManager.FLAG_SHOW_UI);
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Can't adjust volume",e);
					}
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.d(THIS_FILE, "Key up : " + keyCode);
		
		// Consumes the release of the same five keys that onKeyDown handles itself.
		switch(keyCode) {
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			//Do nothing
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	
	/*
	 * Handlers
	 */
	public void onTrigger(int whichAction, final SipCallSession call) {

		// Actions that need a valid call
		if(whichAction == 2
				|| whichAction == 3
				|| whichAction == 1
				|| whichAction == 6
				|| whichAction == 7
				|| whichAction == 12
				|| whichAction == 13
				|| whichAction == 14
				|| whichAction == 10
				|| whichAction == 11
				|| whichAction == 15
				|| whichAction == 16
				|| whichAction == 19) {
			// For the listed action codes, a null call or call id -1 returns at once, before the
			// proximity timer restart. Codes outside every case below only restart the timer.
			if(call == null) {
				Log.e(THIS_FILE, "Try to do an action on a null call !!!");
				return;
			}
			if(call.getCallId() == -1) {
				Log.e(THIS_FILE, "Try to do an action on an invalid call !!!");
				return;
			}
		}
		
		// Ask to keep ui alive
		proximityManager.restartTimer();

		// One try block covers every case, so a RemoteException while holding one call skips the
		// holds of the remaining calls.
		try {
			switch (whichAction) {
			// Answers with code 200. If the call was not yet confirmed, other calls in state 5
			// that are not locally held go on hold, as in the answer buttons in onCreate.
			case 2: {
				if (service != null) {
					Log.d(THIS_FILE, "Answer call " + call.getCallId());
					boolean holdOthers = false;
					
					if (call.isBeforeConfirmed()) {
						holdOthers = true;
					}
					service.answer(call.getCallId(), 200);
					
					
					if (holdOthers && callsInfo != null) {
						// Automatically put other calls on hold.
						for (SipCallSession callInfo : callsInfo) {
							if (5 == callInfo.getCallState() && !callInfo.isLocalHeld()) {
								if(callInfo.getCallId() != call.getCallId()) {
									Log.d(THIS_FILE, "Hold call " + callInfo.getCallId());
									service.hold(callInfo.getCallId());
								}
							}
						}
					}
				}
				break;
			}
			// Codes 3 and 1 share this hang-up path, which also starts the delayed quit and writes
			// abc.txt like the end-call buttons.
			case 3:
			case 1: {
				if (service != null) {
					service.hangup(call.getCallId(), 0);
				}
				
				delayedQuit();
				
				notificationManager.cancel(2);
				
				try {
					
					FileOutputStream fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
					fos.write(0);
					fos.close();
					
				} catch (Exception e) {

				}
				
				// Resets the speaker and microphone preferences that onCreate reads for the
				// initial button state. UpdateUIFromCallRunnable writes the same set when the
				// chosen call reaches state 0 or 6.
				prefsWrapper.setPreferenceBooleanValue("call_statushit", true); 
				prefsWrapper.setPreferenceBooleanValue("call_disconnected", true); 
				prefsWrapper.setPreferenceBooleanValue("speaker", false);
				prefsWrapper.setPreferenceBooleanValue("microphone", false);
				prefsWrapper.setPreferenceBooleanValue("call_ended",true);
				 
				break;
			}
			// Opens InCallMediaControl without touching the call.
			case 8: {
				Intent myIntent = new Intent(this, InCallMediaControl.class);
				startActivity(myIntent);
				break;
			}
			// Codes 17 and 18 report the SAS as verified or revoked for the given call.
			case 17: {
				if (service != null) {
					service.zrtpSASVerified(call.getCallId());
				}
				break;
			}
			case 18: {
				if (service != null) {
					service.zrtpSASRevoke(call.getCallId());
				}
				break;
			}
			}
		} catch (RemoteException e) {
			Log.e(THIS_FILE, "Was not able to call service method", e);
		}
	}
	

	
	/**
	 * Counts live calls as held or main and picks the priority call while holding callMutex. The
	 * grid is then refreshed outside the lock. A null callsInfo counts as zero calls and leads to
	 * delayedQuit.
	 */
	private class UpdateUIFromCallRunnable implements Runnable {
		public void run() {
			
			SipCallSession mainCallInfo = null;
			int mainsCalls = 0;
			int heldsCalls = 0;
			
			synchronized (callMutex) {
				if (callsInfo != null) {
					for (SipCallSession callInfo : callsInfo) {
						Log.d(THIS_FILE, "We have a call "
								+ callInfo.getCallId() + " / "
								+ callInfo.getCallState() + "/"
								+ callInfo.getMediaStatus());
						// Ended calls take part in the priority choice but not in the counts.
						if (!callInfo.isAfterEnded()) {
							if (callInfo.isLocalHeld()) {
								heldsCalls++;
							} else {
								mainsCalls++;
							}
						}
						mainCallInfo = getPrioritaryCall(callInfo, mainCallInfo);
						
					}
				}
			}
			// The grid refresh triggers getView, which also updates mysipSession and the contact
			// photo.
			activeCallsAdapter.notifyDataSetChanged();
			
			if(mainCallInfo != null) {
				Log.d(THIS_FILE, "Active call is " +mainCallInfo.getCallId());
				Log.d(THIS_FILE, "Update ui from call "+ mainCallInfo.getCallId() + " state " + CallsUtils.getStringCallState(mainCallInfo, InCallActivity22.this));
				int mainCallState = mainCallInfo.getCallState();
				
				switch (mainCallState) {
					case 0:
					case 6: {
						Log.d(THIS_FILE, "Active call session is disconnected or null wait for quit...");
						
						HomeSIP.call_conn_status = false;
						
						
						// The status and disconnect flags are written only while call_disconnected
						// is false and the service is bound. The speaker, microphone and
						// call_ended preferences are always written for states 0 and 6.
						if ((call_disconnected == false) && service!=null){
					     
							prefsWrapper.setPreferenceBooleanValue("call_statushit", true); 
							prefsWrapper.setPreferenceBooleanValue("call_disconnected", true); 
								
						}
						prefsWrapper.setPreferenceBooleanValue("speaker", false);
						prefsWrapper.setPreferenceBooleanValue("microphone", false);
						prefsWrapper.setPreferenceBooleanValue("call_ended",true);
						delayedQuit();
						
						// Returning skips the proximity update and the zero-count check below.
						return;
					}
					
					case 1:
					case 2:
					case 3:
					case 4: {
						// States 1 to 4 mark the connection status as true; other states leave it
						// unchanged.
						HomeSIP.call_conn_status = true;
						Log.d(THIS_FILE, "Acquire wake up lock");
						break;
					}
					
				}
				
			
				Log.d(THIS_FILE, "we leave the update ui function");
			}

			proximityManager.updateProximitySensorMode();
			
			// With no unended call left, for example every call ended, the screen quits even if
			// the chosen call's state was not 0 or 6.
			if (heldsCalls + mainsCalls == 0) {
				// The supposed-current call disappeared, so shutdown.
				delayedQuit();
				
			}
				
		}
		
	}

	private class UpdateUIFromMediaRunnable implements Runnable {
		public void run() {
			// Media changes only affect whether the proximity sensor should be active.
			proximityManager.updateProximitySensorMode();
		}
	}

	/**
	 * Runs on the timer thread, not the UI thread, and finishes the activity.
	 */
	private class QuitTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.d(THIS_FILE, "Run quit timer");
			finish();
		}
	}

	
	
	/**
	 * Asks the user to confirm a call's SAS string. Yes reports verification to the service and
	 * dismisses only while bound; No just dismisses.
	 */
	private class ShowZRTPInfoRunnable implements Runnable, DialogInterface.OnClickListener {

		private SipCallSession callSession;
		private String sasString;

		public ShowZRTPInfoRunnable(SipCallSession call, String sas) {
			callSession = call;
			sasString = sas;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Log.d(THIS_FILE, "ZRTP confirmed");
				if (service != null) {
					try {
						service.zrtpSASVerified(callSession.getCallId());
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Error while calling service", e);
					}
					dialog.dismiss();
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			}
		}

		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(InCallActivity22.this);
			Resources r = getResources();
			builder.setTitle("ZRTP supported by remote party");
			builder.setMessage("Do you confirm the SAS : " + sasString);
			builder.setPositiveButton(r.getString(R.string.yes), this);
			builder.setNegativeButton(r.getString(R.string.no), this);
			AlertDialog backupDialog = builder.create();
			backupDialog.show();
		}
	}
	/**
	 * Handle 0 releases the proximity lock and restarts its timer. Handle 1 hangs up the priority
	 * call through onTrigger action 1, which starts the quit, then releases the lock. Other values
	 * are ignored.
	 */
	@Override
	public void onLeftRightChoice(int whichHandle) {
		switch (whichHandle) {
		case 0:
			Log.d(THIS_FILE, "We unlock");
			proximityManager.release(0);
			proximityManager.restartTimer();
			break;
		case 1:
			Log.d(THIS_FILE, "We clear the call");
			onTrigger(1, getActiveCallInfo());
			proximityManager.release(0);
			break;
		default:
			break;
		}

	}

	/**
	 * Position n is the n-th entry of callsInfo that passes isValidCallForAdapter, in list order,
	 * so getCount and getItem must apply the same filter. mActiveCalls selects unheld calls when
	 * true and locally held calls when false.
	 */
	private class CallsAdapter extends BaseAdapter {
		/**
		 * Maps call id to the last time, in milliseconds, the call was seen not ended.
		 */
		private SparseArray<Long> seenConnected = new SparseArray<Long>();
		private boolean mActiveCalls;
		
		public CallsAdapter(boolean active) {
			mActiveCalls = active;
		}
		
		/**
		 * Filters on hold status, then on ended state. It also updates seenConnected, so every
		 * getCount and getItem pass refreshes the timestamps.
		 */
		private boolean isValidCallForAdapter(SipCallSession call) {
			boolean ret = false;
			if(mActiveCalls && !call.isLocalHeld()) {
				ret = true;
			}
			
			if(!mActiveCalls && call.isLocalHeld()) {
				ret = true;
			}
			
			if(ret) {
				long now = System.currentTimeMillis();
				if(call.isAfterEnded()) {
					
					ret = false;
					/* We display disconnect only if call was connected and it is not a fast disconnect */
					if(hasNoMoreActiveCall() && seenConnected.get(call.getCallId(), now + 4000) < now + QUIT_DELAY) {
						ret = true;
					}
					else {
						seenConnected.delete(call.getCallId());
					}
				}
				else {
					// Remember when the call was last seen active
					seenConnected.put(call.getCallId(), now);
				}
			}
			
			return ret;
		}

		/**
		 * True for a null list, an empty list or a list where every call has ended. It takes
		 * callMutex again, which is safe when called from getCount or getItem because Java
		 * monitors are reentrant.
		 */
		private boolean hasNoMoreActiveCall() {
			synchronized (callMutex) {
				if(callsInfo != null) {
					for(SipCallSession call : callsInfo) {
						if(!call.isAfterEnded()) {
							return false;
						}
					}
				}
			}
			return true;
		}

		public int getCount() {
			int countAdapter = 0;
			synchronized (callMutex) {
				if (callsInfo != null) {
					for (SipCallSession call : callsInfo) {
						if(isValidCallForAdapter(call)) {
							countAdapter ++;
						}
					}
				}
			}
			return countAdapter;
		}

		/**
		 * Returns null when position is past the filtered count.
		 */
		public Object getItem(int position) {
			synchronized (callMutex) {
				if (callsInfo != null) {
					int countAdapter = 0;
					for (SipCallSession call : callsInfo) {
						if(isValidCallForAdapter(call)) {
							if(countAdapter == position) {
								return call;
							}
							countAdapter ++;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Uses the call id as the item id, or 0 when no call exists at that index.
		 */
		public long getItemId(int callListIndex) {
			SipCallSession call = (SipCallSession) getItem(callListIndex);
			
			return (call!=null)?call.getCallId():0;
		}

		/**
		 * Creates an InCallCard when no view is recycled, sets this activity as its trigger
		 * listener and binds the call.
		 */
		public View getView(int callListIndex, View view, ViewGroup parent) {
			if (view == null) {
				view = new InCallCard(InCallActivity22.this, null);
			}
			if (view instanceof InCallCard) {
				InCallCard vc = (InCallCard) view;
				vc.setOnTriggerListener(InCallActivity22.this);
				SipCallSession callInfo = (SipCallSession) getItem(callListIndex);
				// The last card drawn decides which call the activity's buttons control.
				mysipSession = callInfo;
				vc.setCallState(callInfo);
				try {
					
					// Loads the remote contact's photo into the shared photo view, cropped to a
					// 300 px circle. Any failure is ignored and leaves the previous photo.
					Bitmap bit = getIMAGEPhoto(SipUri.getDisplayedSimpleContact(mysipSession.getRemoteContact()));
					if (bit!=null)
					{
						bit= getRoundedShape(bit, 300);
						photo.setImageBitmap(bit);
					
					}
				}catch (Exception e) {
				}

			}
			
			return view;
		}
	}

	@Override
	public boolean shouldActivateProximity() {
		
		// Proximity is wanted only when Bluetooth SCO is off and either the speakerphone is off or
		// auto-detect is on; a null media state also passes this check.
		if( ( lastMediaState == null || (!lastMediaState.isBluetoothScoOn && (!lastMediaState.isSpeakerphoneOn || useAutoDetectSpeaker) )) ) {
		if(callsInfo != null) {
			boolean validState = true;
			int count = 0;
			for(SipCallSession callInfo : callsInfo) {
			
				// Any call with video, even an ended one, turns proximity off.
				if(callInfo.mediaHasVideo()) {
					return false;
				}
				
				if(!callInfo.isAfterEnded()) {
					int state = callInfo.getCallState();
					// Every live call must be in state 5, 4 or 1, or in state 3 when outgoing.
					// Example: a single live incoming call in state 3 gives false.
					validState &= (state == 5)
					|| ( state == 4)
					|| ( state == 1)
					|| ( state == 3  && !callInfo.isIncoming());
					
					count ++;
				}
			}
			// With no live call, proximity stays off.
			if(count == 0) {
				validState = false;
			}
			return validState;
		}
		}
		return false;
	}

	@Override
	public void onProximityTrackingChanged(boolean acquired) {
		// Active only with auto-detect on and the service bound. Acquiring proximity turns the
		// speakerphone off and losing it turns it on. Each change is sent only when lastMediaState
		// is null or shows the opposite setting.
		if( useAutoDetectSpeaker  ) {
			if(service != null) {
				if(acquired) {
					if(lastMediaState == null || lastMediaState.isSpeakerphoneOn) {
						try {
							service.setSpeakerphoneOn(false);
						} catch (RemoteException e) {
							Log.e(THIS_FILE, "Can't run speaker change");
						}
					}
				}else if(lastMediaState == null || !lastMediaState.isSpeakerphoneOn){
					try {
						service.setSpeakerphoneOn(true);
					} catch (RemoteException e) {
						Log.e(THIS_FILE, "Can't run speaker change");
					}
				}
			}
		}

	}
	
	

/**
 * Resolves the string through PhoneLookup, takes the first match's contact id and decodes that
 * contact's photo stream. Returns null on a failed query, no match, no photo or any exception.
 */
public Bitmap getIMAGEPhoto(String contacts) {
		
		Uri uri = null;
		ContentResolver resolver;
		Cursor cursor;
		try{
		Uri my_uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contacts));
		resolver= getContentResolver();
		cursor = resolver.query(my_uri, new String[] { ContactsContract.PhoneLookup._ID },null, null, null);   
		}catch (Exception e) {
			return null;
		}
		try{
		if (!cursor.moveToFirst()) {
			return null;
		}
		// Only the first matching row is used when several contacts share the number.
		long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

		uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		System.out.println("photoUri"+uri);
		}catch (Exception e) {
		}finally {
			// The cursor is closed whether or not a match was read.
			if (cursor != null) {
				cursor.close();
			}
		}
		if (uri  == null)
		{
			return null;
		}
		try {
			
			// openContactPhotoInputStream returns null when the contact has no photo, which leads
			// to the final null return.
			InputStream in=ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
			 if(in!=null){
				 Bitmap bitmap = BitmapFactory.decodeStream(in);
				 in.close();
				 return bitmap;
			}
		}
		catch(Exception e){
			
		}
		
		return null;
	}

/**
 * Draws the whole source scaled into a width by width ARGB bitmap, clipped to a circle. The aspect
 * ratio is not kept: a 600 by 400 photo is squashed into 300 by 300.
 */
public static Bitmap getRoundedShape(Bitmap scaleBitmapImage, int width) {
    int targetWidth = width;
    int targetHeight = width;
    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,Bitmap.Config.ARGB_8888);
    try
    {
    Canvas canvas = new Canvas(targetBitmap);
    Path path = new Path();
    // For width 300 the centre is (149.5, 149.5) and the radius is 150.
    path.addCircle(((float) targetWidth - 1) / 2,((float) targetHeight - 1) / 2,
              (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);
    canvas.clipPath(path);
    canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(),scaleBitmapImage.getHeight()), 
            new Rect(0, 0, targetWidth,targetHeight), null);
    }
    catch (Exception e) {
	}
    // Drawing errors are swallowed, so the returned bitmap may be blank or only partly drawn.
    return targetBitmap;
}

}
