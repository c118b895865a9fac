/*
 * Holds one customer's discount value for one payment type and converts it to and from the
 * server's JSON, which uses the keys idCustomer, idPaymentType and value. The two string ids are
 * the stored columns. The Customer and PaymentType fields are caches: the setters fill them
 * together with the id, and getPaymentType fills its cache lazily through the DaoSession handed in
 * by __setDaoSession. A Discounts built with new or from JSON must therefore be attached to a
 * session before getPaymentType is called.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer's discount for one payment type. The table has no key; a customer's rows are
 * replaced by deleting them by Customer_fID.
 */
public class Discounts implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double value;
	private String Customer_fID;
	private String PaymentType_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Customer customer;
	private String customer__resolvedKey;

	private PaymentType paymentType;
	private String paymentType__resolvedKey;

	public Discounts() {
	}

	public Discounts(Double value, String Customer_fID, String PaymentType_fID) {
		this.value = value;
		this.Customer_fID = Customer_fID;
		this.PaymentType_fID = PaymentType_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	public String getPaymentType_fID() {
		return PaymentType_fID;
	}

	public void setPaymentType_fID(String PaymentType_fID) {
		this.PaymentType_fID = PaymentType_fID;
	}

	public void setCustomer(Customer customer) {
		if (customer == null) {
			throw new DaoException("To-one property 'Customer_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.customer = customer;
			// The foreign-key column follows the object. Setting a customer whose system id is
			// "C1" makes Customer_fID "C1", and storing the same string as the resolved key marks
			// the cache as current.
			Customer_fID = customer.getSystemID();
			customer__resolvedKey = Customer_fID;
		}
	}

	/** To-one relationship, resolved on first access. */
	public PaymentType getPaymentType() {
		String __key = this.PaymentType_fID;
		// The cache is reused only while PaymentType_fID is the very String object last resolved.
		// setPaymentType stores the same reference in both fields, so a get right after it returns
		// the set object without a database read. Any other id string triggers a load.
		if (paymentType__resolvedKey == null || paymentType__resolvedKey != __key) {
			// Lazy loading needs the session that the DAO attaches. An entity made with new that
			// was never loaded or inserted throws here.
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			PaymentTypeDao targetDao = daoSession.getPaymentTypeDao();
			// The load runs outside the lock, so the database read does not hold this entity's
			// monitor. Only the two-field swap below is synchronized.
			PaymentType paymentTypeNew = targetDao.load(__key);
			synchronized (this) {
				paymentType = paymentTypeNew;
				paymentType__resolvedKey = __key;
			}
		}
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		if (paymentType == null) {
			throw new DaoException("To-one property 'PaymentType_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.paymentType = paymentType;
			PaymentType_fID = paymentType.getSystemID();
			paymentType__resolvedKey = PaymentType_fID;
		}
	}

	/** Any exception logs the input and returns null. */
	public static synchronized Discounts getFromJSON(JSONObject json) {
		Discounts discounts;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			discounts = new Discounts();
			discounts.setCustomer_fID(noExJson.getString("idCustomer"));
			discounts.setPaymentType_fID(noExJson.getString("idPaymentType"));
			discounts.setValue(noExJson.getDouble("value"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			discounts = null;
		}
		return discounts;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("idCustomer", getCustomer_fID());
			json.put("idPaymentType", getPaymentType_fID());
			// value is a Double, so a NaN or infinite value makes put throw and the method returns
			// null. A null id or value removes that key instead of writing JSON null.
			json.put("value", getValue());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}
