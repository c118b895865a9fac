package com.evrono;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copy of a JSONObject whose getters do not throw: a missing key gives "" for strings and 0
 * for numbers. Only the constructor and getJSONArray throw JSONException.
 */
public class NoExceptionJsonObject extends JSONObject {

	public NoExceptionJsonObject(JSONObject json) throws JSONException {
		super(json.toString());
	}

	@Override
	public String getString(String name) {
		return optString(name);
	}

	@Override
	public long getLong(String name) {
		return optLong(name);
	}

	@Override
	public int getInt(String name) {
		return optInt(name);
	}

	@Override
	public double getDouble(String name) {
		return optDouble(name, 0);
	}
}
