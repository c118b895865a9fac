/*
 * Downloads route-to-customer assignments and replaces the local Route_Customer table with them.
 * make() posts an empty request and passes the result to insertList(), which drops and recreates
 * the table, converts each JSON entry and inserts the list in one transaction; with a null array
 * nothing is changed and an empty list is returned.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Route_Customer;
import com.belvira.dao.Route_CustomerDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLRouteCustomer extends CommonUtilsManagerImplHTTPS {

	private static URLRouteCustomer inistance = null;

	private static String URl_RouteCustomer = "/mobile/default/RouteCustomer";

	public static URLRouteCustomer getInstance() {
		if (inistance == null) {
			inistance = new URLRouteCustomer();

		}
		return inistance;
	}

	@Override
	public boolean make() throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_RouteCustomer, params);
		insertList(js);
		return true;
	}

	public List<Route_Customer> insertList(JSONArray js) throws JSONException {
		List<Route_Customer> list = new ArrayList<>();
		if (js != null) {
			DaoSession dSession = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = dSession.getDatabase();
			// Clearing happens before parsing, so an entry that fails to parse leaves the table
			// empty.
			Route_CustomerDao.dropTable(database, true);
			Route_CustomerDao.createTable(database, true);

			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Route_Customer pp = Route_Customer
						.getFromJSON(json);
				list.add(pp);
			}
			// An empty array still resets the table to zero rows.
			if (list != null && !list.isEmpty()) {
				dSession.getRoute_CustomerDao().insertInTx(list);
			}
		}
		return list;
	}
}
