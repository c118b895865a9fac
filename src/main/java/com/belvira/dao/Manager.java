/*
 * Carries a user's id, name, login, password and access token, and converts them to JSON and back.
 * toJson and the JSON constructor use the same five keys, so an object written by one is rebuilt
 * by the other. getFromJSON reads only the id, name and token from a login reply. The plain
 * constructors and setters serve the DAO's row mapping.
 */
package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user. Managers are kept as JSON in SharedPreferences (toJson and the JSON
 * constructor); the MANAGER table is only the target of the Manager_fID relations.
 */
public class Manager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String systemID;
	private String name;
	private String login;
	private String password;
	private String access_token;

	public Manager() {
	}

	public Manager(String systemID) {
		this.systemID = systemID;
	}

	public Manager(String systemID, String name, String login, String password, String access_token) {
		this.systemID = systemID;
		this.name = name;
		this.login = login;
		this.password = password;
		this.access_token = access_token;
	}

	/** Reads what toJson writes. */
	public Manager(JSONObject json) {
		// If reading fails, the fields read before the failing key keep their values and the rest
		// stay null. No exception reaches the caller.
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			systemID = noExJson.getString("IdUsers");
			name = noExJson.getString("name");
			login = noExJson.getString("login");
			password = noExJson.getString("password");
			access_token = noExJson.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// The id goes out under the JSON key IdUsers, which the JSON constructor and
			// getFromJSON also read. A null field removes its key rather than writing JSON null.
			json.put("IdUsers", getSystemID());
			json.put("name", getName());
			json.put("login", getLogin());
			json.put("password", getPassword());
			json.put("access_token", getAccess_token());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * Reads the login answer. Login and password are not in it; the caller sets them.
	 */
	public static synchronized Manager getFromJSON(JSONObject json) {
		Manager manager;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			// Any failure returns null instead of a partly filled manager, unlike the JSON
			// constructor.
			manager = new Manager();
			manager.setSystemID(noExJson.getString("IdUsers"));
			manager.setName(noExJson.getString("name"));
			manager.setAccess_token(noExJson.getString("access_token"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			manager = null;
		}
		return manager;
	}

	@Override
	public String toString() {
		// Null fields print as the text null; for example, id "7" without a name gives "7 - null".
		return getSystemID() + " - " + getName();
	}

}
