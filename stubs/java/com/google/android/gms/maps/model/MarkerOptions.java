package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's Maps Android API class MarkerOptions (a plain stand-in, not the real map
 * service).
 */
public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
