/*
 * Signs in through Login against the loopback provisioning server, then opens HomeSIP with a real
 * SipService bound to it. The tests check the registration, the balance shown, and the Settings
 * tab's resubmit paths. Each test starts from that signed-in home. The SipStack singleton carries
 * registration state between tests, so tearDown stops it. Settings_Tab and Dialerpage are built
 * with home as their parent, as they would run inside it.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.service.SipService;
import com.app.jerryvoiz.ui.Dialerpage;
import com.app.jerryvoiz.ui.HomeSIP;
import com.app.jerryvoiz.ui.Login;
import com.app.jerryvoiz.ui.Settings_Tab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import provisioning.ProvisioningServer;
import sipstack.SipStack;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private ProvisioningServer server;
	private HomeSIP home;

	@Before
	public void signIn() throws Exception {
		firstLaunch();
		server = provisioning();
		// Resets the previous lookup's addresses so the sign-in lookup starts from empty fields.
		clearLookup();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.brandpin)).setText("2002");
		((EditText) login.findViewById(R.id.screen_identity_editText_impi)).setText("2002");
		((EditText) login.findViewById(R.id.screen_identity_editText_password)).setText("pw");
		login.findViewById(R.id.screen_identity_btnsubmit).performClick();
		// waitFor keeps idling the main looper until Login finishes itself, and fails after 10 s.
		waitFor(login::isFinishing, 10000);
		// The activity Login started last is the HomeSIP intent, which is opened with its service
		// wired up.
		home = openHome(shadowOf(app()).getNextStartedActivity());
	}

	@After
	public void tearDown() {
		server.close();
		// SipStack is a process-wide singleton, so stopping it keeps one test's registration out
		// of the next.
		SipStack.getInstance().stop();
	}

	/** HomeSIP as the host opens it: the SipService it starts runs, and hands its binder to the bind. */
	private static HomeSIP openHome(Intent intent) {
		ServiceController<SipService> sip = Robolectric.buildService(SipService.class).create();
		// The binder is registered before HomeSIP is set up, so a bind made while HomeSIP starts
		// receives this service's binder.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class),
				sip.get().onBind(null));
		HomeSIP home = Robolectric.buildActivity(HomeSIP.class, intent).setup().get();
		Intent started = shadowOf(app()).getNextStartedService();
		// HomeSIP must have started SipService. That intent is then delivered to the service with
		// flags 0 and start id 1.
		assertEquals(SipService.class.getName(), started.getComponent().getClassName());
		sip.withIntent(started).startCommand(0, 1);
		return home;
	}

	@Test
	public void homeStartsAndBindsSipServiceWhichRegistersRowOne() {
		assertNotNull(HomeSIP.service);
		SipStack.Registration reg = SipStack.getInstance().getRegistration();
		assertEquals("sip:127.0.0.1:5070", reg.registrar);
		assertEquals("2002", reg.username);
		assertEquals("pw", reg.password);
		assertEquals("sip:127.0.0.1:5080", reg.proxy);

		org.robolectric.android.controller.ActivityController<Dialerpage> dialer = Robolectric.buildActivity(Dialerpage.class);
		// Dialerpage gets home as its parent before setup, as inside the tab host; the "3.00"
		// balance comes from the provisioning reply.
		shadowOf(dialer.get()).setParent(home);
		dialer.setup();
		assertEquals("Balance: 3.00", Dialerpage.bal.getText().toString());
	}

	/** A new brand pin and username, submitted on a phone with no mobile radio. */
	@Test
	public void settingsSubmitReprovisionsAndReturnsToHome() throws Exception {
		Settings_Tab settings = openSettings();
		// The form opens with the username stored at sign-in.
		assertEquals("2002", ((EditText) settings.findViewById(R.id.screen_identity_editText_impi)).getText().toString());
		((EditText) settings.findViewById(R.id.brandpin)).setText("1001");
		((EditText) settings.findViewById(R.id.screen_identity_editText_impi)).setText("alice");
		// Submit is made with Wi-Fi connected and no mobile network info at all.
		noMobileRadio();
		settings.findViewById(R.id.screen_identity_btnsubmit).performClick();
		// The "set_tab" preference turning "1" marks the end of the resubmit; waitFor polls it for
		// up to 10 s.
		waitFor(() -> "1".equals(new com.app.jerryvoiz.utils.PreferencesProviderWrapper(app()).getPreferenceStringValue("set_tab")), 10000);

		// The resubmit stops the stack and rewrites row 1: display_name takes the new pin 1001,
		// username becomes alice, the registrar moves to port 5060, and proxies are dropped.
		assertFalse(SipStack.getInstance().isStarted());
		SipProfile account = SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals("1001", account.display_name);
		assertEquals("alice", account.username);
		assertEquals("sip:127.0.0.1:5060", account.reg_uri);
		assertNull(account.proxies);

		Intent back = shadowOf(app()).getNextStartedActivity();
		assertEquals(HomeSIP.class.getName(), back.getComponent().getClassName());
		// Reopening HomeSIP with the intent that Settings started registers with the new registrar
		// and without a proxy.
		openHome(back);
		assertEquals("sip:127.0.0.1:5060", SipStack.getInstance().getRegistration().registrar);
		assertNull(SipStack.getInstance().getRegistration().proxy);
	}

	/** A lookup answered with status 111 ends quietly: no progress left, Submit usable again. */
	@Test
	public void settingsStatus111EndsTheAttempt() throws Exception {
		// A loopback UDP port that answers every lookup with status 111 replaces the provisioning
		// server.
		pointAt("127.0.0.1", String.valueOf(answering("{\"status\":111}")));
		Settings_Tab settings = openSettings();
		settings.findViewById(R.id.screen_identity_btnsubmit).performClick();
		// Submit is disabled during the attempt, so its return to enabled marks the end.
		waitFor(() -> settings.findViewById(R.id.screen_identity_btnsubmit).isEnabled(), 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The registration made at sign-in is left untouched.
		assertEquals("sip:127.0.0.1:5070", SipStack.getInstance().getRegistration().registrar);
	}

	@Test
	public void settingsWhileACallIsUpAsksToDisconnectFirst() throws Exception {
		Settings_Tab settings = openSettings();
		// Byte 1 in abc.txt is the flag the in-call screen keeps while a call is up, so Submit
		// must refuse and show the alert.
		FileOutputStream fos = app().openFileOutput("abc.txt", 0);
		fos.write(1);
		fos.close();
		settings.findViewById(R.id.screen_identity_btnsubmit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Please disconnect the call first", ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
		assertEquals("sip:127.0.0.1:5070", SipStack.getInstance().getRegistration().registrar);
	}

	@Test
	public void backFromSettingsGoesToHome() {
		openSettings().onBackPressed();
		// Back from Settings finishes its parent, home.
		assertTrue(home.isFinishing());
	}

	/** The Settings tab as the host would start it inside HomeSIP. */
	private Settings_Tab openSettings() {
		org.robolectric.android.controller.ActivityController<Settings_Tab> c = Robolectric.buildActivity(Settings_Tab.class);
		// The parent is set before setup, as the tab host would do, so Settings runs inside home.
		shadowOf(c.get()).setParent(home);
		return c.setup().get();
	}
}
