/*
 * Downloads the server's open order items and adds them to the local OrderItem table in one insert
 * transaction. The table is not cleared first, so rows already stored stay alongside the new ones.
 * make passes request and parse errors to its caller and returns true once insertList finishes.
 */
package com.belvira.sync;

import com.belvira.dao.DaoSession;
import com.belvira.dao.OrderItem;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLOrderItemsOpened extends CommonUtilsManagerImplHTTPS {

	private static URLOrderItemsOpened inistance;

	public static URLOrderItemsOpened getInstance() {
		if (inistance == null) {
			inistance = new URLOrderItemsOpened();
		}
		return inistance;
	}

	private static String URl_OrderItemsOpened = "/mobile/defaultA/openedOrder_item";

	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_OrderItemsOpened, params);
		insertList(js);
		return true;
	}

	/**
	 * A null array returns an empty list without touching the database.
	 */
	public List<OrderItem> insertList(JSONArray js) throws JSONException {
		List<OrderItem> list = new ArrayList<OrderItem>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			for (int i = 0; i < js.length(); i++) {
				JSONObject jso = (JSONObject) js.get(i);
				OrderItem ord_it = OrderItem.getFromJSON(jso);
				// Elements must be JSON objects. Those that OrderItem.getFromJSON maps to null are
				// left out of the insert.
				if (ord_it != null) {
					list.add(ord_it);
				}
			}
			if (list != null && !list.isEmpty()) {
				session.getOrderItemDao().insertInTx(list);
			}
			return list;
		}
		return list;
	}
}
