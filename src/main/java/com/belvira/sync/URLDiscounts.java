/*
 * Syncs the discount table from the server and looks up cash discounts per customer. make posts to
 * the discounts endpoint, and insertList drops, recreates and refills the Discounts table with the
 * rows Discounts.getFromJSON can parse, skipping nulls. fillMapCashDiscounts then reads the rows
 * whose payment type id is 1 from that local table. URLCustomer calls it while rebuilding
 * customers, so this sync must run before the customer sync.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Discounts;
import com.belvira.dao.DiscountsDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLDiscounts extends CommonUtilsManagerImplHTTPS {

	private static String URl_Discounts = "/mobile/default/discounts";
	private static URLDiscounts inistance;

	public static URLDiscounts getInstance() {
		if (inistance == null) {
			inistance = new URLDiscounts();
		}
		return inistance;
	}

	public HashMap<String, Double> fillMapCashDiscounts() {
		HashMap<String, Double> map = new HashMap<String, Double>();
		// Reads the local table only; no network call is made.
		List<Discounts> list_dis = DBManager.getInstance().getDefaultSession().getDiscountsDao()
				.queryBuilder()
				.where(
						DiscountsDao.Properties.PaymentType_fID.eq(1))
				.list();
		for (Discounts dis : list_dis) {
			// Keyed by customer id; if a customer has several payment-type-1 rows, the last one
			// the query returns wins.
			map.put(dis.getCustomer_fID(), dis.getValue());
		}
		return map;
	}
	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Discounts, params);
		insertList(js);
		return true;
	}

	public List<Discounts> insertList(JSONArray js) throws JSONException {
		List<Discounts> list = new ArrayList<Discounts>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			// The table is cleared before parsing, so an exception in the loop leaves it empty.
			DiscountsDao.dropTable(database, true);
			DiscountsDao.createTable(database, true);

			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Discounts dis = Discounts.getFromJSON(json);
				if (dis != null)
					list.add(dis);

			}
			if (list != null && !list.isEmpty()) {
				// insertInTx writes the whole batch in one transaction.
				session.getDiscountsDao().insertInTx(list);
			}

			return list;
		} else {
			return list;
		}

	}

}
