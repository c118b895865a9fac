/*
 * Row of the ADDRESS table, read from server JSON by getFromJSON and written back by toJson under
 * the same keys, so a round trip keeps each field. AddressDao binds and reads its five fields; the
 * customer link is the Customer_fID string plus a Customer cached by setCustomer.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An address of a customer: type 1 business, 2 delivery. A position of 0,0 means none is known.
 * The table has no key; a customer's rows are replaced by deleting them by Customer_fID.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private Integer type;
	private double mapLat;
	private double mapLng;
	/**
	 * Required: AddressDao always binds it, and its column is NOT NULL.
	 */
	private String Customer_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Customer customer;
	/**
	 * The Customer_fID for which the customer was cached.
	 */
	private String customer__resolvedKey;

	public Address() {
	}

	public Address(String address, Integer type, double mapLat, double mapLng, String Customer_fID) {
		this.address = address;
		this.type = type;
		this.mapLat = mapLat;
		this.mapLng = mapLng;
		this.Customer_fID = Customer_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public double getMapLat() {
		return mapLat;
	}

	public void setMapLat(double mapLat) {
		this.mapLat = mapLat;
	}

	public double getMapLng() {
		return mapLng;
	}

	public void setMapLng(double mapLng) {
		this.mapLng = mapLng;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	/**
	 * Null is refused because the column is NOT NULL; the lock makes the object, the id and the
	 * cached key change together.
	 */
	public void setCustomer(Customer customer) {
		if (customer == null) {
			throw new DaoException("To-one property 'Customer_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.customer = customer;
			Customer_fID = customer.getSystemID();
			customer__resolvedKey = Customer_fID;
		}
	}

	/** Never null: the loader inserts the result unchecked. */
	public static synchronized Address getFromJSON(JSONObject json) {
		Address address = new Address();
		// If a read throws, the raw JSON is logged and the partly filled address is still
		// returned; fields not reached stay null or 0.0.
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			address.setCustomer_fID(noExJson.getString("idCustomer"));
			address.setAddress(noExJson.getString("address"));
			address.setType(noExJson.getInt("type"));
			address.setMapLat(noExJson.getDouble("lat"));
			address.setMapLng(noExJson.getDouble("lng"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
		}
		return address;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// org.json refuses a NaN or infinite lat or lng, and then null is returned instead of the
		// object.
		try {
			json.put("idCustomer", getCustomer_fID());
			json.put("address", getAddress());
			json.put("type", getType());
			json.put("lat", getMapLat());
			json.put("lng", getMapLng());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}
