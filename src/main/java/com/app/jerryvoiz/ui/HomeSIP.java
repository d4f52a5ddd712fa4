/*
 * Builds two tabs tagged "1" and "3", then starts and binds SipService. The static service field
 * is set once the connection is made and cleared if it drops, and other classes reach the service
 * through it. On each resume it selects the tab whose tag is stored under the set_tab preference,
 * with "1" as the default.
 */
package com.app.jerryvoiz.ui;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TabHost;

import com.app.jerryvoiz.api.ISipService;
import com.app.jerryvoiz.service.SipService;
import com.app.jerryvoiz.utils.PreferencesProviderWrapper;

/**
 * The home screen: the tabs (1 the dialer, 3 the account settings) over the SIP service,
 * which it starts and binds.
 */
@SuppressWarnings("deprecation")
public class HomeSIP extends TabActivity {

	public static ISipService service;
	public static boolean calloghit = false;
	public static boolean call_conn_status = false;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("Dialer").setContent(new Intent(this, Dialerpage.class)));
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator("Settings").setContent(new Intent(this, Settings_Tab.class)));

		Intent sipService = new Intent(this, SipService.class);
		// Started as well as bound, so the service runs its onStartCommand, which registers the
		// account, and keeps running after unbindService in onDestroy.
		startService(sipService);
		bindService(sipService, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTabHost().setCurrentTabByTag(new PreferencesProviderWrapper(this).getPreferenceStringValue("set_tab", "1"));
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}
}
