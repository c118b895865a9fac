/*
 * Holds one phone number and its type for a customer. It is read from a TELEPHONE row by
 * TelephoneDao or from server JSON by getFromJSON, and written back to JSON by toJson. setCustomer
 * links a Customer, copies its system ID into Customer_fID and records that ID as already
 * resolved.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A telephone number of a customer. The table has no key; a customer's rows are replaced by
 * deleting them by Customer_fID.
 */
public class Telephone implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private Integer type;
	private String Customer_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Customer customer;
	private String customer__resolvedKey;

	public Telephone() {
	}

	public Telephone(String number, Integer type, String Customer_fID) {
		this.number = number;
		this.type = type;
		this.Customer_fID = Customer_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getCustomer_fID() {
		return Customer_fID;
	}

	public void setCustomer_fID(String Customer_fID) {
		this.Customer_fID = Customer_fID;
	}

	public void setCustomer(Customer customer) {
		// Rejected because the TELEPHONE table declares CUSTOMER_F_ID NOT NULL.
		if (customer == null) {
			throw new DaoException("To-one property 'Customer_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.customer = customer;
			// The object, the key and the resolved key are written together under the lock, so
			// getCustomer-style checks see a matching pair.
			Customer_fID = customer.getSystemID();
			customer__resolvedKey = Customer_fID;
		}
	}

	/** Never null: the loader inserts the result unchecked. */
	public static synchronized Telephone getFromJSON(JSONObject json) {
		Telephone telephone = new Telephone();
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			// Missing keys give "" for the strings and 0 for type, not null. A null json throws
			// here and leaves all three fields null.
			telephone.setCustomer_fID(noExJson.getString("idCustomer"));
			telephone.setNumber(noExJson.getString("number"));
			telephone.setType(noExJson.getInt("type"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
		}
		return telephone;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Putting a null value removes the key, so a null field is left out of the output.
			json.put("idCustomer", getCustomer_fID());
			json.put("number", getNumber());
			json.put("type", getType());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}
