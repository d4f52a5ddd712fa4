/*
 * STAND-IN: the provisioning (brand pin lookup) server that the app asks for its account
 * settings over UDP. It is not the real service: it answers on loopback from the brand pins
 * in a data file (stubs/provisioning/brandpins.json), so that runs and tests can sign in.
 */
package provisioning;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * Answers each lookup datagram: a known and active brand pin gets status 5, this server's own
 * address as the lookup link, and its settings; a known but inactive one status 2, an unknown
 * one status 0.
 */
public class ProvisioningServer extends Thread {

	private final JSONObject pins;
	private final String brandKey;
	private final DatagramSocket socket;

	/** brandKey is the request field that carries the brand pin. */
	public ProvisioningServer(String dataFile, String brandKey) throws Exception {
		this.pins = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		this.brandKey = brandKey;
		this.socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public String getHost() {
		return socket.getLocalAddress().getHostAddress();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[8192];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				socket.receive(in);
				String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
				byte[] out = answer(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
			} catch (SocketException closed) {
				return;
			} catch (Exception e) {
				System.out.println("ProvisioningServer: bad request " + e);
			}
		}
	}

	private JSONObject answer(JSONObject request) throws Exception {
		JSONObject entry = pins.optJSONObject(request.optString(brandKey));
		JSONObject reply = new JSONObject();
		if (entry == null) {
			return reply.put("status", 0);
		}
		if (!entry.optBoolean("active")) {
			return reply.put("status", 2);
		}
		// The lookup link is this server, unless the brand pin's entry names another.
		reply.put("fip", getHost()).put("fports", String.valueOf(getPort()));
		for (Iterator<String> it = entry.keys(); it.hasNext();) {
			String name = it.next();
			if (!name.equals("active")) {
				reply.put(name, entry.get(name));
			}
		}
		return reply.put("status", 5);
	}

	public void close() {
		socket.close();
	}
}
