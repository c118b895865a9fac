/*
 * Shows one customer's addresses as map markers and moves the camera to fit them. A custom action
 * bar has back and an options popup whose items go through onOptionsItemSelected: map type,
 * traffic, my-location, reload markers and a road from the current location to the first marker.
 * The customer comes from the "Customer" intent extra, and markerPointstoshow holds the markers
 * added by the latest reload, which camera fitting and routing read.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvira.MapTools;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.dao.Address;
import com.belvira.dao.Customer;
import com.belvira.db.DBManager;
import com.fontawesome.ButtonAwesome;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrono.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends ActionBarActivity {

	GoogleMap googleMap;
	/**
	 * Filled by setLocation and cleared at the start of each editCustomer, so it holds only the
	 * markers of the latest reload.
	 */
	private ArrayList<Marker> markerPointstoshow = new ArrayList<Marker>();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// A failure while building the custom action bar is logged and setup goes on to the map.
		try {
			ActionBar actionBar = getSupportActionBar();

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);

			// Inflate your custom layout
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, which is why InflateParams is suppressed above.
			final View customActionBar = mInflater.inflate(R.layout.custom_action_bar_map, null, false);

			actionbar_back = customActionBar.findViewById(R.id.actionbar_back);
			actionbar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			actionbar_options = customActionBar.findViewById(R.id.actionbar_options);
			actionbar_options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Creating the instance of PopupMenu
					PopupMenu popupMenu = new PopupMenu(MapActivity.this, actionbar_options);
					popupMenu.inflate(R.menu.menu_map);

					// Registering a click listener for the menu item in the
					// popup menu
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem arg0) {
							// Popup items reuse the options-menu handler, so both paths act the
							// same.
							onOptionsItemSelected(arg0);
							return true;
						}
					});
					popupMenu.show();

				}
			});

			actionBar.setCustomView(customActionBar);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		} catch (Exception e) {
			DBManager.p("Exeption e = " + e.getMessage());
		}

		txt_tit = (TextView) findViewById(R.id.activity_title_textView);
		ButtonAwesome actionbar_select = (ButtonAwesome) findViewById(R.id.actionbar_select);
		// The select button is optional in the layout; when it exists it reloads the customer's
		// markers.
		if (actionbar_select != null) {
			actionbar_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editCustomer();
				}
			});
		}

		// Any exception here ends map setup with no message, including a stored coordinate that is
		// not a number.
		try {
			if (googleMap == null) {
				googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
				googleMap.setMyLocationEnabled(true);

				// Stored as strings; with nothing stored the camera starts at latitude 45,
				// longitude 40, zoom 8, until editCustomer moves it to the customer's markers.
				Double lat = Double.valueOf(SharedPreferencesHelper.getStringData(SPKEYS.defaultLat, "45"));
				Double lan = Double.valueOf(SharedPreferencesHelper.getStringData(SPKEYS.defaultLan, "40"));
				LatLng defLoc = new LatLng(lat, lan);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defLoc, 8));
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			editCustomer();
		} catch (Exception e) {

		}

	}

	private View actionbar_back;
	private View actionbar_options;
	private TextView txt_tit;

	private void editCustomer() {

		markerPointstoshow.clear();
		// getExtras() must be non-null; the "Customer" value may be absent, which leaves the map
		// at the default location.
		Customer customer = (Customer) getIntent().getExtras().get("Customer");

		if (customer != null) {
			txt_tit.setText(customer.getName());

			List<Address> list_address = customer.getAddressList();
			for (Address ad : list_address) {
				double lat = ad.getMapLat();
				double lng = ad.getMapLng();

				DBManager.p("CustomerCustomerCustomer = " + customer + " Lat = " + lat + " Lng = " + lng);
				// An address is skipped if either coordinate is exactly 0, for example (0.0,
				// 30.5), so untouched 0/0 addresses put no marker in the sea.
				if (lat != 0 && lng != 0)
					setLocation(ad);
			}

			setCenterMarkerToView();
		}
	}

	public void setCenterMarkerToView() {
		// One marker: fly to it at zoom 17 with a 30° tilt. Two or more: fit their bounds in a
		// 400×400 px area with 5 px padding. None: the camera stays where it is.
		if (markerPointstoshow.size() == 1) {
			CameraPosition cameraPosition = new CameraPosition.Builder().target(markerPointstoshow.get(0).getPosition())
					.zoom(17).bearing(0).tilt(30).build();
			googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else if (markerPointstoshow.size() > 1) {
			int areaSize = 400;
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			for (Marker m : markerPointstoshow) {
				b.include(m.getPosition());
			}
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), areaSize, areaSize, 5);
			googleMap.animateCamera(cu);
		}
	}

	public void setLocation(Address address) {
		LatLng lt = new LatLng(address.getMapLat(), address.getMapLng());
		// The marker's title is the address text, shown when it is tapped.
		Marker marker = googleMap.addMarker(new MarkerOptions().position(lt).title(address.getAddress()));
		markerPointstoshow.add(marker);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Switches the map type to normal
		case R.id.menu_setnormal:
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;

		// Switches the map type to hybrid
		case R.id.menu_sethybrid:
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;

		// Switches enables the Traffic layer
		// if disabled and disables if enabled
		case R.id.menu_showtraffic:
			// Flips the traffic layer.
			googleMap.setTrafficEnabled(googleMap.isTrafficEnabled() ? false : true);
			break;

		// Shows the customer's addresses again
		case R.id.menu_gotolocation:
			editCustomer();
			break;

		// Enables / disables user current location
		case R.id.menu_getcurrentlocation:
			// Flips the my-location layer.
			googleMap.setMyLocationEnabled(googleMap.isMyLocationEnabled() ? false : true);
			break;

		// Shows the road from the current location to the first marker
		case R.id.menu_lineconnecttwopoints:

			// Routes to the first marker only, the first geocoded address in the customer's list.
			// With no markers nothing happens.
			if (markerPointstoshow != null && markerPointstoshow.size() > 0) {

				MapTools tol = new MapTools(googleMap);
				LatLng currentLocation = tol.getCurrentLocation();
				Marker marker = markerPointstoshow.get(0);
				tol.showRoad(currentLocation, marker.getPosition());
			}

			break;

		}
		// Returns true for every item, handled or not.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set right after the back press, so the closing screen slides out to the right as the one
		// below slides in from the left.
		overridePendingTransition(R.animator.anim_obj_slide_in_left, R.animator.anim_obj_slide_out_right);

	}
}
