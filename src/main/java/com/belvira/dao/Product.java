/*
 * Holds one product as a greenDAO-style entity: plain fields mirror stored columns, and a
 * DaoSession attached through __setDaoSession lets the relation getters lazily load the unit, the
 * manager, and the folder-link, order-item and history rows. The same session lets delete, update
 * and refresh reach the ProductDao. Two JSON readers build detached products from differently
 * keyed payloads. toJson writes a product back out and walks the manager and folder relations, so
 * it needs a session unless those are already cached. To-one caches remember the key they were
 * loaded for, and to-many caches stay until the matching reset method nulls them.
 */
package com.belvira.dao;

import android.os.Environment;

import com.belvira.MyProduct;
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

/**
 * Fulfils MyProduct through the overridden getters plus isFolder and getLogoPath. Java
 * serialization skips the transient session, DAO and folderIds fields.
 */
public class Product extends MyProduct implements Serializable {

	private static final long serialVersionUID = 7448790667352758445L;
	private String systemID;
	private Long orderNumber;
	private java.util.Date createdAt;
	private String name;
	private java.util.Date updatedAt;
	private double availableQuantity;
	private String Barcode;
	private String icon;
	private double price;
	private String Unit_fID;
	private String Manager_fID;

	/**
	 * Only the JSON constructor fills this, so products made any other way return null from
	 * getFolderIds.
	 */
	private transient List<String> folderIds;
	/**
	 * Cached Unit paired with the Unit_fID value it was loaded for; getUnit compares the two to
	 * decide whether to query again.
	 */
	private Unit unit;
	private String unit__resolvedKey;

	private Manager manager;
	private String manager__resolvedKey;

	/**
	 * Lazily loaded relation lists, null until the first getter call or after a reset.
	 */
	private List<Folder_Product> folder_ProductList;
	private List<OrderItem> orderItemList;
	private List<OrderItemHist> orderItemHistList;

	/**
	 * Set by __setDaoSession. While it is null, relation getters that need a query, and delete,
	 * update and refresh, throw DaoException.
	 */
	private transient DaoSession daoSession;
	private transient ProductDao myDao;

	public Product() {
	}

	public Product(String systemID) {
		this.systemID = systemID;
	}

	public Product(String systemID, Long orderNumber, java.util.Date createdAt, String name,
			java.util.Date updatedAt, double availableQuantity, String Barcode, String icon,
			double price, String Unit_fID, String Manager_fID) {
		this.systemID = systemID;
		this.orderNumber = orderNumber;
		this.createdAt = createdAt;
		this.name = name;
		this.updatedAt = updatedAt;
		this.availableQuantity = availableQuantity;
		this.Barcode = Barcode;
		this.icon = icon;
		this.price = price;
		this.Unit_fID = Unit_fID;
		this.Manager_fID = Manager_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches both the session and the DAO in one step.
		myDao = daoSession != null ? daoSession.getProductDao() : null;
	}

	@Override
	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	@Override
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

	@Override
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

	public double getAvailableQuantity() {
		return availableQuantity;
	}

	public void setAvailableQuantity(double availableQuantity) {
		this.availableQuantity = availableQuantity;
	}

	public String getBarcode() {
		return Barcode;
	}

	public void setBarcode(String Barcode) {
		this.Barcode = Barcode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getUnit_fID() {
		return Unit_fID;
	}

	public void setUnit_fID(String Unit_fID) {
		this.Unit_fID = Unit_fID;
	}

	public String getManager_fID() {
		return Manager_fID;
	}

	public void setManager_fID(String Manager_fID) {
		this.Manager_fID = Manager_fID;
	}

	/** To-one relationship, resolved on first access. */
	public Unit getUnit() {
		String __key = this.Unit_fID;
		// Queries again when nothing has been resolved yet, or when the resolved key is not the
		// same String reference as Unit_fID. A cached value is returned without a session.
		if (unit__resolvedKey == null || unit__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UnitDao targetDao = daoSession.getUnitDao();
			Unit unitNew = targetDao.load(__key);
			// The load runs outside the lock; only the object and its key are stored together
			// under it, so readers never see one without the other.
			synchronized (this) {
				unit = unitNew;
				unit__resolvedKey = __key;
			}
		}
		return unit;
	}

	public void setUnit(Unit unit) {
		// Null is rejected because Unit_fID is declared not-null.
		if (unit == null) {
			throw new DaoException(
					"To-one property 'Unit_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.unit = unit;
			// Rewrites the foreign key from the object and marks it resolved, so the next getUnit
			// returns this instance without a query.
			Unit_fID = unit.getSystemID();
			unit__resolvedKey = Unit_fID;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Manager getManager() {
		String __key = this.Manager_fID;
		// Same caching scheme as getUnit, keyed by Manager_fID.
		if (manager__resolvedKey == null || manager__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ManagerDao targetDao = daoSession.getManagerDao();
			Manager managerNew = targetDao.load(__key);
			synchronized (this) {
				manager = managerNew;
				manager__resolvedKey = __key;
			}
		}
		return manager;
	}

	public void setManager(Manager manager) {
		if (manager == null) {
			throw new DaoException(
					"To-one property 'Manager_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.manager = manager;
			Manager_fID = manager.getSystemID();
			manager__resolvedKey = Manager_fID;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Folder_Product> getFolder_ProductList() {
		// Checks for null outside the lock, queries without holding it, then re-checks under the
		// lock. If another thread installed a list first, that list wins and the new result is
		// dropped.
		if (folder_ProductList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			Folder_ProductDao targetDao = daoSession.getFolder_ProductDao();
			List<Folder_Product> folder_ProductListNew = targetDao
					._queryProduct_Folder_ProductList(systemID);
			synchronized (this) {
				if (folder_ProductList == null) {
					folder_ProductList = folder_ProductListNew;
				}
			}
		}
		return folder_ProductList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetFolder_ProductList() {
		folder_ProductList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<OrderItem> getOrderItemList() {
		// Same lazy, double-checked loading as getFolder_ProductList, over OrderItem rows.
		if (orderItemList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderItemDao targetDao = daoSession.getOrderItemDao();
			List<OrderItem> orderItemListNew = targetDao._queryProduct_OrderItemList(systemID);
			synchronized (this) {
				if (orderItemList == null) {
					orderItemList = orderItemListNew;
				}
			}
		}
		return orderItemList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetOrderItemList() {
		orderItemList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<OrderItemHist> getOrderItemHistList() {
		// Same lazy loading again, over OrderItemHist rows.
		if (orderItemHistList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderItemHistDao targetDao = daoSession.getOrderItemHistDao();
			List<OrderItemHist> orderItemHistListNew = targetDao
					._queryProduct_OrderItemHistList(systemID);
			synchronized (this) {
				if (orderItemHistList == null) {
					orderItemHistList = orderItemHistListNew;
				}
			}
		}
		return orderItemHistList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetOrderItemHistList() {
		orderItemHistList = null;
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
		// Unlike the reset methods, this leaves any cached relation lists in place, so they can
		// still hold rows loaded before the refresh.
		myDao.refresh(this);
	}

	/**
	 * Builds a detached product from keys createdAt, name, orderNumber, systemID, managerID, price
	 * and folderIDs. The folder-link and order-item lists start empty, so their getters return
	 * them without needing a session.
	 */
	public Product(JSONObject json) {
		folder_ProductList = new ArrayList<Folder_Product>();
		orderItemList = new ArrayList<OrderItem>();
		folderIds = new ArrayList<String>();
		try {

			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			// Both timestamps share one Date built from epoch milliseconds. For example, 1000
			// gives one second after the epoch, and mutating either field changes both.
			createdAt = updatedAt = new Date(noExJson.getLong("createdAt"));
			name = noExJson.getString("name");
			orderNumber = noExJson.getLong("orderNumber");
			systemID = noExJson.getString("systemID");

			Manager_fID = noExJson.getString("managerID");
			price = noExJson.getDouble("price");

			JSONArray folderIdsArray = noExJson.getJSONArray("folderIDs");

			// Folder ids are copied in array order into folderIds.
			for (int i = 0; i < folderIdsArray.length(); i++) {
				folderIds.add(folderIdsArray.getString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emits the constructor's keys plus idUnit. createdAt must be non-null. getManager and
	 * getFolder_ProductList may query, so a detached product throws DaoException unless both are
	 * cached.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("createdAt", getCreatedAt().getTime());
			json.put("name", getName());
			json.put("orderNumber", getOrderNumber());
			json.put("systemID", getSystemID());
			json.put("managerID", getManager().getSystemID());
			json.put("idUnit", getUnit_fID());
			json.put("price", getPrice());
			JSONArray folderIds = new JSONArray();
			for (Folder_Product fp : getFolder_ProductList()) {
				// Each folder id is read through the link row's own Folder relation.
				folderIds.put(fp.getFolder().getSystemID());

			}
			json.put("folderIDs", folderIds);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Static Part */
	public static HashMap<String, Product> storeInMap(JSONArray array) {
		// Each element is keyed by systemID, and a later element with the same systemID replaces
		// the earlier one. An element that is not an object is logged and skipped.
		HashMap<String, Product> map = new HashMap<String, Product>();
		for (int i = 0; i < array.length(); i++) {
			try {
				Product item = new Product(array.getJSONObject(i));
				map.put(item.getSystemID(), item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getLogoPath() {
		String path = null;

		// Null, empty and the literal text "null" all mean no icon and give null. Otherwise an
		// icon "a.png" gives the external storage root followed by /AraqichData/ProductLogo/a.png.
		if (this.icon != null && !this.icon.isEmpty() && !this.icon.equalsIgnoreCase("null")) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/AraqichData/ProductLogo/" + this.icon;
		}
		return path;
	}

	/**
	 * Reads a different key set (managerId, name, price, IdProduct, barcode, idUnit,
	 * availableQuantity, icon) into a detached product, leaving createdAt, updatedAt and
	 * orderNumber null. Any exception yields null. The static synchronized modifier serializes
	 * calls on the Product class.
	 */
	public static synchronized Product getFromJSON(JSONObject json) {
		Product product;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			product = new Product();
			synchronized (product) {

				product.setManager_fID(noExJson.getString("managerId"));
				product.setName(noExJson.getString("name"));
				product.setPrice(noExJson.getDouble("price"));
				product.setSystemID(noExJson.getString("IdProduct"));
				product.setBarcode(noExJson.getString("barcode"));
				product.setUnit_fID(noExJson.getString("idUnit"));
				product.setAvailableQuantity(noExJson.getDouble("availableQuantity"));
				product.setIcon(noExJson.getString("icon"));

			}
		} catch (Exception e) {
			product = null;
		}
		return product;

	}

	/**
	 * Returns the internal list itself, so changes by the caller show up in this product.
	 */
	public List<String> getFolderIds() {
		return folderIds;
	}

}
