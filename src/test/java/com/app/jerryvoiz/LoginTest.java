/*
 * Drives the Login activity under Robolectric against a provisioning server on loopback, then
 * checks which screen opens next, what account is stored and which alert text is shown. Each
 * attempt goes through signIn, which builds a fresh Login, fills the three fields and clicks
 * Submit. Results that arrive later are polled with waitFor under a time limit. setUp gives every
 * test its own server, and tearDown closes it.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;
import com.app.jerryvoiz.ui.HomeSIP;
import com.app.jerryvoiz.ui.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import provisioning.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Opened anew for each test in setUp and closed in tearDown, so no test sees another's socket.
	 */
	private ProvisioningServer server;

	@Before
	public void setUp() throws Exception {
		firstLaunch();
		server = provisioning();
		clearLookup();
	}

	@After
	public void tearDown() {
		// Closing the socket makes the server's blocked receive throw SocketException, which ends
		// its thread.
		server.close();
	}

	/** The brand pin and the SIP username are typed apart; a phone with no mobile radio still signs in. */
	@Test
	public void goodPinSavesAccountAndOpensHome() throws Exception {
		noMobileRadio();
		Login login = signIn("1001", "alice", "secret");
		// Login finishes itself once it has started the next screen, so finishing marks the end of
		// a successful sign-in.
		waitFor(login::isFinishing, 10000);
		assertEquals(HomeSIP.class, nextStarted());

		// Row id 1 is the first account inserted, which is the one this sign-in saved.
		SipProfile account = SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals(1, account.id);
		assertEquals("1001", account.display_name);
		assertEquals("alice", account.username);
		assertEquals("secret", account.data);
		assertEquals("sip:127.0.0.1:5060", account.reg_uri);
		assertNull(account.proxies);
		assertEquals(15, account.ka_interval);
		assertEquals("<sip:alice@127.0.0.1>", account.acc_id);
		assertEquals("12.50", DataParsing.balance);
	}

	@Test
	public void wrongAndInactivePinsAreTold() throws Exception {
		// The server answers an unknown pin with status 0 and an inactive one with status 2. The
		// test expects 9999 to give the first message and 3003 the second.
		signIn("9999", "1001", "secret");
		waitFor(() -> dialogMessage().equals("Wrong Brandpin"), 10000);
		signIn("3003", "1001", "secret");
		waitFor(() -> dialogMessage().equals("Inactive BrandPin"), 10000);
	}

	/** A lookup answered with status 111 ends quietly: no alert, no progress left, Submit usable again. */
	@Test
	public void status111EndsTheAttempt() throws Exception {
		// The lookup link points at a socket that always replies with status 111, whatever the
		// request.
		pointAt("127.0.0.1", String.valueOf(answering("{\"status\":111}")));
		Login login = signIn("1001", "1001", "secret");
		// Status 111 shows no alert to wait for, so Submit being enabled again is the sign that
		// the attempt has ended.
		waitFor(() -> login.findViewById(R.id.screen_identity_btnsubmit).isEnabled(), 10000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyOrSpacedCredentialsAreRefused() {
		// These checks run straight after the click without waitFor, so the refusal happens before
		// any lookup is sent.
		signIn("1001", "1001", "");
		assertEquals(" Please enter the credentials ", dialogMessage());
		signIn("", "1001", "secret");
		assertEquals(" Please enter the credentials ", dialogMessage());
		signIn("10 01", "1001", "secret");
		assertEquals("Please enter the valid credentials", dialogMessage());
	}

	/** The stored link does not answer: the backup link from the last reply is tried. */
	@Test
	public void noAnswerTriesSecondLink() throws Exception {
		// The backup link is set to the live server, and the stored link to a port nobody answers.
		DataParsing.fip2 = server.getHost();
		DataParsing.fports2 = String.valueOf(server.getPort());
		pointAt("127.0.0.1", String.valueOf(deadPort()));
		Login login = signIn("1001", "1001", "secret");
		// The longer limit leaves room for the unanswered first link to give up before the backup
		// is tried.
		waitFor(login::isFinishing, 15000);
		assertEquals(HomeSIP.class, nextStarted());
		// The "method_name" preference ends up holding the port of the link that answered.
		assertEquals(String.valueOf(server.getPort()), app().getSharedPreferences("method_name", 0).getString("method_name", ""));
	}

	@Test
	public void nothingAnsweringShowsServerError3() throws Exception {
		// The link holds two ports joined by ";", and neither answers.
		pointAt("127.0.0.1", deadPort() + ";" + deadPort());
		signIn("1001", "1001", "secret");
		waitFor(() -> dialogMessage().equals("Server Error 3"), 15000);
	}

	private static Login signIn(String pin, String user, String password) {
		// setup() runs the whole start-up lifecycle, so every call works on a new activity with
		// empty fields.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.brandpin)).setText(pin);
		((EditText) login.findViewById(R.id.screen_identity_editText_impi)).setText(user);
		((EditText) login.findViewById(R.id.screen_identity_editText_password)).setText(password);
		login.findViewById(R.id.screen_identity_btnsubmit).performClick();
		return login;
	}
}
