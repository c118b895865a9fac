/*
 * Holds one customer record (identity, category, debts, contract and bank details) together with a
 * DAO session, through which it loads related routes, phones, addresses, orders, order history,
 * ratings and discounts by matching their customer key to systemID. getFromJSON builds an attached
 * customer from a server JSON object, and toJson writes one back with its phones, addresses and
 * discounts embedded. The order and balance helpers query the order tables by systemID and combine
 * the stored debts with the totals of orders still held locally; a dated history comes from the
 * server or from local OrderHist rows. The relation getters and update, delete and refresh throw
 * DaoException until __setDaoSession has attached a session.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.belvira.MyOrder;
import com.belvira.db.DBManager;
import com.belvira.sync.URLOrder;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * daoSession and myDao are transient, so a deserialized customer comes back detached and needs
 * __setDaoSession again before any database-backed call.
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1563856582964683794L;
	
	/**
	 * Key that every relation query and raw SQL string in this class compares against the
	 * Customer_fID column of the related table.
	 */
	private String systemID;
	private Long orderNumber;

	private java.util.Date createdAt;
	private String name;
	private java.util.Date updatedAt;
	private String director;
	private String taxPayerID;
	private String category;
	private Double lastOrderAmount;
	private java.util.Date lastOrderDate;
	private Double discountPer;
	private Double cashDebt;
	private Double transferDebt;
	private Double otherDebt;
	/**
	 * Not derived by the setter; getFromJSON fills it with the sum of cashDebt, transferDebt and
	 * otherDebt, and getBalanceEntasik starts from it.
	 */
	private Double amountDebt;
	
	private String contractNumber;
	private java.util.Date contractDate;
	private String bankName;
	private String bankNumber;
	private String nameLegal;


	/**
	 * May be null here; getSaveType replaces null with 0 on first read.
	 */
	private Integer saveType;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient CustomerDao myDao;

	/**
	 * Cached relation lists: null means not yet loaded, the matching getter fills a list on first
	 * use, and the reset method sets it back to null.
	 */
	private List<Route_Customer> route_CustomerList;
	private List<Telephone> telephoneList;
	private List<Address> addressList;
	private List<Order> orderList;
	private List<OrderHist> orderHistList;
	private List<CustomerRating> customerRatingList;
	private List<Discounts> discountsList;

	public Customer() {
	}

	/**
	 * Sets only the key; no session is attached, so relation getters throw until __setDaoSession
	 * is called.
	 */
	public Customer(String systemID) {
		this.systemID = systemID;
	}

	/**
	 * Parameter order differs from field order: saveType comes before the contract fields, and the
	 * parameter bin is stored in contractNumber.
	 */
	public Customer(String systemID, Long orderNumber, java.util.Date createdAt, String name, java.util.Date updatedAt, String director, String taxPayerID, String category, Double lastOrderAmount, java.util.Date lastOrderDate, Double discountPer, Double cashDebt, Double transferDebt, Double otherDebt, Double amountDebt,
			Integer saveType, String bin, java.util.Date contractDate, String bankName, String bankNumber, String nameLegal) {
		this.systemID = systemID;
		this.orderNumber = orderNumber;
		this.createdAt = createdAt;
		this.name = name;
		this.updatedAt = updatedAt;
		this.director = director;
		this.taxPayerID = taxPayerID;
		this.category = category;
		this.lastOrderAmount = lastOrderAmount;
		this.lastOrderDate = lastOrderDate;
		this.discountPer = discountPer;
		this.cashDebt = cashDebt;
		this.transferDebt = transferDebt;
		this.otherDebt = otherDebt;
		this.amountDebt = amountDebt;
		this.saveType = saveType;

		
		this.contractDate = contractDate;

		this.contractNumber = bin;

		this.bankName = bankName;

		this.bankNumber = bankNumber;

		this.nameLegal = nameLegal;
	}

	/**
	 * Caches the Customer DAO next to the session; passing null clears both, which detaches the
	 * entity so delete, update and refresh throw again.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getCustomerDao() : null;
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

	
	public String getContractNumber() {
		return contractNumber;
	}

	public void setContractNumber(String contractNumber) {
		this.contractNumber = contractNumber;
	}
	
	public java.util.Date getContractDate() {
		return contractDate;
	}

	public void setContractDate(java.util.Date contractDate) {
		this.contractDate = contractDate;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public String getNameLegal() {
		return nameLegal;
	}

	public void setNameLegal(String nameLegal) {
		this.nameLegal = nameLegal;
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

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getTaxPayerID() {
		return taxPayerID;
	}

	public void setTaxPayerID(String taxPayerID) {
		this.taxPayerID = taxPayerID;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Reading has a side effect: a null saveType is stored as 0 before returning, so after new
	 * Customer() the first call sets the field to 0 and returns 0.
	 */
	public Integer getSaveType() {
		if (saveType == null) {
			this.setSaveType(0);
		}
		return saveType;
	}

	public void setSaveType(Integer saveType) {
		this.saveType = saveType;
	}

	public Double getLastOrderAmount() {
		return lastOrderAmount;
	}

	public void setLastOrderAmount(Double lastOrderAmount) {
		this.lastOrderAmount = lastOrderAmount;
	}

	public java.util.Date getLastOrderDate() {
		return lastOrderDate;
	}

	public void setLastOrderDate(java.util.Date lastOrderDate) {
		this.lastOrderDate = lastOrderDate;
	}

	public Double getDiscountPer() {
		return discountPer;
	}

	public void setDiscountPer(Double discountPer) {
		this.discountPer = discountPer;
	}

	public Double getCashDebt() {
		return cashDebt;
	}

	public void setCashDebt(Double cashDebt) {
		this.cashDebt = cashDebt;
	}

	public Double getTransferDebt() {
		return transferDebt;
	}

	public void setTransferDebt(Double transferDebt) {
		this.transferDebt = transferDebt;
	}

	public Double getOtherDebt() {
		return otherDebt;
	}

	public void setOtherDebt(Double otherDebt) {
		this.otherDebt = otherDebt;
	}

	public Double getAmountDebt() {
		return amountDebt;
	}

	public void setAmountDebt(Double amountDebt) {
		this.amountDebt = amountDebt;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Route_Customer> getRoute_CustomerList() {
		// The query runs outside the lock and the result is stored only if the field is still
		// null, so two racing threads may both query, but both return the same list, the first one
		// stored.
		if (route_CustomerList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			Route_CustomerDao targetDao = daoSession.getRoute_CustomerDao();
			// Loads all Route_Customer rows whose customer key equals systemID; the result stays
			// cached until resetRoute_CustomerList.
			List<Route_Customer> route_CustomerListNew = targetDao._queryCustomer_Route_CustomerList(systemID);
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

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Telephone> getTelephoneList() {
		if (telephoneList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			TelephoneDao targetDao = daoSession.getTelephoneDao();
			// Same load-then-store-under-lock pattern as the route list, keyed by systemID.
			List<Telephone> telephoneListNew = targetDao._queryCustomer_TelephoneList(systemID);
			synchronized (this) {
				if (telephoneList == null) {
					telephoneList = telephoneListNew;
				}
			}
		}
		return telephoneList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetTelephoneList() {
		telephoneList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Address> getAddressList() {
		if (addressList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AddressDao targetDao = daoSession.getAddressDao();
			// Same pattern; toJson relies on this list for the addresses array.
			List<Address> addressListNew = targetDao._queryCustomer_AddressList(systemID);
			synchronized (this) {
				if (addressList == null) {
					addressList = addressListNew;
				}
			}
		}
		return addressList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetAddressList() {
		addressList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Order> getOrderList() {
		if (orderList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderDao targetDao = daoSession.getOrderDao();
			// Cached separately from getOrderListNotSended, which always runs a fresh query.
			List<Order> orderListNew = targetDao._queryCustomer_OrderList(systemID);
			synchronized (this) {
				if (orderList == null) {
					orderList = orderListNew;
				}
			}
		}
		return orderList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetOrderList() {
		orderList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<OrderHist> getOrderHistList() {
		if (orderHistList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			OrderHistDao targetDao = daoSession.getOrderHistDao();
			// Cached independently of getOrderListSendedFromDB, which filters by date and type on
			// every call.
			List<OrderHist> orderHistListNew = targetDao._queryCustomer_OrderHistList(systemID);
			synchronized (this) {
				if (orderHistList == null) {
					orderHistList = orderHistListNew;
				}
			}
		}
		return orderHistList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetOrderHistList() {
		orderHistList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<CustomerRating> getCustomerRatingList() {
		if (customerRatingList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			CustomerRatingDao targetDao = daoSession.getCustomerRatingDao();
			// Feeds getAverageRating; a reset is needed for new ratings to show up.
			List<CustomerRating> customerRatingListNew = targetDao._queryCustomer_CustomerRatingList(systemID);
			synchronized (this) {
				if (customerRatingList == null) {
					customerRatingList = customerRatingListNew;
				}
			}
		}
		return customerRatingList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetCustomerRatingList() {
		customerRatingList = null;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Discounts> getDiscountsList() {
		if (discountsList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			DiscountsDao targetDao = daoSession.getDiscountsDao();
			// Cached copy used by toJson; getDiscountValueByPaymentType queries the table directly
			// instead.
			List<Discounts> discountsListNew = targetDao._queryCustomer_DiscountsList(systemID);
			synchronized (this) {
				if (discountsList == null) {
					discountsList = discountsListNew;
				}
			}
		}
		return discountsList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetDiscountsList() {
		discountsList = null;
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

		// Only the address, discount and telephone caches are cleared here; the route, order,
		// history and rating lists keep their loaded values until their own reset methods run.
		resetAddressList();
		resetDiscountsList();
		resetTelephoneList();
		// Reloads this entity's own column values from the database through the attached DAO.
		myDao.refresh(this);

	}

	/**
	 * Static and synchronized on the class, so parses run one at a time; the inner lock is on the
	 * new object, which no other thread holds yet. The default session is attached first so the
	 * result can resolve relations at once. Any exception during parsing is logged with the raw
	 * JSON and turns the result into null.
	 */
	synchronized public static Customer getFromJSON(JSONObject json) {

		Customer customer;

		try {

			customer = new Customer();
			customer.__setDaoSession(DBManager.getInstance().getDefaultSession());

			synchronized (customer) {

				NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
				System.out.println("noExJsonnoExJsonnoExJsonnoExJsonnoExJson = " + noExJson);

				// The server's "description" key fills category, and "tax" fills taxPayerID;
				// toJson writes them back under the same keys.
				customer.setCategory(noExJson.getString("description"));
				customer.setDirector(noExJson.getString("director"));
				customer.setSystemID(noExJson.getString("IdCustomer"));
				customer.setTaxPayerID(noExJson.getString("tax"));

				customer.setName(noExJson.getString("name"));
				customer.setLastOrderAmount(noExJson.getDouble("lastOrderAmount"));
				// Dates arrive as epoch milliseconds and are wrapped with new Date(long).
				customer.setLastOrderDate(new Date(noExJson.getLong("lastOrderDate")));
				customer.setCashDebt(noExJson.getDouble("debtCash"));
				customer.setTransferDebt(noExJson.getDouble("debtTransfer"));
				customer.setOtherDebt(noExJson.getDouble("debtOther"));

				// Example: cash 100.0, transfer 50.5 and other 0.0 give amountDebt 150.5. If any
				// of the three is null, unboxing throws NullPointerException, which the catch
				// below turns into a null result.
				customer.setAmountDebt(customer.getCashDebt()+customer.getTransferDebt()+customer.getOtherDebt());

				
				customer.setContractNumber (noExJson.getString("contractNumber"));
				customer.setContractDate(new Date( noExJson.getLong("contractDate")));
				customer.setBankName( noExJson.getString("bankName"));
				customer.setBankNumber(noExJson.getString("bankNumber"));
				customer.setNameLegal(   noExJson.getString("legalName"));

				// Every customer built from JSON starts with saveType 0.
				customer.setSaveType(0);

			}

		} catch (Exception e) {
			DBManager.p("Error On Parse Customer : " + json.toString());

			customer = null;
		}
		return customer;
	}

	@Override
	public String toString() {
		// Produces "systemID - name", for example "C12 - Alpha"; a null part prints as "null".
		return getSystemID() + " - " + getName();
	}
	
	/**
	 * Writes the keys getFromJSON reads, plus a "category" key that is always an empty string.
	 * Building the arrays loads the phone, address and discount lists, so a detached customer
	 * throws DaoException, which is not caught here; only JSONException leads to a null return.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("name", getName());
			json.put("IdCustomer", getSystemID());
			json.put("director", getDirector());
			json.put("tax", getTaxPayerID());
			json.put("description", getCategory());
			json.put("category", "");
			
			json.put("contractNumber", getContractNumber());
			// The contract date goes out as epoch milliseconds, or as an empty string when it is
			// null.
			json.put("contractDate", getContractDate()!=null?getContractDate().getTime():"");
			json.put("bankName", getBankName());
			json.put("bankNumber", getBankNumber());
			json.put("legalName", getNameLegal());
			
			JSONArray tels = new JSONArray();
			for (Telephone tel : getTelephoneList()) {
				tels.put(tel.toJson());
			}
			json.put("phones", tels);
			
			JSONArray addrs = new JSONArray();
			for (Address addr : getAddressList()) {
				addrs.put(addr.toJson());
			}
			json.put("addresses", addrs);
			
			JSONArray dis = new JSONArray();
			for (Discounts discount : getDiscountsList()) {
				dis.put(discount.toJson());
			}
			json.put("discounts", dis);
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Sums every rating value and divides by the count; for example ratings 4, 5 and 3 give 12 / 3
	 * = 4.0. The ratings come from the cached list, so new rows need resetCustomerRatingList
	 * first.
	 */
	public double getAverageRating(){
		double average =0;
		for (CustomerRating r : getCustomerRatingList()) {
			average +=r.getRatingValue();
		}
		// The getter call above fills customerRatingList, so the field is set by this point. With
		// no ratings the average is 0.
		return customerRatingList.isEmpty() ? 0 : average/customerRatingList.size();
	}
	
	/**
	 * Runs a fresh query each call, ignoring the cached orderList, for this customer's orders of
	 * the given type whose status is not 6.
	 */
	public List<MyOrder> getOrderListNotSended(int typeOrder){
		if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        OrderDao targetDao = daoSession.getOrderDao();
 
		List<MyOrder> list = new ArrayList<MyOrder>();
		QueryBuilder<Order> qb = targetDao.queryBuilder();
		// Orders with status 6 are excluded. Adding Order results to a List<MyOrder> compiles only
		// because Order is a MyOrder.
		qb.where(qb.and(OrderDao.Properties.Customer_fID.eq(getSystemID()),OrderDao.Properties.Status.notEq(6),OrderDao.Properties.Type.eq(typeOrder)));
		list.addAll(qb.list());
	    return list;
	}
	
	/**
	 * Builds raw SQL from the DAO column names and counts this customer's orders whose status is
	 * not 6 and whose type is not 3. Because WHERE already fixes the customer, GROUP BY yields at
	 * most one row, and no row leaves the count at 0. The key is quoted with sqlEscapeString; a
	 * null systemID becomes the text 'null'.
	 */
	public int getOrderListNotSendedCount(){
		Property Order_Customer_fID_Property = OrderDao.Properties.Customer_fID;
		Property Order_SystemID_Property = OrderDao.Properties.SystemID;
		Property Order_Status_Property = OrderDao.Properties.Status;
		Property Order_Type_Property = OrderDao.Properties.Type;
		
		String Order_Customer_fID_Property_Str = "ORDERS." + Order_Customer_fID_Property.columnName;
		String Order_SystemID_Property_Str = "ORDERS." + Order_SystemID_Property.columnName;
		String Order_Status_Property_Str = "ORDERS." + Order_Status_Property.columnName;
		String Order_Type_Property_Str = "ORDERS." + Order_Type_Property.columnName;
		
		String sql = "SELECT COUNT("+Order_SystemID_Property_Str+") FROM ORDERS" + 
				" WHERE " + 
				Order_Customer_fID_Property_Str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getSystemID())) + " AND " + 
				Order_Status_Property_Str + " <> 6" + 
				" AND "+			
				Order_Type_Property_Str + " <> 3" +
				" GROUP BY "+Order_Customer_fID_Property_Str;
		DBManager.p("getOrderListNotSendedCount = " + sql);
		// The cursor is read once and closed before returning.
		Cursor c = DBManager.getInstance().runQuery(sql);
		int count = 0;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
	    return count;
	}
	
	/**
	 * Returns orders whose dates fall within whole days from d1 to d2. When DBManager's check on
	 * the start date returns true, the orders are fetched from the server for this customer and
	 * type; otherwise they come from local OrderHist rows.
	 */
	public List<MyOrder> getOrderListSended(Date d1, Date d2, int typeOrder) {
		List<MyOrder> list = new ArrayList<MyOrder>();
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		// The range is widened to whole local days: d1 becomes 00:00:00.000 and d2 becomes 23:59:59.999.
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		c2.set(Calendar.HOUR_OF_DAY, 23);
		c2.set(Calendar.MINUTE, 59);
		c2.set(Calendar.SECOND, 59);
		c2.set(Calendar.MILLISECOND, 999);

		Date d_start = c1.getTime();
		Date d_end = c2.getTime();
		if (d_start != null && DBManager.getInstance().checkToRequestToServerOrderHist(d_start)) {
			list.addAll(URLOrder.getInstance().getOrdersFromServer(d_start, d_end, false, typeOrder, getSystemID()));
		}else{
			list.addAll(getOrderListSendedFromDB(d_start, d_end, typeOrder));
		}
		return list;
	}
	
	/**
	 * Compares createdAt as millisecond values with both ends included and matches type; unlike
	 * the unsent-order queries it applies no status filter. Throws DaoException when detached.
	 */
	public List<OrderHist> getOrderListSendedFromDB(Date d1, Date d2, int typeOrder) {
		if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        OrderHistDao targetDao = daoSession.getOrderHistDao();
		
		return targetDao.queryBuilder()
				.where(OrderHistDao.Properties.Customer_fID.eq(getSystemID()),
						OrderHistDao.Properties.CreatedAt.ge(d1.getTime()),
						OrderHistDao.Properties.CreatedAt.le(d2.getTime()),
						OrderHistDao.Properties.Type.eq(typeOrder)).list();
	}
	
	/**
	 * Lists the products that appear in this customer's order history. The WHERE on the ORDERSHIST
	 * customer column drops rows with no matching history, so only products with history items
	 * remain. GROUP BY product name merges the repeats that each history item would create, so a
	 * name appears once.
	 */
	public List<Product> fillActualProducts() {
		List<Product> list_actual = new ArrayList<Product>();
		
		Property Product_SystemID_Property = ProductDao.Properties.SystemID;
		Property Product_Name_Property = ProductDao.Properties.Name;
		Property OrderItem_Product_fID_Property = OrderItemHistDao.Properties.Product_fID;
		Property OrderItem_Order_fID_Property = OrderItemHistDao.Properties.OrderHist_fID;
		Property Order_Customer_fID_Property = OrderHistDao.Properties.Customer_fID;
		Property Order_SystemID_Property = OrderHistDao.Properties.SystemID;

		String Product_SystemID_Property_Str = "PRODUCT." + Product_SystemID_Property.columnName;
		String Product_Name_Property_Str = "PRODUCT." + Product_Name_Property.columnName;
		String OrderItem_Product_fID_Property_Str = "ORDER_ITEM_HIST." + OrderItem_Product_fID_Property.columnName;
		String OrderItem_Order_fID_Property_Str = "ORDER_ITEM_HIST." + OrderItem_Order_fID_Property.columnName;
		String Order_Customer_fID_Property_Str = "ORDERSHIST." + Order_Customer_fID_Property.columnName;
		String Order_SystemID_Property_Str = "ORDERSHIST." + Order_SystemID_Property.columnName;
		
		String sql = "SELECT PRODUCT.* FROM PRODUCT" +
				" LEFT JOIN ORDER_ITEM_HIST ON " + Product_SystemID_Property_Str + " = " + OrderItem_Product_fID_Property_Str + 
				" LEFT JOIN ORDERSHIST ON " + OrderItem_Order_fID_Property_Str + " = " + Order_SystemID_Property_Str +
				" WHERE " + Order_Customer_fID_Property_Str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getSystemID())) +
				" GROUP BY "+ Product_Name_Property_Str;
		
		Cursor c = DBManager.getInstance().runQuery(sql);
		if (c.moveToFirst()) {
			
			do {
				// SELECT PRODUCT.* puts the product columns first, so the entity is read from
				// column offset 0; each product is attached to this customer's session.
				Product product = daoSession.getProductDao().readEntity(c, 0);
				
				if (product != null) {
					product.__setDaoSession(daoSession);
					list_actual.add(product);
				}
			} while (c.moveToNext());
		}
		c.close();
		
		return list_actual;
	}
	
	/**
	 * Returns the discount value stored for this customer and payment type, or 0 when the payment
	 * type is null or no row matches. unique() expects at most one matching Discounts row.
	 */
	public double getDiscountValueByPaymentType(PaymentType payment_type){
		if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        DiscountsDao targetDao = daoSession.getDiscountsDao();
		double val = 0;

        if(payment_type!=null){
	        Discounts dis;
			dis = targetDao.queryBuilder().where(
					DiscountsDao.Properties.Customer_fID.eq(getSystemID()),
					DiscountsDao.Properties.PaymentType_fID.eq(payment_type.getSystemID()))
					.unique();
			if (dis != null) {
				val = dis.getValue();
			}
			
        }
        return val;
	}
	
	/**
	 * Starts from the stored amountDebt, adds the totals of local orders of type 1, and subtracts
	 * those of types 2 and 3, each list taken from getOrderListNotSended so status 6 is left out.
	 * Example: debt 1000, type 1 totals 200, type 2 totals 50 and type 3 totals 300 give 1000 +
	 * 200 - (50 + 300) = 850.
	 */
	public double getBalanceEntasik(){
		double amoutDefault = getAmountDebt();
		List<MyOrder> listOrdersDefault = getOrderListNotSended(1);
		for (MyOrder myOrder : listOrdersDefault) {
			amoutDefault += myOrder.getTotalAmount();
		}
		
		double amoutReturn = 0;
		List<MyOrder> listOrdersReturn = getOrderListNotSended(2);
		for (MyOrder myOrder : listOrdersReturn) {
			amoutReturn += myOrder.getTotalAmount();
		}

		double amoutPayment = 0;
		List<MyOrder> listOrdersPayment = getOrderListNotSended(3);
		for (MyOrder myOrder : listOrdersPayment) {
			amoutPayment += myOrder.getTotalAmount();
		}
		
		return amoutDefault - (amoutReturn + amoutPayment);
	}
	

	/**
	 * Returns four slots: index 0 is the overall total, and indexes 1 to 3 start from the cash,
	 * transfer and other debts. Each of this customer's status-0 orders lands in the slot given by
	 * its payment type's getType(), which must be 0 to 3 to fit the array.
	 */
	public double[] getBalanceEntasikByPaymentType(){
		
		double debt[] ={0, getCashDebt(), getTransferDebt(), getOtherDebt()} ;
		
	    OrderDao targetDao = daoSession.getOrderDao();

		QueryBuilder<Order> qb = targetDao.queryBuilder();
		qb.where(qb.and(OrderDao.Properties.Customer_fID.eq(getSystemID()),
				OrderDao.Properties.Status.eq(0), 
				OrderDao.Properties.Status.notEq(6)));
		List<Order> listOrder = qb.list();
		for (Order order : listOrder) {
			boolean isMinus = false;
			int debtIndex = order.getPaymentType().getType();
			// Types 2 and 3 subtract the order total; type 1 and any other type add it, since
			// isMinus stays false by default.
			switch (order.getType()) {
			case 1:
				isMinus = false;
				break;
			case 2:
				isMinus = true;
				break;

			case 3:
				isMinus = true;
				break;

			default:
				break;
			}
			if(isMinus){
				debt[debtIndex ]= debt[debtIndex] -order.getTotalAmount();
			}else{
				debt[debtIndex ]= debt[debtIndex] +order.getTotalAmount();
			}
		}
		// Slot 0 is recomputed from the other three, so any amount an order put there is replaced.
		// Example: cash 100, transfer 0, other 0 and one type 2 cash order of 30 give {70, 70, 0,
		// 0}.
		debt[0]= debt[1] + debt[2] + debt[3] ;
		
		return debt;
	}
	

	
	/**
	 * Deletes every TELEPHONE row for this customer with raw SQL; the cached telephoneList keeps
	 * its old contents until resetTelephoneList is called.
	 */
	public void deleteTelephone() {
		Property Customer_fID_Property = TelephoneDao.Properties.Customer_fID;
		String Customer_fID_Property_Str = "TELEPHONE." + Customer_fID_Property.columnName;
		String sql = "DELETE FROM TELEPHONE" + 
					" WHERE " + 
					Customer_fID_Property_Str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getSystemID()));
		DBManager.getInstance().deleteBySQL(sql);
	}
	
	/**
	 * Same raw delete for ADDRESS rows; resetAddressList makes the next getAddressList query
	 * again.
	 */
	public void deleteAddress() {
		Property Customer_fID_Property = AddressDao.Properties.Customer_fID;
		String Customer_fID_Property_Str = "ADDRESS." + Customer_fID_Property.columnName;
		String sql = "DELETE FROM ADDRESS" + 
					" WHERE " + 
					Customer_fID_Property_Str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getSystemID()));
		DBManager.getInstance().deleteBySQL(sql);
	}

	/**
	 * Same raw delete for DISCOUNTS rows; call resetDiscountsList before reading the list again.
	 */
	public void deleteDiscount() {
		Property Customer_fID_Property = DiscountsDao.Properties.Customer_fID;
		String Customer_fID_Property_Str = "DISCOUNTS." + Customer_fID_Property.columnName;
		String sql = "DELETE FROM DISCOUNTS" + 
					" WHERE " + 
					Customer_fID_Property_Str + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(getSystemID()));
		DBManager.getInstance().deleteBySQL(sql);
	}

}
