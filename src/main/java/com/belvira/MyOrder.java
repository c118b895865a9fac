package com.belvira;

import com.belvira.dao.Customer;
import com.belvira.dao.OrderItem;
import com.belvira.dao.PaymentType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Common view of an unsent order (Order) and a sent one (OrderHist), so both can be listed,
 * passed in a Bundle as "Order_Object" and shown by the same screens.
 */
public abstract class MyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getSystemID();

	public abstract Date getCreatedAt();

	public abstract Double getTotalAmount();

	/** 1 order, 2 return, 3 payment. */
	public abstract Integer getType();

	/** 0 saved and closed, 1 still open, 6 deleted. */
	public abstract Integer getStatus();

	public abstract Date getDeliveryDate();

	public abstract Double getDiscountPer();

	public abstract Customer getCustomer();

	public abstract PaymentType getPaymentType();

	/** The customer's name, or the stored name when the customer row is gone. */
	public abstract String getNameCustomerWithDeleted();

	/** The payment type's name, or the stored name when the payment type row is gone. */
	public abstract String getNamePaymentTypeWithDeleted();

	public abstract List<OrderItem> getOrderItemList();

	/** Never null. */
	public abstract JSONObject toJson();

	/** False when the order may only be viewed; the edit screens then hide save and delete. */
	public abstract boolean canChange();

}
