/*
 * Holds one route as a greenDAO-style entity tied to a manager and, through Route_Customer link
 * rows, to customers. An attached DaoSession lets getManager and getRoute_CustomerList load lazily
 * and lets delete, update and refresh reach the RouteDao. The JSON constructor and getFromJSON
 * build detached routes from two differently keyed payloads, and storeInMap indexes the first kind
 * by systemID. toJson and getCustomers walk the relations, so they need a session unless the
 * relation is already cached.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route implements Serializable {

	private static final long serialVersionUID = 2756011206493040653L;

	private String systemID;
	private Long orderNumber;
	private java.util.Date createdAt;
	private String name;
	private java.util.Date updatedAt;
	private String Manager_fID;
	/**
	 * Only the JSON constructor fills this; routes built any other way return null from
	 * getCustomerIds.
	 */
	private transient List<String> customerIds;

	/**
	 * Cached Manager paired with the Manager_fID value it was loaded for.
	 */
	private Manager manager;
	private String manager__resolvedKey;

	/**
	 * Null until the first getRoute_CustomerList call or after resetRoute_CustomerList.
	 */
	private List<Route_Customer> route_CustomerList;

	/**
	 * Set by __setDaoSession. While it is null, relation loads and delete, update and refresh
	 * throw DaoException.
	 */
	private transient DaoSession daoSession;
	private transient RouteDao myDao;

	public Route() {
	}

	public Route(String systemID) {
		this.systemID = systemID;
	}

	public Route(String systemID, Long orderNumber, java.util.Date createdAt, String name,
			java.util.Date updatedAt, String Manager_fID) {
		this.systemID = systemID;
		this.orderNumber = orderNumber;
		this.createdAt = createdAt;
		this.name = name;
		this.updatedAt = updatedAt;
		this.Manager_fID = Manager_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getRouteDao() : null;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public Long getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Long orderNumber) {
		this.orderNumber = orderNumber;
	}

	public java.util.Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(java.util.Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.util.Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(java.util.Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getManager_fID() {
		return Manager_fID;
	}

	public void setManager_fID(String Manager_fID) {
		this.Manager_fID = Manager_fID;
	}

	/** To-one relationship, resolved on first access. */
	public Manager getManager() {
		String __key = this.Manager_fID;
		// Queries again when nothing has been resolved yet, or when the resolved key is not the
		// same String reference as Manager_fID. A cached manager needs no session.
		if (manager__resolvedKey == null || manager__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ManagerDao targetDao = daoSession.getManagerDao();
			Manager managerNew = targetDao.load(__key);
			// The query runs outside the lock; only storing the object together with its key is
			// synchronized.
			synchronized (this) {
				manager = managerNew;
				manager__resolvedKey = __key;
			}
		}
		return manager;
	}

	public void setManager(Manager manager) {
		// Null is rejected because Manager_fID is declared not-null.
		if (manager == null) {
			throw new DaoException(
					"To-one property 'Manager_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.manager = manager;
			// Keeps the foreign key and the cached object consistent, so the next getManager skips
			// the query.
			Manager_fID = manager.getSystemID();
			manager__resolvedKey = Manager_fID;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Route_Customer> getRoute_CustomerList() {
		// Double-checked: the query runs unlocked, and a list installed meanwhile by another
		// thread is kept.
		if (route_CustomerList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			Route_CustomerDao targetDao = daoSession.getRoute_CustomerDao();
			List<Route_Customer> route_CustomerListNew = targetDao
					._queryRoute_Route_CustomerList(systemID);
			synchronized (this) {
				if (route_CustomerList == null) {
					route_CustomerList = route_CustomerListNew;
				}
			}
		}
		return route_CustomerList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetRoute_CustomerList() {
		route_CustomerList = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		// Clearing the links first makes the next getRoute_CustomerList query again instead of
		// returning links cached before the reload.
		resetRoute_CustomerList();
		myDao.refresh(this);
	}

	/**
	 * Reads createdAt, name, orderNumber, systemID, managerID and the customers id array. The link
	 * list stays null, so later relation calls need a session.
	 */
	public Route(JSONObject json) {
		customerIds = new ArrayList<String>();
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			// Both timestamps share one Date instance built from epoch milliseconds.
			createdAt = updatedAt = new Date(noExJson.getLong("createdAt"));
			name = noExJson.getString("name");
			orderNumber = noExJson.getLong("orderNumber");
			systemID = noExJson.getString("systemID");
			Manager_fID = noExJson.getString("managerID");
			JSONArray customerIdsArray = noExJson.getJSONArray("customers");

			for (int i = 0; i < customerIdsArray.length(); i++) {
				customerIds.add(customerIdsArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads keys idUsers, name and IdRout, leaving orderNumber and the dates null. Any exception
	 * logs the payload through DBManager.p and returns null.
	 */
	public static synchronized Route getFromJSON(JSONObject json) {
		Route route;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			route = new Route();
			synchronized (route) {

				route.setManager_fID(noExJson.getString("idUsers"));
				route.setName(noExJson.getString("name"));
				route.setSystemID(noExJson.getString("IdRout"));

			}
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			route = null;
		}
		return route;
	}

	@Override
	public String toString() {
		// Uses the raw Manager_fID, so no lookup happens. For example, ids "r1" and "m1" with name
		// "North" give "r1 - North : m1".
		return this.getSystemID() + " - " + this.getName() + " : " + this.getManager_fID();

	}

	/**
	 * createdAt must be set, and the manager and link lists are loaded if not cached. A
	 * JSONException returns null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("createdAt", getCreatedAt().getTime());
			json.put("name", getName());
			json.put("orderNumber", getOrderNumber());
			json.put("systemID", getSystemID());
			json.put("managerID", getManager().getSystemID());

			JSONArray customerIds = new JSONArray();
			for (Route_Customer rc : getRoute_CustomerList()) {
				// Customer ids come through each link row's own Customer relation, in link order.
				customerIds.put(rc.getCustomer().getSystemID());

			}
			json.put("customers", customerIds);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Static Part */
	public static HashMap<String, Route> storeInMap(JSONArray array) {
		// Each element is keyed by systemID; a duplicate id replaces the earlier route, and a
		// non-object element is logged and skipped.
		HashMap<String, Route> map = new HashMap<String, Route>();
		for (int i = 0; i < array.length(); i++) {
			try {
				Route item = new Route(array.getJSONObject(i));
				map.put(item.getSystemID(), item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Builds a new list on each call, with one customer per link row in link order.
	 */
	public List<Customer> getCustomers() {
		List<Customer> customers = new ArrayList<Customer>();
		for (Route_Customer rc : getRoute_CustomerList()) {
			customers.add(rc.getCustomer());
		}
		return customers;
	}

	public List<String> getCustomerIds() {
		return customerIds;
	}

}
