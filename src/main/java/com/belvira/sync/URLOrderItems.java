/*
 * Fetches order-item history from the server through the inherited doPostArray. make downloads the
 * full item history and replaces the local OrderItemHist table with it. getItemsFromServer asks
 * for the items of one order and returns them as OrderItem objects without storing them. Both
 * methods go through the lazily created singleton.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.Connectivity;
import com.belvira.dao.DaoSession;
import com.belvira.dao.OrderItem;
import com.belvira.dao.OrderItemHist;
import com.belvira.dao.OrderItemHistDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLOrderItems extends CommonUtilsManagerImplHTTPS {

	private static URLOrderItems inistance;

	public static URLOrderItems getInstance() {
		if (inistance == null) {
			inistance = new URLOrderItems();
		}
		return inistance;
	}

	private static String URl_OrderItems = "/mobile/defaultA/order_item_History";
	private static String URl_SearchOrdersItem = "/mobile/defaultA/searchOrders_item";

	/**
	 * Request and parse errors are printed and reported as false. A true result only means
	 * insertList returned, however many rows it stored.
	 */
	public boolean make() {
		boolean success = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONArray js = doPostArray(URl_OrderItems, params);
			insertList(js);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public List<OrderItem> getItemsFromServer(String idOrder) {
		List<OrderItem> list = new ArrayList<OrderItem>();
		// When offline, no request is sent and the list is empty. On an error mid-loop, the
		// entries parsed so far are returned.
		if (Connectivity.isConnected()) {
			p("it_his = " + idOrder);

			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(URLFields.KEY_idOrder, idOrder);
				JSONArray js = doPostArray(URl_SearchOrdersItem, params);
				if (js != null) {
					for (int i = 0; i < js.length(); i++) {
						JSONObject jso = (JSONObject) js.get(i);
						OrderItemHist ord_it = OrderItemHist.getFromJSON(jso);
						if (ord_it != null) {
							// Each parsed history entry is turned by createOrderItemHist into the
							// OrderItem this method returns.
							list.add(ord_it.createOrderItemHist());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * A null array keeps the current table. Otherwise the table is emptied by drop-and-create
	 * before parsing, so an empty array leaves no item history.
	 */
	public List<OrderItemHist> insertList(JSONArray js) throws JSONException {
		List<OrderItemHist> list = new ArrayList<OrderItemHist>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			OrderItemHistDao.dropTable(database, true);
			OrderItemHistDao.createTable(database, true);
			for (int i = 0; i < js.length(); i++) {
				JSONObject jso = (JSONObject) js.get(i);
				OrderItemHist ord_it = OrderItemHist.getFromJSON(jso);
				if (ord_it != null) {
					list.add(ord_it);
				}
			}
			if (list != null && !list.isEmpty()) {
				session.getOrderItemHistDao().insertInTx(list);
			}
			return list;
		}
		return list;
	}

}
