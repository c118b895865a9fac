/*
 * Replaces the local PaymentType table with the list downloaded from the server. make posts no
 * parameters and hands the reply to insertList. insertList parses every entry, then drops and
 * recreates the table and inserts the parsed rows in one transaction.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.PaymentType;
import com.belvira.dao.PaymentTypeDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLPaymentType extends CommonUtilsManagerImplHTTPS {

	private static URLPaymentType inistance;

	public static URLPaymentType getInstance() {
		if (inistance == null) {
			inistance = new URLPaymentType();
		}
		return inistance;
	}

	private static String URl_PaymentType = "/mobile/default/PaymentType";

	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_PaymentType, params);
		insertList(js);
		return true;
	}

	/**
	 * js must not be null, because length() is called on it directly, with no null check as in the
	 * order loaders.
	 */
	public List<PaymentType> insertList(JSONArray js) throws JSONException {

		List<PaymentType> list = new ArrayList<PaymentType>();
		DaoSession session = DBManager.getInstance().getDefaultSession();
		SQLiteDatabase database = session.getDatabase();

		// Parsing runs before the drop, so a malformed element throws while the old payment types
		// are still stored.
		for (int i = 0; i < js.length(); i++) {
			JSONObject jso = (JSONObject) js.get(i);
			PaymentType typ = PaymentType.getFromJSON(jso);
			if (typ != null) {
				list.add(typ);
			}
		}

		// An array that parses to no entries still leaves the table empty.
		PaymentTypeDao.dropTable(database, true);
		PaymentTypeDao.createTable(database, true);

		if (list != null && !list.isEmpty()) {
			DBManager.getInstance().getDefaultSession().getPaymentTypeDao().insertInTx(list);
		}

		return list;
	}
}
