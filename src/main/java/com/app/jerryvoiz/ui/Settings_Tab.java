/*
 * Runs the login screen where a brandpin, username, password and phone number are entered, looked
 * up against a provisioning server, and saved as SIP account 1. On submit the entries are checked,
 * then getAccount_details calls DataParsing.setOpxmlUDP in the background and its onPostExecute
 * acts on the static status code; status 3 starts get_Second_url, which retries against the stored
 * and alternate links. onResume must run before a lookup: it copies the stored link, method name
 * and keys from several SharedPreferences files into Splash statics and sets the sp and
 * sp_webmethod fields, which the tasks use to save new links. On success setProfileAccount fills
 * the profile, the result is inserted or updated through the content resolver, and close() returns
 * to HomeSIP.
 */
package com.app.jerryvoiz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.R;
import com.app.jerryvoiz.api.ISipService;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.utils.Log;
import com.app.jerryvoiz.utils.PreferencesProviderWrapper;

import java.io.FileInputStream;

public class Settings_Tab extends Activity {

	private EditText mETbrandpin;
	private CheckBox mshowPassword;

	private PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * Both lookup tasks check this before they show alerts, retry, or leave the screen. It is set
	 * true in onCreate and onResume.
	 */
	private static boolean is_screen_active = false;
	/**
	 * Holds the result code of the latest lookup. Either task writes it in doInBackground and
	 * reads it in onPostExecute, so it carries the outcome from the background thread to the UI
	 * thread. Disabling submit while a lookup runs keeps two lookups from overwriting it.
	 */
	private static int status = 0;
	private EditText mEtUsername, mETphone, mEtPassword;

	private InputMethodManager mInputMethodManager;
	String tabnum;
	/**
	 * Filled by buildAccount. The tasks and setProfileAccount read these copies, not the live
	 * fields.
	 */
	private String branpin, username, password, callId;

	/**
	 * Profile with database id 1. An id of -1 is treated as not yet stored, and that decides
	 * between insert and update after a successful lookup.
	 */
	private SipProfile account;
	private boolean isChecked = false;
	/**
	 * The activity itself, used as the context for alert dialogs built inside the tasks.
	 */
	private Activity showAlert;
	/**
	 * All of these are assigned in onResume. The lookup tasks edit sp and sp_webmethod directly,
	 * so a lookup must not start before onResume has run.
	 */
	private SharedPreferences sp , sp_webmethod, sp_brandkey, sp_countrykey,
	        sp_carrierkey, sp_imeikey, sp_versionkey;
	private TextView tv_version;

	Button submit, cancel;

	public static ISipService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab);
		is_screen_active = true;
		showAlert = this;
		this.prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());

		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Keeps the soft keyboard closed when the form opens, even though it contains edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mETbrandpin = findViewById(R.id.brandpin);
		mEtUsername = findViewById(R.id.screen_identity_editText_impi);
		mETphone = findViewById(R.id.screen_identity_editText_phone);
		mEtPassword = findViewById(R.id.screen_identity_editText_password);
		mshowPassword = findViewById(R.id.screen_identity_checkBox_showPassword);
		tv_version  = findViewById(R.id.version);
		submit = findViewById(R.id.screen_identity_btnsubmit);
		cancel = findViewById(R.id.screen_identity_btncancel);
		cancel.setVisibility(View.INVISIBLE);
		// Loaded here so onResume can choose between prefilling the stored values and showing
		// hints.
		account = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_FULL_PROJECTION);

		// If the package info cannot be read, the exception is swallowed and the version label
		// keeps its layout text.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv_version.setText("Version:" + pinfo.versionName);
		} catch (Exception e) {
		}

		mshowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mshowPassword.setButtonDrawable(R.drawable.show_pressed);
					mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

				} else {
					mshowPassword.setButtonDrawable(R.drawable.show_normal);
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// These are static flags on other screens, set on every submit press before the
				// in-call check.
				HomeSIP.calloghit = true;
				Login.reg_bal = true;
				// A non-zero value in this file means a call is still in progress
				int val = 0;
				// read() returns the first byte of the file, or -1 if the file is empty. A missing
				// file throws, and val stays 0, so a missing file is treated the same as no call.
				try {
					FileInputStream fin = openFileInput("abc.txt");
					val = fin.read();

					fin.close();
				} catch (Exception e) {
				}
				// Any byte other than 0 blocks the lookup. For example, a first byte of 1 shows
				// the disconnect dialog.
				if (val == 0 || val == -1) {

					buildAccount();

				} else {
					invokeCloseDialog("Please disconnect the call first");
				}
				// Runs on both branches, so the keyboard closes whether or not the lookup starts.
				if (mInputMethodManager != null) {
					mInputMethodManager.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
				}

			}

			// Shows a custom dialog built from R.layout.dialog. The OK button's action depends on
			// the message text.
			private void invokeCloseDialog(final String msg) {

				final Dialog dialog = new Dialog(Settings_Tab.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.setContentView(R.layout.dialog);

				TextView tv_title = dialog.findViewById(R.id.tv_alert_title);

				Button yes = dialog.findViewById(R.id.btn_alert_ok);
				Button no = dialog.findViewById(R.id.btn_alert_cancel);

				tv_title.setText(msg);

				yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A message that starts with "Please" only closes the dialog. Any other
						// message sets has_been_quit and unregisters through exit_dialog.
						if (msg.startsWith("Please")) {
							dialog.dismiss();

						} else {
							prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
							exit_dialog();
						}
					}
				});
				no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}

		});
		// When a stored account exists, onResume replaces this value with the caller id taken from
		// acc_id.
		mETphone.setText(prefProviderWrapper.getPreferenceStringValue("phonevalue", ""));

	}

	/**
	 * Turns off registration for account 1 through the HomeSIP service when it is bound,
	 * broadcasts the outgoing-unregister action, then closes this screen.
	 */
	private void exit_dialog() {
		Log.d("HomeSIP", "True disconnection...");

		if (HomeSIP.service != null) {
			try {
				HomeSIP.service.setAccountRegistration(1, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Intent outgoingRegister = new Intent("com.app.jerryvoiz.service.ACTION_OUTGOING_UNREGISTER");
		// The broadcast names HomeSIP as the outgoing activity, so the receiver can tell which
		// screen asked for the unregister.
		outgoingRegister.putExtra("outgoing_activity", new ComponentName(Settings_Tab.this, HomeSIP.class));
		sendBroadcast(outgoingRegister);

		finish();
	}

	@Override
	protected void onResume() {
		is_screen_active = true;
		if (mInputMethodManager != null) {
			mInputMethodManager.hideSoftInputFromWindow(mEtUsername.getWindowToken(), 0);
		}
		submit.setEnabled(true);
		mshowPassword.setButtonDrawable(R.drawable.show_normal);
		isChecked = false;
		mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Keeps the previous tab number before this screen records itself as tab "3".
		tabnum = prefProviderWrapper.getPreferenceStringValue("tab_num", "0");

		prefProviderWrapper.setPreferenceStringValue("tab_num", "3");
		// Update descriptions
		if (account.id != -1L) {
			updateDataBaseDescriptions();
		} else {
			updateDescriptions();
		}

		// These are fetched on every resume, so the tasks always edit the current preference
		// files.
		sp = getApplicationContext().getSharedPreferences("opxmllink", MODE_PRIVATE);
		sp_webmethod = getApplicationContext().getSharedPreferences("method_name", MODE_PRIVATE);
		
		sp_brandkey = getApplicationContext().getSharedPreferences("key", MODE_PRIVATE);
		sp_countrykey = getApplicationContext().getSharedPreferences("counrtkey", MODE_PRIVATE);
		sp_carrierkey = getApplicationContext().getSharedPreferences("ispkey", MODE_PRIVATE);
		sp_imeikey = getApplicationContext().getSharedPreferences("imeikey", MODE_PRIVATE);
		sp_versionkey = getApplicationContext().getSharedPreferences("versionkey", MODE_PRIVATE);

		// Missing keys become empty strings. With an empty link, the first lookup uses whatever
		// DataParsing.setOpxmlUDP does with an empty URL.
		Splash.userSettings_httpLink = sp.getString("opxmllink", "");
		Splash.METHOD_NAME = sp_webmethod.getString("method_name", "");
		// SOAP_ACTION is kept equal to the method name.
		Splash.SOAP_ACTION = Splash.METHOD_NAME;
		
		Splash.brand_key = sp_brandkey.getString("webkey", "").trim();
		Splash.country_key = sp_countrykey.getString("save_country_key", "").trim();
		Splash.isp_key = sp_carrierkey.getString("save_carrier_key", "").trim();
		Splash.imei_key = sp_imeikey.getString("save_imei_key", "").trim();
		Splash.versionNum_key = sp_versionkey.getString("save_version_key", "").trim();

		super.onResume();
		
	}

	@Override
	public void onBackPressed() {
		// Passes Back to the hosting parent activity. This requires the screen to run inside a
		// parent, because getParent() is null otherwise.
		super.getParent().onBackPressed();
	}

	/**
	 * Validates the entered credentials and starts the account lookup.
	 */
	protected void buildAccount() {
		// Read only to look up the optional caller_id override for callId.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		branpin = this.mETbrandpin.getText().toString().trim();
		username = this.mEtUsername.getText().toString().trim();
		password = this.mEtPassword.getText().toString().trim();

		callId = this.mETphone.getText().toString().trim();

		// The phone field value read above goes into acc_id unless a "caller_id" preference is
		// stored.
		this.callId = prefs.getString("caller_id", callId);
		// Brandpin and username must be non-empty after trimming. The password is already trimmed,
		// so a password of only spaces also counts as empty.
		if (branpin.trim().length() != 0 && username.trim().length() != 0 && password.length() != 0) {
			// Only spaces inside the value can remain after trimming. For example, "ab c" shows
			// "Please enter the valid credentials", while " abc " passes as "abc".
			if(!branpin.contains(" ") && !username.contains(" ")){
				new getAccount_details().execute();
			} else {	
				new AlertDialog.Builder(this).setTitle("ALERT").setMessage("Please enter the valid credentials").show();
			}
		} else {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage(" Please enter the credentials ").show();

		}
	}

	/**
	 * The first lookup attempt. Its onPostExecute either saves the account, reports an error, or
	 * hands off to get_Second_url.
	 */
	private class getAccount_details extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null on devices without that network type. When neither
			// mobile nor wifi is up, only a toast is shown and the lookup is cancelled.
			boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean iswifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			if (!is3g && !iswifi) {
				Toast.makeText(Settings_Tab.this, "Please make sure your Network Connection is ON", Toast.LENGTH_LONG).show();
				// Cancelling here means doInBackground and onPostExecute never run. The progress
				// dialog is never created, and submit stays enabled.
				cancel(true);
			} else {
				// Disabled so a second tap cannot start another lookup while this one uses the
				// shared status.
				submit.setEnabled(false);
				DataParsing.balance = "";
				// The profile is reloaded so the insert-or-update choice uses the current database
				// row.
				account = SipProfile.getProfileFromDbId(Settings_Tab.this, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
				progressDialog = ProgressDialog.show(Settings_Tab.this, null, "Registering ...", false);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				Splash.status_opxml = 11;
				// The lookup result drives everything after this point: 5 means success, 3 makes
				// onPostExecute retry through get_Second_url, 0 and 2 show a brandpin message, 111
				// only ends the attempt, and any other value shows "Server Error". Any exception thrown
				// here forces status to 3, so a failed first lookup always falls through to the
				// second-URL retry.
				status = DataParsing.setOpxmlUDP(Splash.userSettings_httpLink, Splash.METHOD_NAME, branpin);
				if (status == 5) {
					// Runs only when the current link equals fip2. In that case the link and
					// method name returned by the lookup become the stored values for later
					// lookups.
					if (DataParsing.fip2.equals(Splash.userSettings_httpLink)) {
						try {

							// For Second Url
							SharedPreferences.Editor save_link = sp.edit();
							save_link.putString("opxmllink", DataParsing.fip);
							save_link.commit();
							SharedPreferences.Editor save_method = sp_webmethod.edit();
							save_method.putString("method_name", DataParsing.fports);
							// The iv and aes_enckey values are written only when they are
							// non-blank, so blank values do not overwrite stored ones.
							if (DataParsing.iv.trim().length() > 0) {
								save_method.putString("iv", DataParsing.iv);
							}
							if (DataParsing.aes_enckey.trim().length() > 0) {
								save_method.putString("aes_enckey", DataParsing.aes_enckey);
							}
							save_method.commit();
							Splash.userSettings_httpLink = DataParsing.fip;
							Splash.METHOD_NAME = DataParsing.fports;
							// For Second Url

						} catch (Exception e) {
							System.out.println("Responsedata Second:> JSON Parsing Error :: " + e.getLocalizedMessage());
						}
					}
				}
			} catch (Exception e) {

				System.out.println("Exception in Reading the Opxml UserInfo");
				status = 3;
				System.out.println("Exception in Readind status :: " + status);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// setProfileAccount must run before getDbContentValues, because it fills the fields
			// that are saved.
			if (status == 5) {
				setProfileAccount();
				if (account.id == -1L) {
					Settings_Tab.this.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
				} else {
					Settings_Tab.this.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
					        account.getDbContentValues(), null, null);
				}
				try {
					// close() navigates only while the screen is active. The dialog is dismissed
					// on both paths, inside a try in case its window is gone.
					if (is_screen_active) {
						close();
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					System.out.println("Error displaying progress first");
				}
			} else if (status == 111) {
				// Status 111 re-enables submit and closes the dialog with no message, and this
				// happens whether or not the screen is active.
				submit.setEnabled(true);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					System.out.println("Error displaying progress 111");
				}
			} else if (is_screen_active) {
				// The first dialog is dismissed before the retry, because get_Second_url shows its
				// own progress dialog.
				if (status == 3) {
					try {
						progressDialog.dismiss();
						new get_Second_url().execute();
					} catch (Exception e) {
						System.out.println("Error displaying progress 3");
					}

				} else {
					// Values other than 0 and 2 keep "Server Error". For example, status 4 shows
					// "Server Error".
					String msg = "Server Error";
					if (status == 0) {
						msg = "Wrong Brandpin";
					}
					if (status == 2) {
						msg = "Inactive BrandPin";
					}
					submit.setEnabled(true);

					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
					} catch (Exception e) {
						Log.e("UserInfoActivity", "Error in alert first");
					}

					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						System.out.println("Error displaying progress wrong");
					}
				}
			}
		}
	}

	/**
	 * Fills the SIP profile and preferences from the provisioning data.
	 */
	protected void setProfileAccount() {

		// A fresh wrapper is created here, so the values are written through the application
		// context.
		prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());

		prefProviderWrapper.setPreferenceStringValue("ptime", DataParsing.size.trim());
		prefProviderWrapper.setPreferenceStringValue("vpn", DataParsing.vpn.trim());
		prefProviderWrapper.setPreferenceStringValue("newkey", DataParsing.newkey.trim());
		prefProviderWrapper.setPreferenceStringValue("en_pref", DataParsing.en_pref);
		prefProviderWrapper.setPreferenceStringValue("pref", DataParsing.prefix.trim());
		prefProviderWrapper.setPreferenceStringValue("oldkey", DataParsing.oldkey.trim());
		prefProviderWrapper.setPreferenceStringValue("phonevalue", mETphone.getText().toString());

		// An empty or null sprt stores the fixed default "2635" instead.
		if (DataParsing.sprt == null || DataParsing.sprt.length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("sprt", "2635");
		} else {
			prefProviderWrapper.setPreferenceStringValue("sprt", DataParsing.sprt.trim());
		}

		// Blank rtrp gives an RTP port of 4000. A non-numeric value makes parseInt throw
		// NumberFormatException, and nothing here catches it; the same applies to rereg and keep
		// below.
		if (DataParsing.rtrp.trim() == null || DataParsing.rtrp.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rtrp", "4000");
			account.rtp_port = 4000;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rtrp", DataParsing.rtrp.trim());
			account.rtp_port = Integer.parseInt(DataParsing.rtrp.trim());
		}

		account.display_name = branpin;

		account.username = username;

		account.data = password;

		// Blank rereg gives a registration timeout of 1800, stored both in preferences and on the
		// profile.
		if (DataParsing.rereg.trim() == null || DataParsing.rereg.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rereg", "1800");
			account.reg_timeout = 1800;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rereg", DataParsing.rereg.trim());
			account.reg_timeout = Integer.parseInt(DataParsing.rereg.trim());
		}

		// Blank keep gives a keep-alive interval of 5. Unlike the other values, this one is not
		// stored in preferences.
		if (DataParsing.keep.trim() == null || DataParsing.keep.trim().length() == 0) {
			account.ka_interval = 5;
		} else {
			account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
		}

		account.reg_uri = "sip:" + DataParsing.registrarIp.trim();
		String serv[] = account.reg_uri.split(":");
		account.acc_id = callId + "<sip:" + Uri.encode(username) + "@" + serv[1].trim() + ">";
		account.realm = "*";
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 0;
		// A proxy is set only when vpn equals "on", ignoring case. Any other value clears the
		// proxy list.
		if (DataParsing.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] { "sip:" + DataParsing.ip.trim() };
		} else {
			account.proxies = null;

		}

		// For a profile that is already stored, the bound service unregisters account 1 and stops
		// SIP before the caller writes the new values.
		if (account.id != -1L && HomeSIP.service != null) {

			try {
				HomeSIP.service.setAccountRegistration(1, 0);
			} catch (RemoteException e) {

				e.printStackTrace();
			}

			try {
				HomeSIP.service.sipStop();
			} catch (RemoteException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Records tab "1" and brings HomeSIP to the front. FLAG_ACTIVITY_CLEAR_TOP removes activities
	 * above an existing HomeSIP instance.
	 */
	private void close() {

		prefProviderWrapper.setPreferenceStringValue("set_tab", "1");
		try {
			// Hiding the dialer balance view is wrapped in a try, because the static view may not
			// exist yet.
			Dialerpage.bal.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}

		Intent mainActivity = new Intent(this, HomeSIP.class);
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivity);
	}

	/**
	 * Puts the stored profile values back into the form. The phone field is first set from
	 * preferences, then replaced by the caller id when there is one.
	 */
	private void updateDataBaseDescriptions() {

		mETbrandpin.setText(account.display_name);
		mEtUsername.setText(account.username);
		mEtPassword.setText(account.data);

		mETphone.setText(prefProviderWrapper.getPreferenceStringValue("phonevalue"));

		String callid = account.acc_id.substring(0, account.acc_id.indexOf("<"));
		if (callid != null && callid.length() > 0) {

			mETphone.setText(callid);

		} else {
			mETphone.setHint("Phone Number");
		}

	}

	/**
	 * Used when no account is stored. Only hints are set, so the fields stay empty.
	 */
	private void updateDescriptions() {
		mETbrandpin.setHint("BrandPin");
		mEtUsername.setHint("Username");
		mEtPassword.setHint("Password");
		mETphone.setHint("Phone Number");

	}

	/**
	 * The retry lookup, started only when the first lookup returns status 3. It tries the stored
	 * fip link, then falls back to fip2.
	 */
	private class get_Second_url extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		String responsedata = null;
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(Settings_Tab.this, null, "Registering ........", false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// For Opxml First Url
				try {
					// When the first lookup left fip empty, all four values are taken from the
					// alternate set.
					if (DataParsing.fip.length() == 0) {
						DataParsing.fip = DataParsing.fip2;
						DataParsing.fports = DataParsing.fports2;
						DataParsing.iv = DataParsing.f_IV2;
						DataParsing.aes_enckey = DataParsing.f_encryptionKey2;
					}
					// Unlike the first task, iv and aes_enckey are written here even when they are
					// blank.
					SharedPreferences.Editor save_link = sp.edit();
					save_link.putString("opxmllink", DataParsing.fip);
					save_link.commit();
					SharedPreferences.Editor save_method = sp_webmethod.edit();
					save_method.putString("method_name", DataParsing.fports);
					save_method.putString("iv", DataParsing.iv);
					save_method.putString("aes_enckey", DataParsing.aes_enckey);
					save_method.commit();
					Splash.userSettings_httpLink = DataParsing.fip;
					Splash.METHOD_NAME = DataParsing.fports;

				} catch (Exception e) {
					System.out.println("Responsedata Second:> JSON Parsing Error :: " + e.getLocalizedMessage());
				}
				// For Opxml First Url

				// check for Opxml First Url
				try {
					// If this returns 5, the returned link is saved. Any other code switches to
					// the alternate link and runs the lookup once more.
					status = DataParsing.setOpxmlUDP(Splash.userSettings_httpLink, Splash.METHOD_NAME, branpin);
					if (status == 5) {
						try {

							// For Second Url
							SharedPreferences.Editor save_link = sp.edit();
							save_link.putString("opxmllink", DataParsing.fip);
							save_link.commit();
							SharedPreferences.Editor save_method = sp_webmethod.edit();
							save_method.putString("method_name", DataParsing.fports);
							if (DataParsing.iv.trim().length() > 0) {
								save_method.putString("iv", DataParsing.iv);
							}
							if (DataParsing.aes_enckey.trim().length() > 0) {
								save_method.putString("aes_enckey", DataParsing.aes_enckey);
							}
							save_method.commit();
							Splash.userSettings_httpLink = DataParsing.fip;
							Splash.METHOD_NAME = DataParsing.fports;
							// For Second Url

						} catch (Exception e) {
							System.out.println("Responsedata Second:> JSON Parsing Error :: " + e.getLocalizedMessage());
						}
					} else {

						try {

							// The alternate link, method name, iv and key are stored before the
							// second call, so they stay in place even if that call fails.
							SharedPreferences.Editor save_link = sp.edit();
							save_link.putString("opxmllink", DataParsing.fip2);
							save_link.commit();
							SharedPreferences.Editor save_method = sp_webmethod.edit();
							save_method.putString("method_name", DataParsing.fports2);
							save_method.putString("iv", DataParsing.f_IV2);
							save_method.putString("aes_enckey", DataParsing.f_encryptionKey2);
							save_method.commit();
							Splash.userSettings_httpLink = DataParsing.fip2;
							Splash.METHOD_NAME = DataParsing.fports2;

							// check for Opxml Sec Url
							status = DataParsing.setOpxmlUDP(Splash.userSettings_httpLink, Splash.METHOD_NAME, branpin);
							// After a success on the alternate link, only the link and method name
							// are saved again, not iv or aes_enckey.
							if (status == 5) {
								try {
									SharedPreferences.Editor save_link2 = sp.edit();
									save_link2.putString("opxmllink", DataParsing.fip);
									save_link2.commit();
									SharedPreferences.Editor save_method2 = sp_webmethod.edit();
									save_method2.putString("method_name", DataParsing.fports);
									save_method2.commit();
									Splash.userSettings_httpLink = DataParsing.fip;
									Splash.METHOD_NAME = DataParsing.fports;
								} catch (Exception e) {
									System.out.println("Responsedata Second:> JSON Parsing Error :: " + e.getLocalizedMessage());
								}
							}
							// check for Opxml Sec Url
						} catch (Exception e) {
							// the second link did not answer either
							status = 3;
							System.out.println("Responsedata Second:> JSON Parsing Error :: " + e.getLocalizedMessage());
						}

					}
				} catch (Exception et) {
					// A failure around the first retry call also becomes status 3, which shows
					// "Server Error 3" below.
					status = 3;
					System.out.println("resultRequest :: Opxml sec link :: " + et.getLocalizedMessage());
				}
				// check for Opxml First Url

			} catch (Exception e) {
				// Status 33 is used only for a failure outside the inner handlers, and it shows
				// "Server Error 2".
				status = 33;
				System.out.println("resultRequest :: get sec link :: " + e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is closed before the active check, so it goes away even when the screen
			// is not active.
			progressDialog.cancel();
			// When the screen is not active, the result is dropped and the activity finishes,
			// without saving the profile.
			if (is_screen_active) {
				if (status == 5) {
					setProfileAccount();
					if (account.id == -1L) {
						Settings_Tab.this.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
					} else {
						Settings_Tab.this.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
						        account.getDbContentValues(), null, null);
					}
					close();
				} else if (status == 3) {
					// Each error path re-enables submit so the user can try again.
					String msg = "Server Error 3";
					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
					} catch (Exception e) {
						Log.e("Settings_Tab", "Error in alert server2");
					}

				} else if (status == 33) {
					String msg = "Server Error 2";
					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
					} catch (Exception e) {
						Log.e("UserInfoActivity", "Error in alert server2");
					}

				} else {
					// Any status other than 5, 3, 33 and 2 shows "Wrong Brandpin.", including 0
					// and 111.
					String msg = "Wrong Brandpin.";
					if (status == 2) {
						msg = "Inactive BrandPin.";
					}

					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
					} catch (Exception e) {
						Log.e("UserInfoActivity", "Error in alert second");
					}

				}
			} else {
				finish();
			}
		}

	}

}
