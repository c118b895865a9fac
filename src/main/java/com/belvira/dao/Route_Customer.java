/*
 * Pairs a route ID with a customer ID, built either from a cursor row by Route_CustomerDao or from
 * server JSON by getFromJSON. Once the DAO attaches a DaoSession, getCustomer loads the linked
 * Customer through the session's CustomerDao and caches it with the key it was loaded for.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Places a customer on a route.
 */
public class Route_Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Route_fID;
	private String Customer_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/**
	 * Cache for getCustomer. setCustomer_fID does not touch it; getCustomer compares the stored
	 * key with Customer_fID to decide whether to reload.
	 */
	private Customer customer;
	private String customer__resolvedKey;

	public Route_Customer() {
	}

	public Route_Customer(String Route_fID, String Customer_fID) {
		this.Route_fID = Route_fID;
		this.Customer_fID = Customer_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public String getRoute_fID() {
		return Route_fID;
	}

	public void setRoute_fID(String Route_fID) {
		this.Route_fID = Route_fID;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	/** To-one relationship, resolved on first access. */
	public Customer getCustomer() {
		String __key = this.Customer_fID;
		if (customer__resolvedKey == null || customer__resolvedKey != __key) {
			// Entities from getFromJSON or a constructor have no session until a DAO attaches one.
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			CustomerDao targetDao = daoSession.getCustomerDao();
			Customer customerNew = targetDao.load(__key);
			// The load runs without the lock, and only the paired write of the object and its key
			// is synchronized. A null load result is cached as well.
			synchronized (this) {
				customer = customerNew;
				customer__resolvedKey = __key;
			}
		}
		return customer;
	}

	/** Never null: the loader inserts the result unchecked. */
	public static synchronized Route_Customer getFromJSON(JSONObject json) {
		Route_Customer route_Customer = new Route_Customer();
		try {
			// Missing keys give empty strings. A null json throws here, which leaves both IDs
			// null.
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			route_Customer.setRoute_fID(noExJson.getString("idRout"));
			route_Customer.setCustomer_fID(noExJson.getString("idCustomer"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
		}
		return route_Customer;
	}

}
