/*
 * Downloads the address list from the server and replaces the local Address table with it. make
 * posts an empty parameter map to the address endpoint and hands the resulting array to
 * insertList. insertList parses each element through Address.getFromJSON, then drops and recreates
 * the table, then bulk-inserts the parsed rows in one transaction.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.Address;
import com.belvira.dao.AddressDao;
import com.belvira.dao.DaoSession;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLAddress extends CommonUtilsManagerImplHTTPS {

	private static String URl_Address = "/mobile/default/Address";
	private static URLAddress inistance;

	public static URLAddress getInstance() {
		if (inistance == null) {
			inistance = new URLAddress();
		}
		return inistance;
	}

	/**
	 * Returns true whenever it returns at all; request and parsing errors propagate as exceptions.
	 */
	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Address, params);
		insertList(js);
		return true;
	}

	public List<Address> insertList(JSONArray js) throws JSONException {
		List<Address> list = new ArrayList<Address>();
		// A null array leaves the table untouched and returns an empty list, while an empty array
		// still clears the table.
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();

			for (int i = 0; i < js.length(); i++) {
				// The cast throws ClassCastException if an element is not a JSON object, which
				// also happens before the table is touched.
				JSONObject json = (JSONObject) js.get(i);
				Address pp = Address.getFromJSON(json);
				list.add(pp);
			}

			// The table is emptied only after parsing, so a JSON error in the loop leaves it as it was.
			AddressDao.dropTable(database, true);
			AddressDao.createTable(database, true);

			if (list != null && !list.isEmpty()) {
				session.getAddressDao().insertInTx(list);
			}

			return list;
		} else {
			return list;
		}

	}

}
