/*
 * Holds a sent order as read-only history, with the same fourteen fields as Order. Its customer,
 * payment type and stored lines are resolved lazily through a DaoSession. Instances built by
 * getFromJSON are attached to the default session by hand; the relation getters throw DaoException
 * on any instance that has no session. canChange always returns false, so callers that use the
 * MyOrder type treat it as view-only. Its lines come from the local history table or, when
 * DBManager says so, from the server, and are returned as OrderItems.
 */
package com.belvira.dao;

import com.belvira.MyOrder;
import com.belvira.db.DBManager;
import com.belvira.sync.URLOrderItems;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sent order, kept as history with the same fields as Order. It can only be viewed.
 */
public class OrderHist extends MyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field order matches the full constructor, which Order.createOrderHistory calls with Order's
	 * fields in the same order.
	 */
	private String systemID;
	private Date createdAt;
	private Date updatedAt;
	private Date deliveryDate;
	private Double totalAmount;
	private Double discountPer;
	private Integer status;
	private Integer type;
	private String opendManager;
	private String Customer_fID;
	private String Manager_fID;
	private String PaymentType_fID;
	private String nameCustomer;
	private String namePaymentType;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/**
	 * Holds the cached customer and the Customer_fID it was loaded for. A null resolved key forces
	 * a load on the next getCustomer call.
	 */
	private Customer customer;
	private String customer__resolvedKey;

	private PaymentType paymentType;
	private String paymentType__resolvedKey;

	/**
	 * Loaded once by getOrderItemHistList and never cleared, because this class has no reset
	 * method.
	 */
	private List<OrderItemHist> orderItemHistList;

	public OrderHist() {
	}

	public OrderHist(String systemID) {
		this.systemID = systemID;
	}

	public OrderHist(String systemID, Date createdAt, Date updatedAt, Date deliveryDate, Double totalAmount, Double discountPer, Integer status, Integer type, String opendManager, String Customer_fID, String Manager_fID, String PaymentType_fID, String nameCustomer, String namePaymentType) {
		this.systemID = systemID;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.deliveryDate = deliveryDate;
		this.totalAmount = totalAmount;
		this.discountPer = discountPer;
		this.status = status;
		this.type = type;
		this.opendManager = opendManager;
		this.Customer_fID = Customer_fID;
		this.Manager_fID = Manager_fID;
		this.PaymentType_fID = PaymentType_fID;
		this.nameCustomer = nameCustomer;
		this.namePaymentType = namePaymentType;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// Only stores the session. Unlike Order, no DAO is kept, so history entries have no
		// delete, update or refresh methods of their own.
		this.daoSession = daoSession;
	}

	@Override
	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	@Override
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

	@Override
	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	@Override
	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	@Override
	public Double getDiscountPer() {
		return discountPer;
	}

	public void setDiscountPer(Double discountPer) {
		this.discountPer = discountPer;
	}

	@Override
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Override
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getOpendManager() {
		return opendManager;
	}

	public void setOpendManager(String opendManager) {
		this.opendManager = opendManager;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	public String getManager_fID() {
		return Manager_fID;
	}

	public void setManager_fID(String Manager_fID) {
		this.Manager_fID = Manager_fID;
	}

	public String getPaymentType_fID() {
		return PaymentType_fID;
	}

	public void setPaymentType_fID(String PaymentType_fID) {
		this.PaymentType_fID = PaymentType_fID;
	}

	public String getNameCustomer() {
		return nameCustomer;
	}

	public void setNameCustomer(String nameCustomer) {
		this.nameCustomer = nameCustomer;
	}

	public String getNamePaymentType() {
		return namePaymentType;
	}

	public void setNamePaymentType(String namePaymentType) {
		this.namePaymentType = namePaymentType;
	}

	/** To-one relationship, resolved on first access. */
	@Override
	public Customer getCustomer() {
		String __key = this.Customer_fID;
		// Reloads when nothing has been resolved yet or when Customer_fID is no longer the key
		// object last resolved. A customer missing from the table is cached as null.
		if (customer__resolvedKey == null || customer__resolvedKey != __key) {
			if (daoSession == null) {
				// Also thrown after Java deserialization, because the transient session field
				// comes back null.
				throw new DaoException("Entity is detached from DAO context");
			}
			CustomerDao targetDao = daoSession.getCustomerDao();
			Customer customerNew = targetDao.load(__key);
			synchronized (this) {
				customer = customerNew;
				customer__resolvedKey = __key;
			}
		}
		return customer;
	}

	/** To-one relationship, resolved on first access. */
	@Override
	public PaymentType getPaymentType() {
		String __key = this.PaymentType_fID;
		if (paymentType__resolvedKey == null || paymentType__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PaymentTypeDao targetDao = daoSession.getPaymentTypeDao();
			PaymentType paymentTypeNew = targetDao.load(__key);
			synchronized (this) {
				paymentType = paymentTypeNew;
				paymentType__resolvedKey = __key;
			}
		}
		return paymentType;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<OrderItemHist> getOrderItemHistList() {
		// The query runs outside the lock. If two threads race, the first one to store its list
		// wins and the other result is dropped.
		if (orderItemHistList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderItemHistDao targetDao = daoSession.getOrderItemHistDao();
			List<OrderItemHist> orderItemHistListNew = targetDao._queryOrderHist_OrderItemHistList(systemID);
			synchronized (this) {
				if (orderItemHistList == null) {
					orderItemHistList = orderItemHistListNew;
				}
			}
		}
		return orderItemHistList;
	}

	/* Start Non Generated Code */

	@Override
	public boolean canChange() {
		// History is never editable, whatever its status.
		return false;
	}

	@Override
	public String getNameCustomerWithDeleted() {
		Customer c = getCustomer();
		// Falls back to the name stored with the order when the customer row no longer loads.
		return c != null ? c.getName() : nameCustomer;
	}

	@Override
	public String getNamePaymentTypeWithDeleted() {
		PaymentType p = getPaymentType();
		return p != null ? p.getName() : namePaymentType;
	}

	/**
	 * The lines as OrderItems, for display. An order older than the local archive has its lines
	 * fetched from the server (network access: call it off the UI thread).
	 */
	@Override
	public List<OrderItem> getOrderItemList() {
		List<OrderItem> list = new ArrayList<OrderItem>();
		// DBManager decides from createdAt whether the lines must come from the server. When it
		// answers true, the server list is used and no local history lines are read.
		if (DBManager.getInstance().checkToRequestToServerOrderHist(getCreatedAt())) {
			list.addAll(URLOrderItems.getInstance().getItemsFromServer(getSystemID()));
		} else {
			for (OrderItemHist itemHist : getOrderItemHistList()) {
				// Each stored history line is converted to an OrderItem, so callers get the same
				// type they get from Order.
				list.add(itemHist.createOrderItemHist());
			}
		}
		return list;
	}

	@Override
	public JSONObject toJson() {
		// Uses the same header keys as Order.toJson but adds no items array. A JSONException is
		// printed, and the partly filled object is still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("IdOrder", getSystemID());
			json.put("idCustomer", getCustomer_fID());
			json.put("idUsers", getManager_fID());
			json.put("opendManager", getOpendManager());
			json.put("idPaymentType", getPaymentType_fID());
			json.put("type", getType());
			json.put("status", getStatus());
			json.put("createdAt", createdAt != null ? createdAt.getTime() : null);
			json.put("updatedAt", updatedAt != null ? updatedAt.getTime() : null);
			json.put("deliveryDate", deliveryDate != null ? deliveryDate.getTime() : null);
			json.put("totalAmount", getTotalAmount());
			json.put("discountPer", getDiscountPer());
			json.put("nameCustomer", getNameCustomer());
			json.put("namePaymentType", getNamePaymentType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Attached to the default session, because server search results are shown without being
	 * inserted. Any exception logs the input and returns null.
	 */
	public static synchronized OrderHist getFromJSON(JSONObject json) {
		// Being static synchronized, parses from different threads run one at a time on the
		// OrderHist class lock.
		OrderHist order;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			order = new OrderHist();
			// Attached before any field is set, because every relation getter needs the session,
			// including the one called by getOrderItemList for local lines.
			order.__setDaoSession(DBManager.getInstance().getDefaultSession());
			order.setSystemID(noExJson.getString("IdOrder"));
			order.setCustomer_fID(noExJson.getString("idCustomer"));
			order.setManager_fID(noExJson.getString("idUsers"));
			order.setOpendManager(noExJson.getString("opendManager"));
			order.setPaymentType_fID(noExJson.getString("idPaymentType"));
			order.setType(noExJson.getInt("type"));
			order.setStatus(noExJson.getInt("status"));
			// Timestamps are read as epoch milliseconds, the same unit toJson writes.
			order.setCreatedAt(new Date(noExJson.getLong("createdAt")));
			order.setUpdatedAt(new Date(noExJson.getLong("updatedAt")));
			order.setDeliveryDate(new Date(noExJson.getLong("deliveryDate")));
			order.setTotalAmount(noExJson.getDouble("totalAmount"));
			order.setDiscountPer(noExJson.getDouble("discountPer"));
			order.setNameCustomer(noExJson.getString("nameCustomer"));
			order.setNamePaymentType(noExJson.getString("namePaymentType"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			order = null;
		}
		return order;
	}

	/* End Non Generated Code */
}
