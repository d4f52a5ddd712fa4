/*
 * Runs the UDP brand-pin lookup against the loopback provisioning server and checks the static
 * DataParsing fields it fills or clears.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.*;
import static org.junit.Assert.*;

import com.app.jerryvoiz.Iconstants.DataParsing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import provisioning.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class DataParsingTest {

	private ProvisioningServer server;

	@Before
	public void setUp() throws Exception {
		// firstLaunch stores the default settings first; provisioning then points the stored host
		// and port at the loopback server.
		firstLaunch();
		server = provisioning();
	}

	@After
	public void tearDown() {
		// Closing the server frees its port for the next test.
		server.close();
	}

	@Test
	public void secondPortAnswersAndEveryFieldIsSetFromTheReply() throws Exception {
		// Ports are joined by ';'. The first port is dead, so the reply comes from the second, and
		// the lookup for pin 2002 returns 5.
		assertEquals(5, DataParsing.setOpxmlUDP(server.getHost(), deadPort() + ";" + server.getPort(), "2002"));
		assertEquals("127.0.0.1:5070", DataParsing.registrarIp);
		assertEquals("on", DataParsing.vpn);
		assertEquals(server.getHost(), DataParsing.fip);
		assertEquals("", DataParsing.fip2);

		// Pin 9999 returns 0 and clears registrarIp and fip, so values from the previous lookup do
		// not carry over.
		assertEquals(0, DataParsing.setOpxmlUDP(server.getHost(), String.valueOf(server.getPort()), "9999"));
		assertEquals("", DataParsing.registrarIp);
		assertEquals("", DataParsing.fip);
	}

	@Test(expected = Exception.class)
	public void noPortAnsweringThrows() throws Exception {
		// Both ports are dead, so the lookup must throw.
		DataParsing.setOpxmlUDP("127.0.0.1", deadPort() + ";" + deadPort(), "1001");
	}
}
