package com.app.jerryvoiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.app.jerryvoiz.Iconstants.DataParsing;
import com.app.jerryvoiz.ui.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import provisioning.ProvisioningServer;

/** What the tests do as the host: start screens, wait for them, read what they show. */
public class AppRun {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds; fails after timeoutMs. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
		// Uses a wall-clock deadline. The main looper is idled each round so that posted tasks run
		// between checks.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// cond is checked after the last idle and before the deadline test, so a condition met
			// right at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause gives background threads, such as network replies, time to post work
			// before the next idle.
			Thread.sleep(20);
		}
	}

	/** Splash's first launch, left before it moves on: it stores the default settings and keys. */
	public static void firstLaunch() {
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.pause();
	}

	/** The provisioning stand-in on loopback, with the stored settings pointing at it. */
	public static ProvisioningServer provisioning() throws Exception {
		ProvisioningServer server = new ProvisioningServer("stubs/provisioning/brandpins.json", Splash.brand_key);
		// The host is stored under "opxmllink" and the ports under "method_name", each in a prefs
		// file of the same name.
		pointAt(server.getHost(), String.valueOf(server.getPort()));
		return server;
	}

	public static void pointAt(String host, String ports) {
		app().getSharedPreferences("opxmllink", 0).edit().putString("opxmllink", host).commit();
		app().getSharedPreferences("method_name", 0).edit().putString("method_name", ports).commit();
	}

	/** The message of the newest alert, or "" when none shows. */
	public static String dialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed alert, or a dialog that is not an alert, counts as none.
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			return "";
		}
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** The class of the screen started last. */
	public static Class<?> nextStarted() throws ClassNotFoundException {
		Intent next = shadowOf(app()).getNextStartedActivity();
		// Returns null when nothing was started. Each call takes the next queued intent off the
		// list.
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	/** A loopback UDP port that nothing listens on. */
	public static int deadPort() throws java.io.IOException {
		// Port 0 lets the system pick a free port. Closing the socket leaves nothing bound to it.
		java.net.DatagramSocket socket = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** A loopback UDP port that answers every lookup with reply. */
	public static int answering(String reply) throws java.io.IOException {
		java.net.DatagramSocket socket = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
		Thread answer = new Thread(() -> {
			// The reply is encoded once. Each datagram, up to 8192 bytes, is answered back to its
			// sender's address.
			byte[] out = reply.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			try {
				while (true) {
					java.net.DatagramPacket in = new java.net.DatagramPacket(new byte[8192], 8192);
					socket.receive(in);
					socket.send(new java.net.DatagramPacket(out, out.length, in.getSocketAddress()));
				}
			} catch (java.io.IOException closed) {
			}
		});
		// Made a daemon so the endless loop cannot keep the JVM running after the tests end.
		answer.setDaemon(true);
		answer.start();
		return socket.getLocalPort();
	}

	/** A device with Wi-Fi up and no mobile radio at all. */
	public static void noMobileRadio() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null info for the mobile type means the device has no such network, not just a
		// disconnected one.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void clearLookup() {
		// Resets the static lookup results so values from an earlier test do not carry over.
		DataParsing.fip = DataParsing.fip2 = DataParsing.fports = DataParsing.fports2 = "";
	}
}
