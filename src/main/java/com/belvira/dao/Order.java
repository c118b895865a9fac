package com.belvira.dao;

import com.belvira.MyOrder;
import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order, return or payment (type 1, 2, 3) not yet sent to the server. status 0 is saved and
 * closed, 1 saved but open, 6 deleted. nameCustomer and namePaymentType keep the names for when
 * those rows are gone.
 */
public class Order extends MyOrder implements Serializable {

	private static final long serialVersionUID = 1L;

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

	/** Used for active entity operations. */
	private transient OrderDao myDao;

	private Customer customer;
	private String customer__resolvedKey;

	private Manager manager;
	private String manager__resolvedKey;

	private PaymentType paymentType;
	private String paymentType__resolvedKey;

	private List<OrderItem> orderItemList;

	public Order() {
	}

	public Order(String systemID) {
		this.systemID = systemID;
	}

	public Order(String systemID, Date createdAt, Date updatedAt, Date deliveryDate, Double totalAmount, Double discountPer, Integer status, Integer type, String opendManager, String Customer_fID, String Manager_fID, String PaymentType_fID, String nameCustomer, String namePaymentType) {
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
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getOrderDao() : null;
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
		if (customer__resolvedKey == null || customer__resolvedKey != __key) {
			if (daoSession == null) {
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

	/** Also keeps the customer's name for when the customer row is gone. */
	public void setCustomer(Customer customer) {
		synchronized (this) {
			this.customer = customer;
			Customer_fID = customer == null ? null : customer.getSystemID();
			customer__resolvedKey = Customer_fID;
			if (customer != null) {
				nameCustomer = customer.getName();
			}
		}
	}

	public void setManager(Manager manager) {
		synchronized (this) {
			this.manager = manager;
			Manager_fID = manager == null ? null : manager.getSystemID();
			manager__resolvedKey = Manager_fID;
		}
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

	/** Also keeps the payment type's name for when its row is gone. */
	public void setPaymentType(PaymentType paymentType) {
		synchronized (this) {
			this.paymentType = paymentType;
			PaymentType_fID = paymentType == null ? null : paymentType.getSystemID();
			paymentType__resolvedKey = PaymentType_fID;
			if (paymentType != null) {
				namePaymentType = paymentType.getName();
			}
		}
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	@Override
	public List<OrderItem> getOrderItemList() {
		if (orderItemList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderItemDao targetDao = daoSession.getOrderItemDao();
			List<OrderItem> orderItemListNew = targetDao._queryOrder_OrderItemList(systemID);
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
		// The items are re-queried too, so toJson sends the stored ones.
		resetOrderItemList();
		myDao.refresh(this);
	}

	/* Start Non Generated Code */

	/** Deleted orders (status 6) can no longer be changed. */
	@Override
	public boolean canChange() {
		return status == null || status.intValue() != 6;
	}

	@Override
	public String getNameCustomerWithDeleted() {
		Customer c = getCustomer();
		return c != null ? c.getName() : nameCustomer;
	}

	@Override
	public String getNamePaymentTypeWithDeleted() {
		PaymentType p = getPaymentType();
		return p != null ? p.getName() : namePaymentType;
	}

	/**
	 * The history copy keeps the same systemID, so the copied items still point to it.
	 */
	public OrderHist createOrderHistory() {
		return new OrderHist(systemID, createdAt, updatedAt, deliveryDate, totalAmount, discountPer, status, type, opendManager, Customer_fID, Manager_fID, PaymentType_fID, nameCustomer, namePaymentType);
	}

	/** The upload payload, with the items under "items". Needs an attached order. */
	@Override
	public JSONObject toJson() {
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
			JSONArray items = new JSONArray();
			for (OrderItem item : getOrderItemList()) {
				items.put(item.toJson());
			}
			json.put("items", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** An opened order from the server. Any exception logs the input and returns null. */
	public static synchronized Order getFromJSON(JSONObject json) {
		Order order;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			order = new Order();
			order.setSystemID(noExJson.getString("IdOrder"));
			order.setCustomer_fID(noExJson.getString("idCustomer"));
			order.setManager_fID(noExJson.getString("idUsers"));
			order.setOpendManager(noExJson.getString("opendManager"));
			order.setPaymentType_fID(noExJson.getString("idPaymentType"));
			order.setType(noExJson.getInt("type"));
			order.setStatus(noExJson.getInt("status"));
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
