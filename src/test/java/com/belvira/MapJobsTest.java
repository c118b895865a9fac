/*
 * Robolectric tests of the customer map screen, opened from the customer list after an inherited
 * loginToMain. openMap taps the customer, opens its map and returns the GoogleMap; helpers then
 * read the map objects' private fields by reflection to check markers, polylines, camera and map
 * type. The menu helper drives the action-bar popup, and here() sets the device's last known
 * position for the road line.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.adapters.CustomerListAdapter;
import com.belvira.dao.Address;
import com.belvira.db.DBManager;
import com.belvira.testutil.AppTestBase;
import com.belvira.ui.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class MapJobsTest extends AppTestBase {

	/**
	 * Expected marker positions of the two addresses of "Ararat Market".
	 */
	private static final LatLng ABOVYAN = new LatLng(40.1814, 44.5146);
	private static final LatLng TUMANYAN = new LatLng(40.1835, 44.5172);

	private MapActivity map;

	/** From the customer list: tap the customer, then Map on its card. */
	private GoogleMap openMap(String name) {
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("FragmentCustomers").getView()
				.findViewById(R.id.list_contractors);
		// Waits up to 5 s for the 3 customers without asserting, so a shorter list fails later at
		// the name lookup.
		waitFor(() -> list.getAdapter().getCount() == 3, 5000);
		CustomerListAdapter adapter = (CustomerListAdapter) list.getAdapter();
		// Clicks every row whose name matches.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getName().equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		main.getSupportFragmentManager().findFragmentByTag("FragmentCustomerInfo").getView()
				.findViewById(R.id.layout_tools_map).performClick();
		Intent intent = waitForActivity(MapActivity.class, 3000);
		assertNotNull("map not started", intent);
		map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		assertEquals(name, ((TextView) map.findViewById(R.id.activity_title_textView)).getText().toString());
		// The GoogleMap of the map fragment whose fields the helpers below read.
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private void menu(int itemId) {
		map.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_options).performClick();
		clickPopupItem(itemId);
	}

	/** A field of a map stand-in, which keeps what the app sets on it. */
	private static <T> T field(Object standIn, String name) {
		return ReflectionHelpers.getField(standIn, name);
	}

	/** The points as "lat,lng" text. */
	private static List<String> at(LatLng... points) {
		List<String> out = new ArrayList<String>();
		for (LatLng p : points) {
			out.add(p.latitude + "," + p.longitude);
		}
		return out;
	}

	private static List<Marker> markers(GoogleMap gm) {
		return field(gm, "markers");
	}

	private static List<Polyline> polylines(GoogleMap gm) {
		return field(gm, "polylines");
	}

	private static CameraPosition camera(GoogleMap gm) {
		return field(gm, "cameraPosition");
	}

	/**
	 * Midpoint of the two markers, (40.18245, 44.5159), which the camera must target exactly when
	 * fitted to both.
	 */
	private static final LatLng CENTRE = new LatLng((40.1814 + 40.1835) / 2, (44.5146 + 44.5172) / 2);

	@Test
	public void oneMarkerPerAddressWithCoordinates() {
		loginToMain();
		// a third address without coordinates gets no marker
		DBManager.getInstance().getDefaultSession().getAddressDao().insert(new Address("8 Nalbandyan St", 1, 0, 0, "1"));
		GoogleMap gm = openMap("Ararat Market");
		// Three addresses give only 2 markers, in address order.
		assertEquals(2, markers(gm).size());
		assertEquals(at(ABOVYAN, TUMANYAN), at(markers(gm).get(0).getPosition(), markers(gm).get(1).getPosition()));
		assertEquals("1 Abovyan St, Yerevan", field(markers(gm).get(0), "title"));
		assertEquals(at(CENTRE), at(camera(gm).target)); // camera fitted to both markers
		// A fresh map uses the normal map type.
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, (int) field(gm, "mapType"));
	}

	@Test
	public void noCoordinatesNoMarkerNoRoad() {
		loginToMain();
		GoogleMap gm = openMap("Corner Kiosk");
		assertEquals(0, markers(gm).size());
		// With no markers the camera stays at the default centre 40.1776, 44.5126 with zoom
		// exactly 8.
		assertEquals(at(new LatLng(40.1776, 44.5126)), at(camera(gm).target)); // the default centre
		assertEquals(8, camera(gm).zoom, 0);
		here();
		menu(R.id.menu_lineconnecttwopoints);
		// Even with a known position, no marker means no line is drawn.
		assertEquals(0, polylines(gm).size());
	}

	/** The device's last known position. */
	private void here() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.17);
		here.setLongitude(44.50);
		// The same position is set for every provider, so whichever one the app asks gives 40.17,
		// 44.50.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setLastKnownLocation(provider, here);
		}
	}

	@Test
	public void mapMenu() {
		loginToMain();
		GoogleMap gm = openMap("Ararat Market");
		menu(R.id.menu_sethybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) field(gm, "mapType"));
		menu(R.id.menu_setnormal);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, (int) field(gm, "mapType"));
		menu(R.id.menu_showtraffic);
		assertTrue(gm.isTrafficEnabled());
		// A second tap on the same item turns traffic off again.
		menu(R.id.menu_showtraffic);
		assertEquals(false, gm.isTrafficEnabled());
		// My-location starts on, and its menu item turns it off.
		assertTrue(gm.isMyLocationEnabled());
		menu(R.id.menu_getcurrentlocation);
		assertEquals(false, gm.isMyLocationEnabled());

		// back to the customer after panning away
		gm.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(41, 45), 8));
		menu(R.id.menu_gotolocation);
		assertEquals(at(CENTRE), at(camera(gm).target));

		// the road: a line from the current location to the first marker
		here();
		menu(R.id.menu_lineconnecttwopoints);
		// Exactly one polyline, from the set position to ABOVYAN, the first marker.
		assertEquals(1, polylines(gm).size());
		List<LatLng> road = field(polylines(gm).get(0), "points");
		assertEquals(at(new LatLng(40.17, 44.50), ABOVYAN), at(road.toArray(new LatLng[0])));

		// The action-bar back button must finish the map screen.
		map.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_back).performClick();
		assertTrue(map.isFinishing());
	}
}
