package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's Maps Android API class LatLng (a plain stand-in, not the real map service):
 * a point in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
