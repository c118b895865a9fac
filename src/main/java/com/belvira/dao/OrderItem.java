/*
 * Holds one line of an unsent order as a greenDAO entity whose row mapping lives in OrderItemDao,
 * which sets its session through __setDaoSession when the line is attached. getOrder and
 * getProduct use that session to load the linked Order and Product by their foreign keys, then
 * cache the result with the key it was loaded for. The setters write the object, the key and the
 * cached key together under the instance lock. The hand-written part converts a line to and from
 * the server's JSON keys and copies it into an OrderItemHist.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an unsent order. priceDef is the product's list price, price the one charged.
 * nameProduct keeps the product's name for when the product row is gone.
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String systemID;
	private Date createdAt;
	private Date updatedAt;
	private double quantity;
	private double price;
	private double priceDef;
	private String nameProduct;
	private String Order_fID;
	private String Product_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Order order;
	/**
	 * The Order_fID value the cached order was loaded for; null means the order has not been
	 * loaded yet.
	 */
	private String order__resolvedKey;

	private Product product;
	private String product__resolvedKey;

	public OrderItem() {
	}

	public OrderItem(String systemID) {
		this.systemID = systemID;
	}

	public OrderItem(String systemID, Date createdAt, Date updatedAt, double quantity, double price, double priceDef, String nameProduct, String Order_fID, String Product_fID) {
		this.systemID = systemID;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.quantity = quantity;
		this.price = price;
		this.priceDef = priceDef;
		this.nameProduct = nameProduct;
		this.Order_fID = Order_fID;
		this.Product_fID = Product_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPriceDef() {
		return priceDef;
	}

	public void setPriceDef(double priceDef) {
		this.priceDef = priceDef;
	}

	public String getNameProduct() {
		return nameProduct;
	}

	public void setNameProduct(String nameProduct) {
		this.nameProduct = nameProduct;
	}

	public String getOrder_fID() {
		return Order_fID;
	}

	public void setOrder_fID(String Order_fID) {
		this.Order_fID = Order_fID;
	}

	public String getProduct_fID() {
		return Product_fID;
	}

	public void setProduct_fID(String Product_fID) {
		this.Product_fID = Product_fID;
	}

	/** To-one relationship, resolved on first access. */
	public Order getOrder() {
		String __key = this.Order_fID;
		// The load runs outside the lock; only the cache update below is synchronized.
		if (order__resolvedKey == null || order__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderDao targetDao = daoSession.getOrderDao();
			// A missing row gives a null order, which is cached like any other result.
			Order orderNew = targetDao.load(__key);
			synchronized (this) {
				order = orderNew;
				order__resolvedKey = __key;
			}
		}
		return order;
	}

	public void setOrder(Order order) {
		synchronized (this) {
			this.order = order;
			// Clearing the order also clears the foreign key; for example, setOrder(null) leaves
			// Order_fID null.
			Order_fID = order == null ? null : order.getSystemID();
			order__resolvedKey = Order_fID;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Product getProduct() {
		String __key = this.Product_fID;
		if (product__resolvedKey == null || product__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ProductDao targetDao = daoSession.getProductDao();
			Product productNew = targetDao.load(__key);
			synchronized (this) {
				product = productNew;
				product__resolvedKey = __key;
			}
		}
		return product;
	}

	/** Also keeps the product's name for when the product row is gone. */
	public void setProduct(Product product) {
		synchronized (this) {
			this.product = product;
			Product_fID = product == null ? null : product.getSystemID();
			product__resolvedKey = Product_fID;
			if (product != null) {
				// Only a non-null product refreshes the name, so setProduct(null) clears
				// Product_fID but keeps the old nameProduct.
				nameProduct = product.getName();
			}
		}
	}

	/* Start Non Generated Code */

	/** The history copy keeps the same systemID and points to the order's history copy. */
	public OrderItemHist createOrderItemHist() {
		// Order_fID fills the OrderHist_fID slot of the copy, so the link holds only if the
		// order's history row has the same systemID as the order.
		return new OrderItemHist(systemID, createdAt, updatedAt, quantity, price, priceDef, nameProduct, Order_fID, Product_fID);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("IdOrderItem", getSystemID());
			json.put("idOrder", getOrder_fID());
			json.put("idProduct", getProduct_fID());
			json.put("quantity", getQuantity());
			json.put("price", getPrice());
			json.put("priceDef", getPriceDef());
			json.put("nameProduct", getNameProduct());
			// The ternary boxes the time to Long, so a null Date puts null. JSONObject.put with a
			// null value removes the key, which leaves "createdAt" absent. Null ids or a null name
			// likewise leave their keys out.
			json.put("createdAt", createdAt != null ? createdAt.getTime() : null);
			json.put("updatedAt", updatedAt != null ? updatedAt.getTime() : null);
		} catch (JSONException e) {
			// put rejects NaN or infinite doubles with a JSONException; for example, a price of
			// NaN makes the whole method return null.
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/** A line of an opened order from the server. Any exception logs the input and returns null. */
	public static synchronized OrderItem getFromJSON(JSONObject json) {
		OrderItem item;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			item = new OrderItem();
			item.setSystemID(noExJson.getString("IdOrderItem"));
			item.setOrder_fID(noExJson.getString("idOrder"));
			item.setProduct_fID(noExJson.getString("idProduct"));
			item.setQuantity(noExJson.getDouble("quantity"));
			item.setPrice(noExJson.getDouble("price"));
			item.setPriceDef(noExJson.getDouble("priceDef"));
			item.setNameProduct(noExJson.getString("nameProduct"));
			item.setCreatedAt(new Date(noExJson.getLong("createdAt")));
			item.setUpdatedAt(new Date(noExJson.getLong("updatedAt")));
		} catch (Exception e) {
			// Logs the raw JSON through DBManager.p; the exception itself is dropped.
			DBManager.p("Error On JSON : " + json);
			item = null;
		}
		return item;
	}

	/* End Non Generated Code */
}
