/*
 * Downloads the server's open orders and adds them to the local Order table in one insert
 * transaction, keeping any rows already stored. make passes request and parse errors to its caller
 * and returns true once insertList finishes.
 */
package com.belvira.sync;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Order;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLOrderOpened extends CommonUtilsManagerImplHTTPS {

	private static URLOrderOpened inistance;

	public static URLOrderOpened getInstance() {
		if (inistance == null) {
			inistance = new URLOrderOpened();
		}
		return inistance;
	}

	private static String URl_Orderopened = "/mobile/defaultA/openedOrder";

	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Orderopened, params);
		insertList(js);
		return true;
	}

	/**
	 * A null array returns an empty list without touching the database. Elements must be JSON
	 * objects, and those that Order.getFromJSON maps to null are left out.
	 */
	public List<Order> insertList(JSONArray js) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			for (int i = 0; i < js.length(); i++) {
				JSONObject jso = (JSONObject) js.get(i);
				Order pp = Order.getFromJSON(jso);
				if (pp != null) {
					list.add(pp);
				}
			}
			if (list != null && !list.isEmpty()) {
				session.getOrderDao().insertInTx(list);
			}
			return list;
		}
		return list;
	}
}
