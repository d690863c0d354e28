package net.brasaro.carhire.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Responsible for updating and storing of the user's current location.
 */
public class LocationUtils implements LocationListener {

	/**
	 * Shared by all instances and null until connect() or onLocationChanged() supplies a fix, so
	 * callers must handle null.
	 */
	private static Location currentLocation;

	/**
	 * @return the currentLocation
	 */
	public static Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * method checks whether user has location service enabled on his device
	 */
	public static boolean isLocationServiceEnabled(Context context) {
		LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gpsEnabled || networkEnabled;
	}

	/**
	 * Returns a string specific format for use in making API request, to query
	 * for nearby results near the user's current location. If current location
	 * is not available, returns null.
	 */
	public static String returnLongLatForQuery() {
		if (currentLocation != null) {
			// Produces "latitude,longitude" using Java's default double formatting, e.g.
			// "55.95,-3.19".
			return currentLocation.getLatitude() + "," + currentLocation.getLongitude();
		}
		return null;

	}

	/**
	 * If it is needed to connect to location service
	 * 
	 * @param context
	 *            calling activity
	 */
	public void connect(Context context) {
		final LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnownLocationByGPS = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location lastKnownLocationByNetwork = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (lastKnownLocationByGPS != null && lastKnownLocationByNetwork != null) {
			// When both providers have a fix, the newer timestamp wins; on a tie the GPS fix is
			// kept.
			currentLocation = lastKnownLocationByGPS.getTime() < lastKnownLocationByNetwork.getTime() ? lastKnownLocationByNetwork
					: lastKnownLocationByGPS;
		} else if (lastKnownLocationByGPS != null) {
			currentLocation = lastKnownLocationByGPS;
		} else {
			// Still null here if neither provider has a last known fix.
			currentLocation = lastKnownLocationByNetwork;
        }

		// Fresh updates are requested only when there is no fix or it is older than 10 minutes
		// (600000 ms).
		if (currentLocation == null
				|| Calendar.getInstance().getTimeInMillis() - currentLocation.getTime() > DateUtils.MINUTE_IN_MILLIS * 10) {
			if (!LocationManager.GPS_PROVIDER.equalsIgnoreCase("null")) {
				// GPS minimum interval is 50 ms and network 500 ms; a minimum distance of 0
				// reports every change.
				lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 0, this);
			}
			if (!LocationManager.NETWORK_PROVIDER.equalsIgnoreCase("null")) {
				lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
			}
		}

		// If this hasn't finished in 30 seconds, disable the listener
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs after 30000 ms even when no updates were requested. new Handler() needs a
				// Looper on the thread calling connect().
				if (lManager != null) {
					lManager.removeUpdates(LocationUtils.this);
				}
			}
		}, 30000);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix is always taken. After that a network fix always replaces it, while a GPS
		// fix replaces it only if its accuracy radius is smaller.
		if (currentLocation == null) {
			currentLocation = location;
		} else {
			if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				currentLocation = location;
			} else {
				if (location.getAccuracy() < currentLocation.getAccuracy()) {
					currentLocation = location;
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
