/*
 * Fetches user settings from the server and stores three of them in shared preferences.
 * getSettings() returns the raw response; the saveSettings overloads accept a response object or
 * an array and write currency, due-day count and the open-order flag, returning true when there
 * was something to store.
 */
package com.belvira.sync;

import com.belvira.SPKEYS;
import com.evrono.NoExceptionJsonObject;
import com.evrono.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLSettings extends CommonUtilsManagerImplHTTPS {

	private static URLSettings inistance = null;

	private static String URl_Setting = "/mobile/defaultA/settings";

	public static URLSettings getInstance() {
		if (inistance == null) {
			inistance = new URLSettings();

		}
		return inistance;
	}

	public JSONObject getSettings() throws Exception{

		HashMap<String, String> params = new HashMap<String, String>();

		JSONObject js = doPost(URl_Setting, params);

		p("UserSettings = " + js);

		return js;
	}

	public boolean saveSettings() throws Exception{
		return saveSettings(getSettings());
	}

	/**
	 * Only the first element is read; an empty array makes getJSONObject(0) throw a JSONException.
	 */
	public boolean saveSettings(JSONArray ja) throws Exception{

		boolean result = false;

		if(ja != null){

			JSONObject js = ja.getJSONObject(0);

			result = saveSettings(js);
		}

		return result;
	}

	public boolean saveSettings(JSONObject js)
			throws Exception {

		boolean result = false;

		if (js != null) {

			NoExceptionJsonObject settings = new NoExceptionJsonObject(js);

			SharedPreferencesHelper.putStringData(SPKEYS.currency,
					settings.getString("currency"));

			SharedPreferencesHelper.putIntData(SPKEYS.orderDueDayCount,
					settings.getInt("orderDueDayCount"));

			// The flag is stored as true only when the server sends exactly 1; any other number
			// stores false.
			SharedPreferencesHelper.putBooleanData(SPKEYS.useOpenOrder,
					settings.getInt("useOpenOrder") == 1);

			result = true;
		}

		return result;
	}
}
