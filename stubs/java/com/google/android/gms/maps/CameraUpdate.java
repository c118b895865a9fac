package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google's Maps Android API class CameraUpdate (a plain stand-in, not the real map
 * service). Made by CameraUpdateFactory: either a full camera position, or bounds whose center
 * becomes the target while zoom, tilt and bearing stay as they were.
 */
public final class CameraUpdate {

	private final CameraPosition position;
	private final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}

	CameraPosition apply(CameraPosition current) {
		if (position != null)
			return position;
		return new CameraPosition(bounds.getCenter(), current.zoom, current.tilt, current.bearing);
	}
}
