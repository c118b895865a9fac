/*
 * Holds a unit's id and name. It builds a unit from a JSON payload keyed idUnit and name, writes
 * it back as name and systemID, and can pick a translated name when the stored name is itself a
 * JSON object keyed by language code.
 */
package com.belvira.dao;

import com.belvira.SPKEYS;
import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;
import com.evrono.SharedPreferencesHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Unit implements Serializable {

	private static final long serialVersionUID = 1L;
	private String systemID;
	private String name;

	public Unit() {
	}

	public Unit(String systemID) {
		this.systemID = systemID;
	}

	public Unit(String systemID, String name) {
		this.systemID = systemID;
		this.name = name;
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

	/**
	 * Any exception logs the payload and returns null. Calls are serialized on the Unit class.
	 */
	public static synchronized Unit getFromJSON(JSONObject json) {
		Unit unit;
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			unit = new Unit();
			synchronized (unit) {
				unit.setName(noExJson.getString("name"));
				unit.setSystemID(noExJson.getString("idUnit"));
			}
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
			unit = null;
		}
		return unit;
	}

	@Override
	public String toString() {
		return this.getSystemID() + " - " + this.getName();
	}

	/**
	 * Writes systemID under "systemID", not the "idUnit" key that getFromJSON reads. A
	 * JSONException returns null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", getName());
			json.put("systemID", getSystemID());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/** Returns the name for the current language when it is stored as a JSON object of translations. */
	public String getNameByLanguage() {
		// language index: 0 = Armenian, 1 = English, 2 = Russian
		String strLang = "";
		// Language index from shared preferences, 1 when nothing is stored.
		int lang = SharedPreferencesHelper.getIntData(SPKEYS.current_language, 1);
		if (lang == 0)
			strLang = "hy";
		else if (lang == 1)
			strLang = "en";
		else if (lang == 2)
			strLang = "ru";
		String result = getName();
		JSONObject js = null;
		try {
			// A name that is not a JSON object is returned unchanged as plain text, and no name as null.
			if (result != null)
				js = new JSONObject(result);
		} catch (JSONException e1) {
		}
		if (js != null) {
			try {
				// For example, the name {"en":"kg","ru":"кг"} with index 2 gives "кг". A missing
				// code falls back to "en", and if that is missing too the raw JSON text is
				// returned.
				result = js.getString(strLang);
				DBManager.p("Aloooo 1 = " + result + " strLang = " + strLang);
			} catch (Exception e) {
				try {
					result = js.getString("en");
					DBManager.p("Aloooo 2 = " + result + " strLang enenen");
				} catch (JSONException e2) {
				}
			}
		}
		DBManager.p("Aloooo 3 = " + result);
		return result;
	}

}
