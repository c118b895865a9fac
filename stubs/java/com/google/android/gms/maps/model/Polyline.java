package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's Maps Android API class Polyline (a plain stand-in, not the real map
 * service): made by GoogleMap.addPolyline, it keeps a copy of the points.
 */
public final class Polyline {

	private final List<LatLng> points;

	public Polyline(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}
}
