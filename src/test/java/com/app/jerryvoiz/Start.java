package com.app.jerryvoiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jerryvoiz.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provisioning.ProvisioningServer;

/**
 * Not a test: the README's start command. Launches Splash in Robolectric, the app's host here,
 * with the provisioning stand-in on loopback and the stored settings pointing at it, and
 * prints each screen that opens and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The data path is relative to the working directory; brand_key names the request field
		// that holds the pin.
		ProvisioningServer server = new ProvisioningServer("stubs/provisioning/brandpins.json", Splash.brand_key);
		// Points the stored settings at the server before Splash is built, so its first lookup
		// reaches it.
		AppRun.pointAt(server.getHost(), String.valueOf(server.getPort()));
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		show(screen);
		AppRun.waitFor(screen::isFinishing, 10000);
		Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
		// Builds the next screen from the started intent's class name and passes that intent
		// along, so its extras arrive.
		show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get());
		server.close();
	}

	private static void show(Activity screen) {
		System.out.println("[app] opened " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Hidden views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, marked "(hint)".
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
			System.out.println("[app]   " + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			// Only text views print; other views print nothing themselves, and groups recurse into
			// their children.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
