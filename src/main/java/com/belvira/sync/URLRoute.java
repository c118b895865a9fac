/*
 * Downloads the route list and replaces the local Route table with it. make() posts an empty
 * request and hands the array to insertList(), which drops and recreates the table, parses every
 * entry and inserts them in one transaction; a null array leaves the table untouched.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Route;
import com.belvira.dao.RouteDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLRoute extends CommonUtilsManagerImplHTTPS {

	private static URLRoute inistance = null;

	/**
	 * Server path for the route list, exactly as the server expects it.
	 */
	private static String URl_Route = "/mobile/default/Rout";

	public static URLRoute getInstance() {
		if (inistance == null) {
			inistance = new URLRoute();

		}
		return inistance;
	}

	@Override
	public boolean make() throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Route, params);
		insertList(js);
		return true;
	}

	public List<Route> insertList(JSONArray js)
			throws JSONException {
		List<Route> list = new ArrayList<Route>();
		if (js != null) {
			DaoSession dSession = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = dSession.getDatabase();
			// Dropped before parsing, so a parse failure leaves an empty Route table.
			RouteDao.dropTable(database, true);
			RouteDao.createTable(database, true);

			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Route pp = Route.getFromJSON(json);
				list.add(pp);
			}
			if (list != null && !list.isEmpty()) {
				dSession.getRouteDao().insertInTx(list);
			}
		}
		return list;
	}
}
