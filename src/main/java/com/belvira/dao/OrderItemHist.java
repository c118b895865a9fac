/*
 * Holds one line of a sent order as a plain entity stored by OrderItemHistDao; unlike OrderItem,
 * it keeps no session and has no relation getters. It can be turned back into an OrderItem for
 * display, and it is read from the same JSON keys that OrderItem uses.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * One line of a sent order, with the same fields as OrderItem; OrderHist_fID points to the
 * order's history copy.
 */
public class OrderItemHist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String systemID;
	private Date createdAt;
	private Date updatedAt;
	private double quantity;
	private double price;
	private double priceDef;
	private String nameProduct;
	/**
	 * Holds the OrderHist systemID; getFromJSON fills it from "idOrder".
	 */
	private String OrderHist_fID;
	private String Product_fID;

	public OrderItemHist() {
	}

	public OrderItemHist(String systemID) {
		this.systemID = systemID;
	}

	public OrderItemHist(String systemID, Date createdAt, Date updatedAt, double quantity, double price, double priceDef, String nameProduct, String OrderHist_fID, String Product_fID) {
		this.systemID = systemID;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.quantity = quantity;
		this.price = price;
		this.priceDef = priceDef;
		this.nameProduct = nameProduct;
		this.OrderHist_fID = OrderHist_fID;
		this.Product_fID = Product_fID;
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

	public String getOrderHist_fID() {
		return OrderHist_fID;
	}

	public void setOrderHist_fID(String OrderHist_fID) {
		this.OrderHist_fID = OrderHist_fID;
	}

	public String getProduct_fID() {
		return Product_fID;
	}

	public void setProduct_fID(String Product_fID) {
		this.Product_fID = Product_fID;
	}

	/* Start Non Generated Code */

	/**
	 * Despite the name, turns this history line into an OrderItem for display. It is attached to
	 * the default session, so getProduct() gives null for a product that is gone.
	 */
	public OrderItem createOrderItemHist() {
		// OrderHist_fID goes into the Order_fID slot, so the copy's Order_fID holds the history
		// order's id.
		OrderItem item = new OrderItem(systemID, createdAt, updatedAt, quantity, price, priceDef, nameProduct, OrderHist_fID, Product_fID);
		// The session is set by hand because a history line carries none of its own.
		item.__setDaoSession(DBManager.getInstance().getDefaultSession());
		return item;
	}

	/** Any exception logs the input and returns null. */
	public static synchronized OrderItemHist getFromJSON(JSONObject json) {
		OrderItemHist item;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			item = new OrderItemHist();
			item.setSystemID(noExJson.getString("IdOrderItem"));
			item.setOrderHist_fID(noExJson.getString("idOrder"));
			item.setProduct_fID(noExJson.getString("idProduct"));
			item.setQuantity(noExJson.getDouble("quantity"));
			item.setPrice(noExJson.getDouble("price"));
			item.setPriceDef(noExJson.getDouble("priceDef"));
			item.setNameProduct(noExJson.getString("nameProduct"));
			item.setCreatedAt(new Date(noExJson.getLong("createdAt")));
			item.setUpdatedAt(new Date(noExJson.getLong("updatedAt")));
		} catch (Exception e) {
			// Only the JSON is logged; the exception is dropped.
			DBManager.p("Error On JSON : " + json);
			item = null;
		}
		return item;
	}

	/* End Non Generated Code */
}
