/*
 * Takes one snapshot of the last known position at construction, trying GPS first and then the
 * network provider. The getters only report that snapshot.
 */
package com.app.jerryvoiz.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS or the network provider.
 */
public class GetLocation {

	private boolean canGetLocation = false;
	private Location location;

	public GetLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// canGetLocation turns true when any provider is enabled, even if neither has a
				// last known position, so the getters can still return 0.0.
				if (lm.isProviderEnabled(provider)) {
					canGetLocation = true;
					// The network fix is used only when GPS is off, denied, or has no last known
					// position.
					if (location == null) {
						location = lm.getLastKnownLocation(provider);
					}
				}
			} catch (SecurityException e) {
				// A missing permission skips only this provider; the loop goes on to the next one.
				Log.e("GetLocation", "No permission for " + provider);
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}
}
