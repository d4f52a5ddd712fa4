/*
 * Drives the Splash activity under Robolectric. The tests cover the settings saved on first run,
 * the timed hand-off to Login, the no-network dialog, and the country taken from a GPS fix through
 * a one-place geocoder shadow. With a saved account, the splash either refreshes it from the
 * provisioning server and opens HomeSIP, or shows "Server Error 3" and falls back to Login. Only
 * the tests that need the server start one, so tearDown closes it only when it was set.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.ui.HomeSIP;
import com.app.jerryvoiz.ui.Login;
import com.app.jerryvoiz.ui.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import provisioning.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Null unless a test starts a provisioning server.
	 */
	private ProvisioningServer server;

	@After
	public void tearDown() {
		if (server != null) {
			server.close();
		}
	}

	/** On a phone with Wi-Fi and no mobile radio. */
	@Test
	public void firstRunShowsVersionStoresSettingsAndOpensLogin() throws Exception {
		// With no mobile radio, the ISP name saved below is "Wifi".
		noMobileRadio();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("", dialogMessage());
		assertEquals("Version:1.0", ((TextView) splash.findViewById(R.id.spversion)).getText().toString());
		// Each preference is read with its own file name and key exactly as written, since several
		// pairs differ. For example, file "counrtkey" holds key "save_country_key".
		assertEquals(Splash.userSettings_httpLink, app().getSharedPreferences("opxmllink", 0).getString("opxmllink", ""));
		assertEquals(Splash.country_key, app().getSharedPreferences("counrtkey", 0).getString("save_country_key", ""));
		assertEquals(Splash.versionNum_key, app().getSharedPreferences("versionkey", 0).getString("save_version_key", ""));
		assertEquals("Wifi", app().getSharedPreferences("ispname", 0).getString("ispname", ""));
		assertEquals("1.0", app().getSharedPreferences("versionnum", 0).getString("versionnum", ""));
		assertEquals("true", app().getSharedPreferences("appshortcut", 0).getString("shotcut", ""));

		// The splash moves on by itself within 6000 ms, with no input.
		waitFor(splash::isFinishing, 6000);
		assertEquals(Login.class, nextStarted());
	}

	/** Left for a while and shown again, the splash goes on to Login. */
	@Test
	public void splashShownAgainAfterAPauseGoesOn() throws Exception {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		// Pausing and stopping leaves the splash in the background while its delay runs out.
		splash.pause().stop();
		Thread.sleep(4500);
		// No screen may be started while the splash is hidden.
		assertNull(nextStarted());
		splash.restart().resume();
		// On coming back, the splash finishes at once instead of waiting again.
		assertTrue(splash.get().isFinishing());
		assertEquals(Login.class, nextStarted());
	}

	/** The keys are read back from the files they were saved in. */
	@Test
	public void keysAreReadFromTheirOwnFiles() {
		// The first launch fills Splash.imei_key. The stored value is then changed by appending
		// "x", so a second launch shows whether the key is read back from the "imeikey" file.
		firstLaunch();
		String saved = Splash.imei_key;
		app().getSharedPreferences("imeikey", 0).edit().putString("save_imei_key", saved + "x").commit();
		firstLaunch();
		assertEquals(saved + "x", Splash.imei_key);
		// Restores the static field so the altered key does not carry over.
		Splash.imei_key = saved;
	}

	@Test
	public void noNetworkShowsDialogAndOkCloses() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked disconnected, leaving no network of either kind.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals("Please make sure your Network Connection is ON ", dialogMessage());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the OK click finish before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	/** The host's geocoder, knowing one place. */
	@Implements(Geocoder.class)
	public static class OnePlaceGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation and always returns one address. It is "Uganda" only
		 * for exactly (0.0, 32.5) and "Elsewhere" for any other point.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setCountryName(latitude == 0.0 && longitude == 32.5 ? "Uganda" : "Elsewhere");
			return Collections.singletonList(address);
		}
	}

	/** With no network country, the country comes from the position, even on the equator. */
	@Test
	@Config(shadows = OnePlaceGeocoder.class)
	public void countryFromLocationWhenNetworkHasNone() {
		// The permission and an enabled GPS provider are both needed before the simulated fix can
		// be read.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A latitude of exactly 0.0 checks that a position on the equator still counts as a fix.
		fix.setLatitude(0.0);
		fix.setLongitude(32.5);
		shadowOf(lm).simulateLocation(fix);

		// firstLaunch runs only after the fix is in place, so the saved country can come from it.
		firstLaunch();
		assertEquals("Uganda", app().getSharedPreferences("locationname", 0).getString("locationname", ""));
	}

	@Test
	public void savedAccountIsRefreshedAndHomeOpens() throws Exception {
		// The account starts with an old registrar, so the refreshed values below can only come
		// from the server's reply for pin 2002.
		saveAccount("2002", "sip:old.example:5060");
		// The server starts after the account is saved, so the splash finds both on launch.
		server = provisioning();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(splash::isFinishing, 10000);
		assertEquals(HomeSIP.class, nextStarted());

		SipProfile account = SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals("sip:127.0.0.1:5070", account.reg_uri);
		assertArrayEquals(new String[] { "sip:127.0.0.1:5080" }, account.proxies);
		assertEquals(4100, account.rtp_port);
		// The bridge address is saved as bare host:port, the same address as the proxy but without
		// "sip:".
		assertEquals("127.0.0.1:5080", app().getSharedPreferences("bridgeip", 0).getString("bridgeip", ""));
	}

	/** The stored link is dead, the backup one no longer knows the pin: Server Error 3, then Login. */
	@Test
	public void lookupFailureTriesBackupThenShowsServerErrorAndLogin() throws Exception {
		// Pin 9999 is unknown to the server, so the backup link that does answer replies with
		// status 0.
		saveAccount("9999", "sip:old.example:5060");
		server = provisioning();
		clearLookup();
		DataParsing.fip2 = server.getHost();
		DataParsing.fports2 = String.valueOf(server.getPort());
		// The stored link points at a dead port, which forces the fallback to fip2 and fports2.
		pointAt("127.0.0.1", String.valueOf(AppRun.deadPort()));
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> dialogMessage().equals("Server Error 3"), 15000);
		// After the error is shown, the splash still goes on to Login within 5000 ms.
		waitFor(splash::isFinishing, 5000);
		assertEquals(Login.class, nextStarted());
	}

	private static void saveAccount(String pin, String regUri) {
		SipProfile account = new SipProfile();
		account.display_name = account.username = pin;
		account.acc_id = "<sip:" + pin + "@old.example>";
		account.reg_uri = regUri;
		app().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
		// The saved account must land at id 1, since the tests read it back by that id.
		assertEquals(1, SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION).id);
	}
}
