package com.belvira;

import android.location.Location;

import com.belvira.GCM.LocationFunctions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Map helpers for MapActivity.
 */
public class MapTools {
	private GoogleMap googleMap;

	public MapTools(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	/**
	 * The device's last known position, or null when there is none.
	 */
	public LatLng getCurrentLocation() {
		try {
			Location location = LocationFunctions.getInstance().getLocation();
			if (location != null)
				return new LatLng(location.getLatitude(), location.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Draws a straight line between the two points; nothing when one of them is null.
	 */
	public void showRoad(LatLng from, LatLng to) {
		if (from == null || to == null)
			return;
		googleMap.addPolyline(new PolylineOptions().add(from, to));
	}
}
