package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's Maps Android API class Marker (a plain stand-in, not the real map service):
 * made by GoogleMap.addMarker.
 */
public final class Marker {

	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}
}
