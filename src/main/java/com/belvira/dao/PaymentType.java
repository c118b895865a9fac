package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A way of paying. type selects the debt bucket: 1 cash, 2 transfer, 3 other. Id "1" is cash.
 */
public class PaymentType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String systemID;
	private String name;
	private Integer type;

	public PaymentType() {
	}

	public PaymentType(String systemID) {
		this.systemID = systemID;
	}

	public PaymentType(String systemID, String name, Integer type) {
		this.systemID = systemID;
		this.name = name;
		this.type = type;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/** The name may hold translations as JSON; they are resolved as for Unit. */
	public String getNameByLanguage() {
		return new Unit(systemID, name).getNameByLanguage();
	}

	/**
	 * Any exception logs the input and returns null. A missing type becomes 3 (other), the value
	 * old rows get on upgrade.
	 */
	public static synchronized PaymentType getFromJSON(JSONObject json) {
		PaymentType paymentType;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			paymentType = new PaymentType();
			paymentType.setSystemID(noExJson.getString("IdPaymentType"));
			paymentType.setName(noExJson.getString("name"));
			paymentType.setType(json.has("type") ? noExJson.getInt("type") : 3);
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			paymentType = null;
		}
		return paymentType;
	}

	@Override
	public String toString() {
		return getSystemID() + " - " + getName();
	}

}
