/*
 * Holds one activity entry: its id, creation time, device, log text, screen and the id of the
 * manager who made it. toJson turns the entry into the JSON sent to the server. setManager links a
 * Manager by copying its system id into Manager_fID, which is the value toJson sends.
 */
package com.belvira.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the user's activity log, kept until it is sent to the server.
 */
public class ManagerLog {

	private String systemID;
	private Date createdAt;
	private String device;
	private String log;
	private String screen;
	private String Manager_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Manager manager;
	private String manager__resolvedKey;

	public ManagerLog() {
	}

	public ManagerLog(String systemID) {
		this.systemID = systemID;
	}

	public ManagerLog(String systemID, Date createdAt, String device, String log, String screen, String Manager_fID) {
		this.systemID = systemID;
		this.createdAt = createdAt;
		this.device = device;
		this.log = log;
		this.screen = screen;
		this.Manager_fID = Manager_fID;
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

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getScreen() {
		return screen;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public String getManager_fID() {
		return Manager_fID;
	}

	public void setManager_fID(String Manager_fID) {
		this.Manager_fID = Manager_fID;
	}

	/**
	 * Rejects null, then sets the object, the id and the resolved key together under the lock so
	 * they never disagree.
	 */
	public void setManager(Manager manager) {
		if (manager == null) {
			throw new DaoException("To-one property 'Manager_fID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.manager = manager;
			Manager_fID = manager.getSystemID();
			manager__resolvedKey = Manager_fID;
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("IdManagerLog", getSystemID());
			// Sent as epoch milliseconds. createdAt must be set: a null date throws
			// NullPointerException, which the JSONException handler does not catch.
			json.put("createdAt", getCreatedAt().getTime());
			json.put("device", getDevice());
			json.put("log", getLog());
			json.put("screen", getScreen());
			// The manager goes out only as its id, under the key idUsers.
			json.put("idUsers", getManager_fID());
		} catch (JSONException e) {
			e.printStackTrace();
			// A put failure yields null, not a partial object.
			json = null;
		}
		return json;
	}

}
