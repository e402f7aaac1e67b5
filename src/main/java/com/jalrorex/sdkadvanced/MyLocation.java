package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Finds where a receipt is made. getLocation hands the newest last known fix of the enabled
 * providers (null when there is none) to the result at once, asks those providers for updates,
 * and hands on each fix that comes in until removeGPS.
 */
class MyLocation {

	private LocationManager mLocationManager = null;
	private LocationResult mLocationResult = null;

	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			mLocationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	void getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnown = null;
		for (String provider : mLocationManager.getProviders(true)) {
			mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
				lastKnown = location;
			}
		}
		result.gotLocation(lastKnown);
	}

	void removeGPS() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
