/*
 * Startup screen that checks connectivity, seeds and reloads the server link, method and key
 * strings in private preferences, and records country, carrier, IMEI and app version. It then
 * fetches server settings on a worker thread before opening either the home screen or the Login
 * screen. onCreate does the synchronous work in order and starts cThread, which calls saveAccount.
 * saveAccount tries the stored link, then the link DataParsing reports, then its backup set, and
 * keeps whichever answers; on success it calls save() to write the parsed values into preferences
 * and the account row. The outcome is shared through the static Splash.status, and
 * backbutton_status, set in onPause and cleared in onResume, stops the thread from navigating
 * while the screen is not showing, after which onResume finishes the navigation itself.
 */
package com.app.jerryvoiz.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.R;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBAdapter;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.utils.GetLocation;
import com.app.jerryvoiz.utils.Log;
import com.app.jerryvoiz.utils.PreferencesProviderWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Splash extends Activity {
	/**
	 * Profile for database id 1, loaded in onCreate and reloaded in saveAccount on the worker
	 * thread; an id of -1 makes the thread wait about 3 seconds and open Login without contacting
	 * the server.
	 */
	private SipProfile account = null;
	public static int status = 5;// status of opxml request, 5 on success
	public static int status_opxml = 11;
	public static String BAL_SOAP_ACTION = "Seagull";
	public static String BAL_METHOD_NAME = "Seagull";
	/**
	 * Replaced by METHOD_NAME in onCreate, so after startup it holds the same value as the stored
	 * method string.
	 */
	public static String SOAP_ACTION = "Mnjueriw"; 
	public static String NAMESPACE = "https://soap-ns.example";
	/**
	 * Default server link, written to the opxmllink preference only when no usable link is stored;
	 * afterwards onCreate reloads it from preferences and saveAccount overwrites it with whichever
	 * link answered.
	 */
	public static String userSettings_httpLink = "203.0.113.10";  //xml  file link
	/**
	 * Sent with the link on each settings request; seeded into the method_name preference on first
	 * run and replaced by the ports string from DataParsing after a successful fetch.
	 */
	public static String METHOD_NAME = "11001;11200"; //xml method and port address
	/**
	 * These key defaults are seeded into their preference files together with the link, then
	 * reread and trimmed in onCreate, with the static value as the fallback if a key is absent.
	 */
	public static String brand_key = "hdpawr";  //web show key to show url 
	public static String country_key = "cmrqrx";  // web country  key 
	public static String isp_key = "qzwudf";   // web isp/carrier key
	public static String imei_key = "ftbrjp";   //imei key 
	public static String versionNum_key = "njvpvq";  //version key   
	/**
	 * These four device values are filled in onCreate and getLocationname and kept as public
	 * statics, readable from other classes after this activity has finished.
	 */
	public static String country = "";  //device country name 
	public static String isp = "";	    //device isp name
	public static String imei = ""; //device imei number
	public static String versionNum = "";  //app version
	public static String osversionNum = "";  //os version
	private DBAdapter database;	
    private SharedPreferences sp,bridgeip,sp_brandkey,sp_webmethod,sp_countrykey,sp_carrierkey,sp_imeikey,sp_versionkey,sp_shortcut_app;  //stored preference for data variables
    private SharedPreferences sp_locationname,sp_ispname,sp_imeinum,sp_versionnum;                                               //stored preference for values 
    private PreferencesProviderWrapper prefProviderWrapper;
    private Activity showAlert;
	/**
	 * backbutton_status is written on the UI thread by onBackPressed, onPause and onResume and
	 * read by cThread before it navigates; alert_status picks between opening Login and showing
	 * the error dialog in the thread's finally block.
	 */
	private boolean  backbutton_status = false,alert_status = false;
	GetLocation gps;
	/**
	 * Kept so onResume can tell, through isAlive, that the startup fetch ended while the screen
	 * was paused.
	 */
	private Thread cThread;
	
	/**
	 * Version name shown on the splash, also published as a static; left null if the package
	 * lookup fails.
	 */
	public static String ver_num;
	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		status_opxml =22;
		showAlert = this;
		backbutton_status = false;
		
		TextView tv = findViewById(R.id.spversion);
		// A failed package lookup is swallowed, leaving the version label as the layout defines it
		// and ver_num unchanged.
		try
		{
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ver_num = pinfo.versionName;
			String versionName = "Version:"+pinfo.versionName;
		    tv.setText(versionName);
		    tv.setTextColor(Color.WHITE);
		}
		catch (Exception e) {
		}
	   
		
		//get os Version
		osversionNum = Build.VERSION.RELEASE;
	 		
		// Loaded before the network check so the thread and onResume can read account.id;
		// saveAccount reloads it later.
		account = SipProfile.getProfileFromDbId(this, 1,DBProvider.ACCOUNT_FULL_PROJECTION);
		prefProviderWrapper = new PreferencesProviderWrapper(getApplicationContext());
		// These two preferences are reset on every launch before the network check, so they are
		// written even when startup stops at the no-network dialog.
		prefProviderWrapper.setPreferenceBooleanValue("callLog_refresh", true);
		prefProviderWrapper.setPreferenceStringValue("totalCalls", "0");
		
		
		try{
			ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo gives null for a network type the device lacks, such as a mobile
			// radio. Startup stops behind the dialog, as it does when the query throws.
			is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

			// Returning here leaves cThread null, so onResume never navigates and only the
			// dialog's OK button, which finishes the activity, ends the screen.
			if(!is3g  && !isWifi ){
				showDialogError("Please make sure your Network Connection is ON ");
				return;
			}
		}catch(Exception e){
			showDialogError("Please make sure your Network Connection is ON ");
			return;
		}

		// Each value lives in its own private preferences file; the file and key names are read
		// back below and in saveAccount, so renaming either loses the stored value.
		sp = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
		sp_webmethod = getApplicationContext().getSharedPreferences("method_name", Context.MODE_PRIVATE);
		sp_brandkey = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		sp_countrykey = getApplicationContext().getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
		sp_carrierkey = getApplicationContext().getSharedPreferences("ispkey", Context.MODE_PRIVATE);
		sp_imeikey = getApplicationContext().getSharedPreferences("imeikey", Context.MODE_PRIVATE);
		sp_versionkey = getApplicationContext().getSharedPreferences("versionkey", Context.MODE_PRIVATE);
		
		//short cut application keys 
		sp_shortcut_app = getApplicationContext().getSharedPreferences("appshortcut", Context.MODE_PRIVATE);
		// Runs only on the first launch, since it records its own flag before sending the request.
		createshortcut();

		//location and other keys
		sp_locationname = getApplicationContext().getSharedPreferences("locationname", Context.MODE_PRIVATE);
		sp_ispname = getApplicationContext().getSharedPreferences("ispname", Context.MODE_PRIVATE);
		sp_imeinum = getApplicationContext().getSharedPreferences("imeinum",Context.MODE_PRIVATE);
		sp_versionnum = getApplicationContext().getSharedPreferences("versionnum",Context.MODE_PRIVATE);

		String opxmllink = sp.getString("opxmllink", "");  //link variable 
		// A missing link or the bare scheme counts as first run: all defaults are written
		// together, so the method and key files are seeded only when the link is.
		if((opxmllink.length() == 0) || opxmllink.equals("http://")){
			SharedPreferences.Editor save_link = sp.edit();
			save_link.putString("opxmllink", userSettings_httpLink);
			save_link.commit();
			
			SharedPreferences.Editor save_method = sp_webmethod.edit();
			save_method.putString("method_name", METHOD_NAME);
			save_method.commit();
			
		
			SharedPreferences.Editor save_key = sp_brandkey.edit();
			save_key.putString("webkey", brand_key);
			save_key.commit();


			SharedPreferences.Editor save_country_key = sp_countrykey.edit();
			save_country_key.putString("save_country_key", country_key);
			save_country_key.commit();

			SharedPreferences.Editor save_carrier_key = sp_carrierkey.edit();
			save_carrier_key.putString("save_carrier_key", isp_key);
			save_carrier_key.commit();

			SharedPreferences.Editor save_imei_key = sp_imeikey.edit();
			save_imei_key.putString("save_imei_key", imei_key);
			save_imei_key.commit();

			SharedPreferences.Editor save_version_key = sp_versionkey.edit();
			save_version_key.putString("save_version_key", versionNum_key);
			save_version_key.commit();
			
		}

		//user settings intial method and links
		userSettings_httpLink = sp.getString("opxmllink", "");

		METHOD_NAME =sp_webmethod.getString("method_name", "");
		SOAP_ACTION = METHOD_NAME;
		
		//getting keys 
		brand_key =sp_brandkey.getString("webkey", brand_key).trim();
		country_key =sp_countrykey.getString("save_country_key", country_key).trim();
		isp_key =sp_carrierkey.getString("save_carrier_key", isp_key).trim();
		imei_key =sp_imeikey.getString("save_imei_key",imei_key).trim();
		versionNum_key =sp_versionkey.getString("save_version_key",versionNum_key ).trim();

		try {
			FileOutputStream fos;
			// Each launch overwrites abc.txt with a single zero byte.
			fos = this.openFileOutput("abc.txt", Context.MODE_PRIVATE);
			fos.write(0x00);
			fos.close();
		} catch (Exception e) {
			System.out.println("exception in ustate");
		}
		//get location name and other details
		getLocationname();

		//Settings the device information :: IMEI and number version
		try {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a SecurityException, stores the placeholder 00000 instead; a
			// null result is stored as it is.
			imei = tm.getDeviceId();
			
		}catch (Exception e) {
			imei ="00000";
			Log.e("Splash", "Impossible to find imei !!");
		}

		try {
			// Same lookup as at the top of onCreate; the literal fallback is used only if the
			// package cannot be found.
			versionNum =getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionNum = "1.3.2";
			Log.e("Splash", "Impossible to find version of current package !!");
		}

		// Each launch that gets this far overwrites the previous IMEI and version with this
		// launch's values.
		SharedPreferences.Editor save_imei = sp_imeinum.edit();
		save_imei.putString("imeinum", imei);
		save_imei.commit();
		
		

		SharedPreferences.Editor save_version = sp_versionnum.edit();
		save_version.putString("versionnum", versionNum);
		save_version.commit();
		
		
       DataParsing.balance = "";  
       
		//loading opxml details
		cThread = new Thread() {
			int wait;
			@Override
			public void run() {
				try {
					wait = 0;
					// With no configured account the thread only sleeps 30 steps of 100 ms, about
					// 3 seconds, and the finally block sends the user to Login.
					if (account.id == -1) {
						while (wait < 3000) {
							sleep(100);
							wait += 100;
						}
					} else {
						// Fetch the server settings and open the home screen on success
						saveAccount();
						// Navigation is skipped if the screen was paused or backed out of; in the
						// paused case onResume opens HomeSIP once the screen returns.
						if(Splash.status == 5){
							if (backbutton_status == false) {

								// Set on every route into HomeSIP, here and in onResume.
								Login.reg_bal = true;
								

								startActivity(new Intent(Splash.this, HomeSIP.class));
								finish();
							}
						}
					}
				} catch (Exception e) {
					// failure is handled in the finally block
				} finally {
					// Runs after both paths and after any exception: with no account or a failed
					// fetch it opens Login unless the screen is paused. On success this block does
					// nothing, since the try already started HomeSIP.
					if ((account.id == -1 || Splash.status != 5) && backbutton_status == false) {
						if(alert_status == false){
							startActivity(new Intent(Splash.this, Login.class));
							finish();
						}else{
							// The dialog must be built on the UI thread; backbutton_status is
							// checked again there because the user may leave between posting and
							// running.
							runOnUiThread(new Runnable() {
								@SuppressWarnings("static-access")
								@Override
								public void run() {
									if (backbutton_status == false) {
										showDialogError("Please make sure that your network is connected, if the problem persists contact the Support team");
									} else {
										System.out.println("homebutton methodcalled else");
									}
								}
							});
						}
					}
				}
			}
		};
		cThread.start();
	}
	
	//creating shotcut to app
	private void createshortcut(){
		// The flag is a string, so anything other than the exact text false counts as already
		// created.
		String isshortcut = sp_shortcut_app.getString("shotcut", "false");
		Log.e("Shortcut", "Shortcut created :: " + isshortcut);
		if(isshortcut.equals("false")){
			SharedPreferences.Editor save_link_short = sp_shortcut_app.edit();
			// The flag is saved before the broadcast, so a failed or ignored install request is
			// not retried on later launches.
			save_link_short.putString("shotcut", "true");
			save_link_short.commit();
			
			
			Intent shortcutIntent = new Intent(getApplicationContext(),Splash.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent addIntent = new Intent();
			addIntent
			.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,"MoSIP");
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
					getApplicationContext(),
					R.drawable.ic_launcher_phone));
			// Sent as a broadcast; whether a shortcut appears depends on the launcher handling
			// this action.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);
		}
	}

	/**
	 * find country name and operator name
	 */
	private void getLocationname(){	
		String countryCod;
		try {			
			try 
			{
				// The network's country code comes first; an exception stores the text null, which
				// the next check treats like an empty result.
				TelephonyManager tele_mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				countryCod = tele_mgr.getNetworkCountryIso();
				country = countryCod;
			}
			catch (Exception e) {
				Log.e("Splash", "Impossible to find Country Name !!");
				country = "null";
			}
			try 
			{
			// Location is tried only when the network gives no country; GetLocation supplies the
			// coordinates.
			if(country.length() == 0 || country.equals("null")){
				gps = new GetLocation(this);
				if(gps.canGetLocation()){
					// Get the coordinates
					double coord_latitude = gps.getLatitude();
					double coord_longitude = gps.getLongitude();

					// In some devices, the current location cannot be collected due
					// to lack of advanced GPS or
					// the GPS status of the devices can be turned off

					if(Double.toString(coord_latitude).equals("0.0")
							&& Double
							.toString(coord_longitude).equals("0.0"))
					{
						// Get the network Country iso code
						try {
							// Both coordinates at exactly 0.0 are taken as no fix, so the network
							// code is read again as a second try.
							TelephonyManager tele_mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							countryCod = tele_mgr.getNetworkCountryIso();
							country = countryCod;
						}
						catch (Exception e) {
							Log.e("Splash", "Impossible to find Country Name !!");
							country = "null";
						}
					}else{
						// Geocoding with Locale.ENGLISH yields the country's full English name,
						// not the two-letter code the telephony path stores, so the stored format
						// depends on which path ran.
						Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
						try {
							List<Address> addresses =
									geocoder.getFromLocation(coord_latitude, coord_longitude, 1);

							if (addresses != null && !addresses.isEmpty()) {
								
								 Address returnedAddress = addresses.get(0);
									// Prefixing the empty string turns a null country name into
									// the text null.
									country = "" + returnedAddress.getCountryName();
							} else {
								country = "";
							}
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("Splash", "Impossible to find GPS Country Name !!");
							country = "null";
						}
					}
				}else
				{
					country = "null";
				}
			} 

			// A blank SIM country or no mobile connection gives Wifi, otherwise the operator name
			// is used; a blank operator name gives lowercase wifi. For example, a device on Wi-Fi
			// only stores Wifi even with a SIM inserted.
			try {
				final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String n = tm.getSimCountryIso();
				if(n.length() == 0 || is3g == false){
					n = "Wifi";
				}else{
					n = tm.getSimOperatorName();
				}
				if(n.length() == 0 || n.equals(null)){
					isp = "wifi";
				}else{
					isp = n;
				}
			}catch (Exception e) {
				Log.e("Splash", "Impossible to find ISP !!");
				isp ="Wifi";
			}
			System.out.println("Country name Splash ::>>> "+country);
			System.out.println("Country Operator name Splash ::>>> "+isp);
			} catch (Exception e) {
				 Log.e("Splash", "Impossible to find CountryName & ISP !!"); 
			     country = "";
			     isp ="";
			}
		} catch (Exception e) {
			Log.e("Splash", "Impossible to find CountryName & ISP !!");
			country = "";
			isp ="";
		}
		// An empty country, from the geocoder or a failed lookup, is turned into the text null
		// before saving, so the stored value is not empty.
		if (country.length() == 0)
			country = "null";

		SharedPreferences.Editor save_country = sp_locationname.edit();
		save_country.putString("locationname", country);
		save_country.commit();
		
		SharedPreferences.Editor save_isp = sp_ispname.edit();
		save_isp.putString("ispname", isp);
		save_isp.commit();
	}
	/**get Connection status is 3g/wifi 
	 * 
	 */
	boolean is3g=false,isWifi=false;



	/**
	 * Not cancelable, so OK is the only way out: the support message, recognised by ending in
	 * team, continues to Login, and every other message finishes the activity.
	 */
	private void showDialogError(final String msg) {
		new AlertDialog.Builder(this)
		.setTitle(R.string.warning) 
		.setMessage(msg)
		.setPositiveButton(R.string.ok ,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(msg.endsWith("team")){
					startActivity(new Intent(Splash.this, Login.class));
					finish();
				}else{
					finish();
				}
			}  
		})
		.setCancelable(false).show();
	}

	/**
	 * Set to 1 by saveAccount once the second and third attempts have run, whatever their result.
	 */
	public static int totalAccounts;



	//opxmlurl data parsing 
	private void saveAccount() {
		// The adapter is opened here and closed by save() or on each failure path.
		database = new DBAdapter(this);
		database.open(); 
		// Reloaded so display_name reflects the stored account at fetch time; it is sent with
		// every request, or null when no profile is found.
		account = SipProfile.getProfileFromDbId(this, 1,DBProvider.ACCOUNT_FULL_PROJECTION);
		try {
			status_opxml = 11;
			try {

				// The first attempt uses the link and method loaded in onCreate; any exception is
				// recorded as status 3.
				Splash.status = DataParsing.setOpxmlUDP(userSettings_httpLink,METHOD_NAME, account != null ? account.display_name : null);
				// The new link is saved only when the backup link DataParsing reports equals the
				// one just used, and iv and aes_enckey only when non-blank, so blank values do not
				// overwrite stored ones.
				if (Splash.status == 5 && DataParsing.fip2.equals(userSettings_httpLink)) {
					try
					{
						SharedPreferences.Editor save_link = sp.edit();
						save_link.putString("opxmllink", DataParsing.fip);
						save_link.commit();
					
						SharedPreferences.Editor save_method = sp_webmethod.edit();
						save_method.putString("method_name", DataParsing.fports);
						if(DataParsing.iv.trim().length() > 0){
							save_method.putString("iv", DataParsing.iv);	
						}
						if(DataParsing.aes_enckey.trim().length() > 0){
							save_method.putString("aes_enckey", DataParsing.aes_enckey);	
						}
						save_method.commit();
						
					
					userSettings_httpLink = DataParsing.fip;
					METHOD_NAME = DataParsing.fports;
					}catch (Exception e) {
						System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
					}
				}//end dataparsing
			}//end status try
			catch (Exception e) {
				Splash.status = 3;
			} 
			System.out.println("Statusstatus :"+Splash.status);

			// first link answered, nothing more to fetch
			if(Splash.status == 5){
				// save() closes the database, so this path returns without reaching the closes
				// below.
				save();
				return;
			}
		} catch (Exception ee) {
			// Closes the database and ends the fetch with whatever status the first attempt set.
			database.close();
			ee.printStackTrace();
			return;
		}
			
		//first opxml link is wrong redirect to sec link
		try
		{
			// Second attempt: if the first parse gave no primary link, the backup set is copied
			// into the primary fields, then both are saved unconditionally, including a blank iv
			// and key.
			if(DataParsing.fip.length() == 0){
				DataParsing.fip = DataParsing.fip2;
				DataParsing.fports = DataParsing.fports2;
				DataParsing.iv = DataParsing.f_IV2;
				DataParsing.aes_enckey = DataParsing.f_encryptionKey2;
			}
			
			
			SharedPreferences.Editor save_link = sp.edit();
			save_link.putString("opxmllink", DataParsing.fip);
			save_link.commit();
			
			SharedPreferences.Editor save_method = sp_webmethod.edit();
			save_method.putString("method_name", DataParsing.fports);
			save_method.putString("iv", DataParsing.iv);
			save_method.putString("aes_enckey", DataParsing.aes_enckey);
			save_method.commit();
			
		userSettings_httpLink = DataParsing.fip;
		METHOD_NAME = DataParsing.fports;
		}catch (Exception e) {
			System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
		}

		try {
			// Same success handling as the first attempt, but without the check against the backup
			// link.
			Splash.status = DataParsing.setOpxmlUDP(userSettings_httpLink, METHOD_NAME,account != null ? account.display_name : null);
			if(Splash.status == 5){
				try
				{
				SharedPreferences.Editor save_link = sp.edit();
				save_link.putString("opxmllink", DataParsing.fip);
				save_link.commit();
				
				SharedPreferences.Editor save_method = sp_webmethod.edit();
				save_method.putString("method_name", DataParsing.fports);
				if(DataParsing.iv.trim().length() > 0){
					save_method.putString("iv", DataParsing.iv);	
				}
				if(DataParsing.aes_enckey.trim().length() > 0){
					save_method.putString("aes_enckey", DataParsing.aes_enckey);	
				}
				save_method.commit();
				
				
				userSettings_httpLink = DataParsing.fip;
				METHOD_NAME = DataParsing.fports;
				}catch (Exception e) {
					System.out.println("Responsedata Second:> JSON Parsing Error :: "+e.getLocalizedMessage());
				}
			}else{
				// fall back to the backup link
				try
				{
					// Third attempt uses the backup link, ports, IV and key, saving them before
					// the request so the next launch starts from the backup even if this one
					// fails.
					SharedPreferences.Editor save_link = sp.edit();
					save_link.putString("opxmllink", DataParsing.fip2);
					save_link.commit();
					
					SharedPreferences.Editor save_method = sp_webmethod.edit();
					save_method.putString("method_name", DataParsing.fports2);
					save_method.putString("iv", DataParsing.f_IV2);
					save_method.putString("aes_enckey", DataParsing.f_encryptionKey2);
					save_method.commit();
					
				userSettings_httpLink = DataParsing.fip2;
				METHOD_NAME = DataParsing.fports2;
				
				Splash.status = DataParsing.setOpxmlUDP(userSettings_httpLink, METHOD_NAME,account != null ? account.display_name : null);
				// On this success only the link and ports are saved; iv and aes_enckey keep the
				// backup values written just above.
				if(Splash.status == 5){
					try
					{
					SharedPreferences.Editor save_link2 = sp.edit();
					save_link2.putString("opxmllink", DataParsing.fip);
					save_link2.commit();
					
					SharedPreferences.Editor save_method2 = sp_webmethod.edit();
					save_method2.putString("method_name", DataParsing.fports);
					save_method2.commit();
					
					
					userSettings_httpLink = DataParsing.fip;
					METHOD_NAME = DataParsing.fports;
					}catch (Exception e2) {
						System.out.println("Responsedata Second:> JSON Parsing Error :: "+e2.getLocalizedMessage());
					}
				}

				}catch (Exception e2) {
					System.out.println("Responsedata Second:> JSON Parsing Error :: "+e2.getLocalizedMessage());
				}
			}
			if(Splash.status == 5){
				save();
			}else{
				// On failure the database is closed here and the alert is posted to the UI thread
				// through showAlert, the activity captured in onCreate.
				totalAccounts=1;
				database.close();
				Splash.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try
						{
							String msg = "Server Error 3";

							new AlertDialog.Builder(showAlert).setTitle(

									"ALERT").setMessage(msg).show();
						}catch(Exception e){
							Log.e("UserInfoActivity", "Error in alert server2");
						}
					}
				});
			
			}
			// The two-second sleep holds the worker after either outcome, so a failure alert stays
			// on screen that long before the thread's finally block opens Login.
			totalAccounts=1;
			database.close();
			Thread.sleep(2000);
		} catch (Exception e) {

			try {
				// Any exception in the second or third attempt counts as failure with status 3,
				// which sends the thread to Login.
				Splash.status = 3;
				database.close();

				System.out.println("resultRequest :: Opxml sec link :: "
						+ e.getLocalizedMessage());

			} catch (Exception ee) {
				database.close();
				ee.printStackTrace();

			
			}


		}
	}





	/**
	 * Stores the parsed server settings in the preferences and the account
	 */


	private void save() {

		// Nothing is written for an account with id -1; the database is still closed either way.
		if (account.id != -1) {
			
			//store the parsed settings
			prefProviderWrapper.setPreferenceStringValue("ptime", DataParsing.size.trim());
			prefProviderWrapper.setPreferenceStringValue("vpn",DataParsing.vpn.trim());
			prefProviderWrapper.setPreferenceStringValue("newkey", DataParsing.newkey.trim());
			prefProviderWrapper.setPreferenceStringValue("en_pref", DataParsing.en_pref.trim());
			prefProviderWrapper.setPreferenceStringValue("pref", DataParsing.prefix.trim());
			prefProviderWrapper.setPreferenceStringValue("key", DataParsing.key.trim());
			prefProviderWrapper.setPreferenceStringValue("sprt", DataParsing.sprt.trim());
			// rtrp is stored here as text and parsed again below into account.rtp_port.
			prefProviderWrapper.setPreferenceStringValue("rtrp", DataParsing.rtrp.trim());
		    
			
			
			// Each value is parsed as an int, and a non-numeric string throws
			// NumberFormatException out of save(); an empty one takes the default.
			if(DataParsing.rereg.trim().length() > 0){
				account.reg_timeout = Integer.parseInt(DataParsing.rereg.trim());
			}else{
				account.reg_timeout = 1800;
			}

			if(DataParsing.rtrp.trim().length() > 0){
				account.rtp_port = Integer.parseInt(DataParsing.rtrp.trim());
			}else{
				account.rtp_port = 4000;
			}
			
			if(DataParsing.keep.trim().length() > 0){
				account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
			}else{
				account.ka_interval = 5;
			}
			//sip:ip:port
			
		    account.reg_uri="sip:"+DataParsing.registrarIp.trim();
            // Splitting sip:host:port on colons gives sip, host and port, so serverParts[1] is the
            // host; a registrar given as host:5060 yields an acc_id like Name <sip:user@host>,
            // with the port dropped and the username URI-encoded.
            String []serverParts= account.reg_uri.split(":");
			String callId = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("caller_id", "");
			// With no caller_id set, acc_id keeps whatever the stored profile already had.
			if (callId != null && callId.length() > 0) {
				account.acc_id = callId + " <sip:" +
						Uri.encode(account.username) + "@" + serverParts[1].trim() + ">";
			}
			// A vpn value of on, in any case, routes through the proxy at DataParsing.ip and
			// records that address under bridgeip; any other value clears the proxies and stores
			// off.
			if (DataParsing.vpn.trim().equalsIgnoreCase("on")) {
				account.proxies = new String[] { "sip:" + DataParsing.ip };
				bridgeip = getApplicationContext().getSharedPreferences("bridgeip",Context.MODE_PRIVATE);
				SharedPreferences.Editor save_method = bridgeip.edit();
				save_method.putString("bridgeip", DataParsing.ip);
				save_method.commit();
				
			} else {
				account.proxies = null;
				
				bridgeip = getApplicationContext().getSharedPreferences("bridgeip",Context.MODE_PRIVATE);
				SharedPreferences.Editor save_method = bridgeip.edit();
				save_method.putString("bridgeip", "off");
				save_method.commit();
			}
		
			// The account row is updated through the content provider by its id, using the
			// profile's content values.
			getContentResolver().update(
					ContentUris.withAppendedId(
							SipProfile.ACCOUNT_ID_URI_BASE,
							account.id), account.getDbContentValues(),
					null, null);
			
		}
		// Runs on every call, so callers need not close the database after save().
		database.close();
	}


/**
 * on back button pressed
 */
	@Override
	public void onBackPressed() {
		// Setting the flag before finish stops cThread from opening another screen after the user
		// leaves.
		backbutton_status = true;
		finish();
	}

	@Override
	protected void onPause() {
		// Any pause, including the Home key or a dialog over the activity, also suppresses the
		// thread's navigation until the splash shows again.
		backbutton_status = true;
		System.out.println("Homebutton pressed");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the check below, so a thread still running can navigate on its own.
		backbutton_status = false;
		// The thread ended while the splash was paused, so it opened nothing: go on from here.
		if (cThread != null && !cThread.isAlive() && !isFinishing()) {
			// Same rule as the thread: status 5 with a real account opens HomeSIP, anything else
			// opens Login.
			if (account.id != -1 && Splash.status == 5) {
				Login.reg_bal = true;
				startActivity(new Intent(Splash.this, HomeSIP.class));
			} else {
				startActivity(new Intent(Splash.this, Login.class));
			}
			finish();
		}
	}
	 
	/**
	 * Same connectivity test as onCreate, for other callers: true if mobile or Wi-Fi is connected
	 * or connecting. Unlike onCreate, an exception here reports the network as available.
	 */
	public static boolean getNetwork(Context activity){
		try
		{
			ConnectivityManager cm =(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean is3g = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean isWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

			if(!is3g  && !isWifi ){
				return false;
			}else{
				return true;
			}
		}catch (Exception e) {
			return true;
		}
	}

}
