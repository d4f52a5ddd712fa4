/*
 * Sends a JSON lookup built from the brand pin and the device fields held by Splash to a UDP
 * server, then copies the reply's fields into public static strings that other screens read, such
 * as the balance on the dialer tab. setOpxmlUDP tries each listed port until one answers. parse
 * overwrites every field before it reads the status, so the fields hold the latest reply even when
 * that status reports a failed lookup.
 */
package com.app.jerryvoiz.Iconstants;

import com.app.jerryvoiz.ui.Splash;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * The provisioning lookup: asks the lookup server for the account's settings by brand pin
 * and keeps the answer in its static fields.
 */
public class DataParsing {

	/**
	 * Empty until the first reply is parsed; Dialerpage shows it as it is.
	 */
	public static String balance = "";
	public static String fip = "", fports = "", iv = "", aes_enckey = "";
	public static String fip2 = "", fports2 = "", f_IV2 = "", f_encryptionKey2 = "";
	public static String size = "", vpn = "", newkey = "", oldkey = "", en_pref = "", prefix = "", key = "";
	public static String sprt = "", rtrp = "", rereg = "", keep = "", registrarIp = "", ip = "";

	/**
	 * Read timeout in milliseconds for each port, so a silent server with ports "p1;p2" costs
	 * about six seconds before the exception.
	 */
	private static final int TIMEOUT = 3000;

	/**
	 * Sends the lookup to host on each of the ports "p1;p2" in turn, one datagram each, and
	 * returns the status of the first answer (5 ok, 0 wrong pin, 2 inactive).
	 * Throws when no port answers.
	 */
	public static int setOpxmlUDP(String host, String ports, String brandpin) throws Exception {
		JSONObject request = new JSONObject();
		request.put(Splash.brand_key, brandpin);
		request.put(Splash.country_key, Splash.country);
		request.put(Splash.isp_key, Splash.isp);
		request.put(Splash.imei_key, Splash.imei);
		request.put(Splash.versionNum_key, Splash.versionNum);
		byte[] out = request.toString().getBytes(StandardCharsets.UTF_8);

		InetAddress address = InetAddress.getByName(host);
		IOException last = null;
		// Each port gets its own socket, closed in the finally. An empty or non-numeric entry
		// makes parseInt throw NumberFormatException, which is not an IOException and ends the
		// loop at once.
		for (String port : ports.split(";")) {
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.setSoTimeout(TIMEOUT);
				// Connecting makes the socket take datagrams only from this host and port.
				socket.connect(address, Integer.parseInt(port.trim()));
				socket.send(new DatagramPacket(out, out.length));
				// A reply longer than 8192 bytes is cut to the buffer. A JSON error while parsing
				// it is not an IOException, so it escapes at once instead of moving on to the next
				// port.
				DatagramPacket in = new DatagramPacket(new byte[8192], 8192);
				socket.receive(in);
				return parse(new JSONObject(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				last = e;
			} finally {
				socket.close();
			}
		}
		// Reached only when every port timed out or failed with an I/O error; the last such error
		// is kept as the cause.
		throw new IOException("No answer from " + host + " on " + ports, last);
	}

	private static int parse(JSONObject reply) throws JSONException {
		// optString gives "" for a missing key, so absent fields become empty strings, while
		// getInt below throws JSONException when status is missing or not a number.
		balance = reply.optString("balance");
		fip = reply.optString("fip");
		fports = reply.optString("fports");
		iv = reply.optString("iv");
		aes_enckey = reply.optString("aes_enckey");
		fip2 = reply.optString("fip2");
		fports2 = reply.optString("fports2");
		f_IV2 = reply.optString("f_IV2");
		f_encryptionKey2 = reply.optString("f_encryptionKey2");
		size = reply.optString("size");
		vpn = reply.optString("vpn");
		newkey = reply.optString("newkey");
		oldkey = reply.optString("oldkey");
		en_pref = reply.optString("en_pref");
		prefix = reply.optString("prefix");
		key = reply.optString("key");
		sprt = reply.optString("sprt");
		rtrp = reply.optString("rtrp");
		rereg = reply.optString("rereg");
		keep = reply.optString("keep");
		registrarIp = reply.optString("registrarIp");
		ip = reply.optString("ip");
		return reply.getInt("status");
	}
}
