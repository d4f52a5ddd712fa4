/*
 * Shows a login form for brand pin, username, password and phone, and registers a SIP account from
 * what the server returns. On start it fills the form from the stored profile with database id 1,
 * or shows hints when there is none. It also copies the saved server link, method name and keys
 * from shared preferences into static fields on Splash. Submit validates the input and runs
 * getAccount_details, which asks the server through DataParsing.setOpxmlUDP; if that throws,
 * get_Second_url retries with the alternate link set. Status 5 leads to setProfileAccount, an
 * insert or update of the account row, and a return to HomeSIP. The static status and
 * is_screen_active values are shared between the activity and both tasks.
 */
package com.app.jerryvoiz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.R;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.utils.PreferencesProviderWrapper;

/**
 * This is the activity for the account settings
 * 
 */
public class Login extends Activity  {

	Button submit, cancel;
	TextView registration;
	LinearLayout chekkkbox_layout;
	/**
	 * The brand pin becomes the account display_name, the username the SIP username and the
	 * password the account data field.
	 */
	private EditText mEtUsername, mEtPassword, mETphone,mEtbrandpin;
	private CheckBox mshowPassword;
	/**
	 * Profile with database id 1. An id of -1 means no row is stored, and that decides between
	 * insert and update after a successful login.
	 */
	private SipProfile account = null;
	private InputMethodManager mInputMethodManager;
	private boolean isChecked = false;
	private String username, password, callId,branpin ;
	private PreferencesProviderWrapper prefProviderWrapper;
	public static boolean reg_bal = false;
	/**
	 * Seven separate preference files; only sp (server link) and sp_webmethod (method name, iv,
	 * aes_enckey) are written back by the tasks.
	 */
	private SharedPreferences sp,sp_webmethod,sp_brandkey,sp_countrykey,sp_carrierkey,sp_imeikey,sp_versionkey;
	/**
	 * Static flag, true from onCreate and onResume and false after cancel or back. The tasks check
	 * it to choose between navigating or alerting and doing nothing or finishing.
	 */
	private static boolean is_screen_active = false;
	/**
	 * Static result code written on the background thread and read in onPostExecute. Status 5 is
	 * success, 3 triggers the second-link attempt, and 0 or 2 pick specific alert texts.
	 */
	private static int status = 0;
	/**
	 * The activity itself, kept so the tasks can use it as the context for alert dialogs.
	 */
	private Activity showAlert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());		
	    mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		/* To stop auto raising keypad */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.showAlert = this;
        
        TextView tv = findViewById(R.id.version);
        // If the package info lookup throws, the version view keeps its layout text.
        try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tv.setText("Version:"+pinfo.versionName);
			tv.setTextColor(Color.WHITE);
        } catch (Exception e1) {
		}
  		    
  		is_screen_active = true;
  		mEtbrandpin = findViewById(R.id.brandpin);
  		mEtUsername = findViewById(R.id.screen_identity_editText_impi);
  		mEtPassword = findViewById(R.id.screen_identity_editText_password);
  		mshowPassword = findViewById(R.id.screen_identity_checkBox_showPassword);
  		mETphone = findViewById(R.id.screen_identity_editText_phone);
  		submit = findViewById(R.id.screen_identity_btnsubmit);
  		cancel = findViewById(R.id.screen_identity_btncancel);
  		chekkkbox_layout=findViewById(R.id.chekkkbox_layout);
  				
   		account = SipProfile.getProfileFromDbId(this, 1L,
   				DBProvider.ACCOUNT_FULL_PROJECTION);

   		// A stored profile fills the fields from the database; otherwise only hints and the saved
   		// phone are shown.
   		if (account.id != -1L) {
   			updateDataBaseDescriptions();
   		} else {
   			updateDescriptions();
   		}
   		
		sp = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);       
		sp_webmethod=getApplicationContext().getSharedPreferences("method_name",Context.MODE_PRIVATE);
		sp_brandkey=getApplicationContext().getSharedPreferences("key",Context.MODE_PRIVATE);	
		sp_countrykey=getApplicationContext().getSharedPreferences("counrtkey",Context.MODE_PRIVATE);	
		sp_carrierkey=getApplicationContext().getSharedPreferences("ispkey",Context.MODE_PRIVATE);
		sp_imeikey=getApplicationContext().getSharedPreferences("imeikey",Context.MODE_PRIVATE);
		sp_versionkey=getApplicationContext().getSharedPreferences("versionkey",Context.MODE_PRIVATE);		
		
		// Each value defaults to an empty string when it was never saved, so the first request
		// then goes to an empty link.
		Splash.userSettings_httpLink=sp.getString("opxmllink", "");
		Splash.METHOD_NAME=sp_webmethod.getString("method_name","");		
		// The SOAP action is always set to the same string as the method name.
		Splash.SOAP_ACTION= Splash.METHOD_NAME;
		Splash.brand_key=sp_brandkey.getString("webkey","").trim();
		Splash.country_key=sp_countrykey.getString("save_country_key","").trim();
		Splash.isp_key=sp_carrierkey.getString("save_carrier_key","").trim();
		Splash.imei_key=sp_imeikey.getString("save_imei_key","").trim();
		Splash.versionNum_key=sp_versionkey.getString("save_version_key","").trim();
						
		mshowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					mshowPassword.setButtonDrawable(R.drawable.show_pressed);
					// no text class, so the text is not masked
					mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				else {
					mshowPassword.setButtonDrawable(R.drawable.show_normal);
					mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} 
			}
		});
		
		// For Registering with Server
		
		submit.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// Static flag raised on every submit press, before validation runs.
		    	reg_bal = true;
		    	if (mInputMethodManager != null) {
		    		// Hides the keyboard so the alert or progress dialog that follows is not
		    		// covered by it.
		    		mInputMethodManager.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
		    	}
		    	buildAccount();
		    }
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	is_screen_active = false;
		    	finish();
		    }
		});
		
		// Runs after updateDataBaseDescriptions, so the saved "phonevalue" overwrites the caller
		// id taken from acc_id. An empty default clears the field.
		mETphone.setText(prefProviderWrapper.getPreferenceStringValue("phonevalue",""));
	}

	/**
	 * Reads the entered credentials and starts the registration
	 * if they are valid.
	 */
	protected void buildAccount() {
		// The default preferences are read only for the "caller_id" override below.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		branpin=mEtbrandpin.getText().toString().trim();	
		username = mEtUsername.getText().toString().trim();
		password = mEtPassword.getText().toString().trim();
		// The trimmed phone field, with inner spaces removed, is the caller id unless a
		// "caller_id" preference is saved.
		callId=mETphone.getText().toString().trim().replace(" ","");
		callId = prefs.getString("caller_id",callId);
		
		// Blank fields get the first alert. The password may contain spaces, but a brand pin such
		// as "12 34" or a username with a space gets the second alert.
		if(branpin.trim().length()==0 || username.trim().length()==0 || password.length()==0) {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage(" Please enter the credentials ").show();
		} else if(branpin.contains(" ") || username.contains(" ")) {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage("Please enter the valid credentials").show();
		} else {
			// The network request runs only after both checks pass.
			new getAccount_details().execute();
		}
	}

	@Override
	public void onBackPressed() {
		is_screen_active = false;
		finish();
	}

	@Override
	protected void onResume() {
		is_screen_active = true;
		super.onResume();
	}

	/**
	 * Copies the values DataParsing parsed from the last successful response into preferences and
	 * the account object. It therefore has to run only after status 5, and both onPostExecute
	 * methods call it before saving the row.
	 */
	protected void setProfileAccount() {
		prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());
		prefProviderWrapper.setPreferenceStringValue("ptime", DataParsing.size.trim());
		prefProviderWrapper.setPreferenceStringValue("vpn", DataParsing.vpn.trim());
		prefProviderWrapper.setPreferenceStringValue("newkey", DataParsing.newkey.trim());
		prefProviderWrapper.setPreferenceStringValue("en_pref", DataParsing.en_pref);
		prefProviderWrapper.setPreferenceStringValue("pref", DataParsing.prefix.trim());
		prefProviderWrapper.setPreferenceStringValue("oldkey", DataParsing.oldkey.trim());
		prefProviderWrapper.setPreferenceStringValue("phonevalue", mETphone.getText().toString());
		
		if(DataParsing.sprt == null || DataParsing.sprt.length() == 0) {
			// With no "sprt" value from the server, the string "2635" is stored instead.
			prefProviderWrapper.setPreferenceStringValue("sprt", "2635");
		} else {
			prefProviderWrapper.setPreferenceStringValue("sprt", DataParsing.sprt.trim());
		}
		
		// A blank value falls back to RTP port 4000. Otherwise Integer.parseInt is used, which
		// throws NumberFormatException for non-numeric text.
		if(DataParsing.rtrp.trim() == null || DataParsing.rtrp.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rtrp", "4000");
			account.rtp_port = 4000;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rtrp", DataParsing.rtrp.trim());
			account.rtp_port = Integer.parseInt(DataParsing.rtrp.trim());
		}
		
		account.display_name = branpin;
		account.username = username;
		account.data = password;
		
		// A blank re-registration value falls back to a 1800 timeout, stored both as a preference
		// and in reg_timeout.
		if(DataParsing.rereg.trim() == null || DataParsing.rereg.trim().length() == 0) {
			prefProviderWrapper.setPreferenceStringValue("rereg", "1800");
			account.reg_timeout = 1800;
		} else {
			prefProviderWrapper.setPreferenceStringValue("rereg", DataParsing.rereg.trim());
			account.reg_timeout = Integer.parseInt(DataParsing.rereg.trim());
		}
		
		// The keep-alive interval defaults to 5 and is not written to preferences.
		if(DataParsing.keep.trim() == null || DataParsing.keep.trim().length() == 0) {
			account.ka_interval = 5;
		} else {
			account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
		}

		account.reg_uri = "sip:" + DataParsing.registrarIp.trim();
		
		String[] serverParts = account.reg_uri.split(":");
		// account id: callerId<sip:user@server>
		account.acc_id = callId + "<sip:" + Uri.encode(username) + "@" +
				(serverParts[1].trim()) + ">";

		// fixed settings

		account.realm = "*";
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 0;

		// Only when the server's vpn value is "on" (in any case) is the server-supplied ip used as
		// the single outbound proxy.
		if(DataParsing.vpn.trim().equalsIgnoreCase("on")) {
			account.proxies = new String[] {"sip:" + DataParsing.ip.trim()};
		} else {
			account.proxies = null;
		}

		// For an already stored account, the running service is sent setAccountRegistration(1, 0)
		// and sipStop before the new values are saved. Each call has its own catch, so a
		// RemoteException in the first still lets the second run.
		if (account.id != -1L) {
			if (HomeSIP.service != null) {
				// Ok to restart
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

	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeSIP to the front and closes activities above
	 * it; this screen then finishes.
	 */
	private void close() {
		// Go back to the home screen
		Intent i = new Intent(this, HomeSIP.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	private void updateDataBaseDescriptions() {
		mEtbrandpin.setText(account.display_name);
		mEtUsername.setText(account.username);
		mEtPassword.setText(account.data);
		mETphone.setText(prefProviderWrapper.getPreferenceStringValue("phonevalue"));
		// The caller id is the part of acc_id before "<", so "5551234<sip:alice@host>" gives
		// "5551234". An acc_id without "<" makes indexOf return -1, and substring then throws.
		String callid=account.acc_id.substring(0, account.acc_id.indexOf("<"));
		
		if (callid != null && callid.length() > 0 ) {
				mETphone.setText(callid);
		} else {
				mETphone.setHint("Enter Phone No");
		}
	}

	private void updateDescriptions() {
		mEtbrandpin.setHint("BrandPin*");
		mEtUsername.setHint("Username*");
		mEtPassword.setHint("Password*");
		mETphone.setHint("Phone Number");
		
		// Fills the phone field from the saved "phonevalue" using the wrapper's one-argument
		// getter.
		mETphone.setText(prefProviderWrapper.getPreferenceStringValue("phonevalue"));
	}
	
	//getting sip link once connected to register the account
		private class getAccount_details extends AsyncTask<Void, Void, Void> {

			private ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request and decides whether the request happens
				// at all.
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				// A device without one of the radios has no info for that type.
				boolean data_connected =connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				boolean wifi_connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				// With neither mobile data nor Wi-Fi connected, only a toast is shown and the
				// attempt is cancelled before doInBackground runs.
				if(data_connected == false && wifi_connected == false) {
					Toast.makeText(Login.this, "Please make sure your Network Connection is ON", Toast.LENGTH_LONG).show();					
					// After cancel(true) here, doInBackground is skipped and onPostExecute is not
					// called, so submit stays enabled and no progress dialog exists.
					cancel(true);
				} else {
					// Submit stays disabled while a request is in flight; every failure branch
					// that alerts enables it again.
					submit.setEnabled(false);	
					DataParsing.balance="";
					// Reloads profile 1 so that account.id reflects the current database row
					// before the insert or update decision.
					account = SipProfile.getProfileFromDbId(Login.this, 1L,
							DBProvider.ACCOUNT_FULL_PROJECTION);
					progressDialog = ProgressDialog.show(Login.this, null, "Registering ...", false);		
				}
			}

			protected Void doInBackground(Void... arg0) {
				try {
					Splash.status_opxml=11;
					// Sends the brand pin to the stored link with the stored method name; the
					// returned code is kept in the shared static status.
					status=DataParsing.setOpxmlUDP(Splash.userSettings_httpLink,Splash.METHOD_NAME,branpin);
					if(status == 5) {
						// When the server's second link equals the link just used, its primary
						// link and method are saved as the new defaults. iv and aes_enckey are
						// only saved when non-blank, so earlier values survive blank ones.
						if(DataParsing.fip2.equals(Splash.userSettings_httpLink)) {
							try {							
								SharedPreferences.Editor save_link = sp.edit();
								save_link.putString("opxmllink", DataParsing.fip);
								save_link.commit();
								
								SharedPreferences.Editor save_method = sp_webmethod.edit();
								save_method.putString("method_name",DataParsing.fports);	
								if(DataParsing.iv.trim().length()>0)
								save_method.putString("iv",DataParsing.iv);
								if(DataParsing.aes_enckey.trim().length()>0)
								save_method.putString("aes_enckey", DataParsing.aes_enckey);
								save_method.commit();
								
								Splash.userSettings_httpLink=DataParsing.fip;					
								Splash.METHOD_NAME=DataParsing.fports;						
								
							} catch (Exception e) {
								System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
							}
						}						 
					}				
				} catch (Exception e) {
					
					System.out.println("Exception in Reading the Opxml UserInfo");
					// Any failure of the first request becomes status 3, which onPostExecute turns
					// into the second-link attempt.
					status =3;							
					System.out.println("Exception in Readind status :: "+status);
				}
				return null;
			}
					
			@Override
			protected void onPostExecute(Void result) {
				
				if(status == 5) {
					setProfileAccount();
					// Id -1 inserts a new account row; any other id updates the existing row at
					// ACCOUNT_ID_URI_BASE plus that id.
					if (account.id == -1L) {
						getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
					} else {
						getContentResolver().update(
								ContentUris.withAppendedId(
										SipProfile.ACCOUNT_ID_URI_BASE, account.id),
										account.getDbContentValues(), null, null);
					}
					
					try {
						// The dialog is dismissed in both cases, but only an active screen
						// navigates back to HomeSIP.
						if(is_screen_active) {
							close();
							progressDialog.dismiss();
						} else {
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						System.out.println("Error displaying progress first");
					}
					
				} else {
					// Status 111 re-enables submit and closes the dialog without showing any
					// alert.
					if(status == 111) {
						submit.setEnabled(true);
						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							System.out.println("Error displaying progress 111");
						}
					} else if(is_screen_active) {
						if(status == 3) {
							try {
								progressDialog.dismiss();
								// The first dialog is closed before get_Second_url opens its own.
								new get_Second_url().execute();
							} 
						    catch (Exception e) {
								System.out.println("Error displaying progress 3");
							}						
						} else {
							// Status 0 shows "Wrong Brandpin", 2 shows "Inactive BrandPin", and
							// any other code keeps "Server Error".
							String showAlertmsg = "Server Error";
							if(status == 0)
								showAlertmsg="Wrong Brandpin";				
							if(status == 2)
								showAlertmsg="Inactive BrandPin";	
												
							submit.setEnabled(true);
							try {
								new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(showAlertmsg).show();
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
		}

	//get the sip link of server
	private class get_Second_url extends AsyncTask<Void, Void, Void> {
		
		String responsedata = null;
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			// A second progress dialog, owned by this task and cancelled at the start of its
			// onPostExecute.
			progressDialog = ProgressDialog.show(Login.this, null,"Registering ........", false);						
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
		    try 
		    {		    	
		    	try
		    	{
		    		// If the first response gave no primary link, the whole second set (link,
		    		// method, iv and key) is used in its place.
		    		if(DataParsing.fip.length()==0)
		    		{
		    			DataParsing.fip=DataParsing.fip2;
		    			DataParsing.fports=DataParsing.fports2;
		    			DataParsing.iv=DataParsing.f_IV2;
		    			DataParsing.aes_enckey=DataParsing.f_encryptionKey2;
		    		}
		    		
		    		// The chosen link set is saved before the retry, so it remains stored even if
		    		// the retry fails.
		    		SharedPreferences.Editor save_link = sp.edit();
					save_link.putString("opxmllink", DataParsing.fip);
					save_link.commit();
					
					SharedPreferences.Editor save_method = sp_webmethod.edit();
					save_method.putString("method_name",DataParsing.fports);	
					save_method.putString("iv",DataParsing.iv);
					save_method.putString("aes_enckey", DataParsing.aes_enckey);
					save_method.commit();
					
					Splash.userSettings_httpLink=DataParsing.fip;					
					Splash.METHOD_NAME=DataParsing.fports;
		    	}
		    	catch (Exception e) {
		    		System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
		    	}
		    	
		    	try {
		    		// Retries with the link and method just assigned to the Splash fields.
		    		status=DataParsing.setOpxmlUDP(Splash.userSettings_httpLink,Splash.METHOD_NAME,branpin);					
		    		
		    		if(status == 5) {
		    			try {
		    				SharedPreferences.Editor save_link2 = sp.edit();
		    				save_link2.putString("opxmllink", DataParsing.fip);
		    				save_link2.commit();
		    				
		    				SharedPreferences.Editor save_method2 = sp_webmethod.edit();
		    				save_method2.putString("method_name",DataParsing.fports);		
		    				if(DataParsing.iv.trim().length()>0)
		    				save_method2.putString("iv",DataParsing.iv);
		    				if(DataParsing.aes_enckey.trim().length()>0)
		    				save_method2.putString("aes_enckey", DataParsing.aes_enckey);
		    				save_method2.commit();
		    				
		    				Splash.userSettings_httpLink=DataParsing.fip;					
		    				Splash.METHOD_NAME=DataParsing.fports;						
		    				
		    			} catch (Exception e) {
		    				System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
		    			}												
		    		} else {
		    			// fall back to the second link and try again
		    			try {
		    				SharedPreferences.Editor save_link2 = sp.edit();
		    				save_link2.putString("opxmllink", DataParsing.fip2);
		    				save_link2.commit();
		    				
		    				SharedPreferences.Editor save_method2 = sp_webmethod.edit();
		    				save_method2.putString("method_name",DataParsing.fports2);	
		    				save_method2.putString("iv",DataParsing.f_IV2);
		    				save_method2.putString("aes_enckey", DataParsing.f_encryptionKey2);
		    				save_method2.commit();
		    				
		    				Splash.userSettings_httpLink=DataParsing.fip2;					
		    				Splash.METHOD_NAME=DataParsing.fports2;	
		    				// Third request, this time with the second link set.
		    				status=DataParsing.setOpxmlUDP(Splash.userSettings_httpLink,Splash.METHOD_NAME,branpin);	
		    				
		    				// After success on the second link, the primary link and method from
		    				// the new response are saved. iv and key are left as written just
		    				// above.
		    				if(status == 5) {
		    					try {
		    						SharedPreferences.Editor save_link3 = sp.edit();
		    						save_link3.putString("opxmllink", DataParsing.fip);
		    						save_link3.commit();
		    						
		    						SharedPreferences.Editor save_method3 = sp_webmethod.edit();
		    						save_method3.putString("method_name",DataParsing.fports);		
		    						save_method3.commit();
		    						
		    						Splash.userSettings_httpLink=DataParsing.fip;					
		    						Splash.METHOD_NAME=DataParsing.fports;									
		    					} catch (Exception e) {
		    						System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
		    					}
		    				}	
		    			}
		    			catch (Exception e) {
		    				// the second link did not answer either
		    				status =3;
		    				System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
		    			}												
		    		}
		    	}
		    	catch (Exception e) {
		    		// A throw from the retry itself also ends as status 3, shown as "Server Error
		    		// 3".
		    		status =3;
				    System.out.println("resultRequest :: Opxml sec link :: "+e.getLocalizedMessage());				   
			    }
		    	
		    } 
		    catch (Exception e) {
		    	// Status 33 is set only if something escapes both inner handlers, and it is shown
		    	// as "Server Error 2".
		    	status =33;
			    System.out.println("resultRequest :: get sec link :: "+e.getLocalizedMessage());
		    }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);

			// The dialog is cancelled before branching, so it closes whatever the status.
			progressDialog.cancel();
			
			// When the screen is no longer active, the result is dropped and the activity
			// finishes.
			if(is_screen_active) {
				if(status== 5) {
					setProfileAccount();
					if (account.id == -1L) {
						getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
					} else {
						getContentResolver().update(
								ContentUris.withAppendedId(
										SipProfile.ACCOUNT_ID_URI_BASE, account.id),
										account.getDbContentValues(), null, null);
					}
					close();
				} else if(status== 3) {
					String showAlertmsg="Server Error 3";					
					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(showAlertmsg).show();
					} catch (Exception e) {
						Log.e("Settings_Tab", "Error in alert server2");
					}
				} else if(status== 33) {
					String showAlertmsg="Server Error 2";					
					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(showAlertmsg).show();
					} catch (Exception e) {
						Log.e("UserInfoActivity", "Error in alert server2");
					}
				}else {					
					String showAlertmsg="Wrong Brandpin.";					
					if(status== 2)
						showAlertmsg="Inactive BrandPin.";	
					
					submit.setEnabled(true);
					try {
						new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(showAlertmsg).show();					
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
