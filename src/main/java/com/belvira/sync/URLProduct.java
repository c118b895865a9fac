/*
 * Downloads the product catalogue and replaces the local Product table with it, and separately
 * fetches product totals grouped from orders for a date range without storing them. make() posts
 * an empty request and passes the returned array to insertList(), which drops and recreates the
 * table before parsing and bulk-inserting. getProductListGroupByFromServer() builds detached
 * Product objects from the server's grouped rows and returns them to the caller.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.Connectivity;
import com.belvira.dao.DaoSession;
import com.belvira.dao.Product;
import com.belvira.dao.ProductDao;
import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLProduct extends CommonUtilsManagerImplHTTPS {

	/**
	 * Created on the first getInstance() call and reused afterwards.
	 */
	private static URLProduct inistance = null;

	private static String URl_Product = "/mobile/default/Product";
	private static String URl_ProductGroupedOrder = "/mobile/defaultA/searchOrdersGroupByIdProduct";

	public static URLProduct getInstance() {
		if (inistance == null) {
			inistance = new URLProduct();

		}
		return inistance;
	}

	@Override
	public boolean make() throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();

		// An empty parameter map means the server gets no filters and returns its full product
		// list.
		JSONArray js = doPostArray(URl_Product, params);

		insertList(js);

		return true;
	}

	public List<Product> insertList(JSONArray js) throws JSONException {

		List<Product> list = new ArrayList<Product>();

		if (js != null) {
			DaoSession dSession = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = dSession.getDatabase();
			// The table is dropped before any entry is parsed, so a malformed entry that throws
			// here leaves the Product table empty rather than holding the old rows.
			ProductDao.dropTable(database, true);
			ProductDao.createTable(database, true);

			p("JSON Array Size = " + js.length());

			for (int i = 0; i < js.length(); i++) {

				JSONObject json = (JSONObject) js.get(i);

				p("JSON : " + json);

				Product pp = Product.getFromJSON(json);

				list.add(pp);
			}

			// One transaction covers the whole insert; an empty array still leaves a freshly
			// created, empty table.
			if (list != null && !list.isEmpty()) {
				dSession.getProductDao().insertInTx(list);
			}

		}

		return list;
	}

	public List<Product> getProductListGroupByFromServer(Date d1, Date d2,
			boolean isDeleveryDate, int typeOrder) {
		List<Product> list = new ArrayList<Product>();

		// When offline, no request is made and the caller gets an empty list.
		if (Connectivity.isConnected()) {

			try {

				HashMap<String, String> params = new HashMap<String, String>();
				// Dates go as epoch milliseconds in decimal text, and the flag as "true" or
				// "false".
				params.put(URLFields.KEY_DateFrom, "" + d1.getTime());
				params.put(URLFields.KEY_DateTo, "" + d2.getTime());
				params.put(URLFields.KEY_DateIsDue, "" + isDeleveryDate);
				params.put(URLFields.KEY_OrderType, "" + typeOrder);

				JSONArray js = doPostArray(URl_ProductGroupedOrder, params);

				if (js != null) {

					for (int i = 0; i < js.length(); i++) {

						JSONObject jso = (JSONObject) js.get(i);

						Product pro = new Product();

						// The entities are never inserted; attaching the default session lets them
						// work with the DAO layer like stored rows.
						pro.__setDaoSession(DBManager.getInstance()
								.getDefaultSession());

						NoExceptionJsonObject noExJson = new NoExceptionJsonObject(
								jso);

						pro.setPrice(noExJson.getDouble("price"));

						pro.setName(noExJson.getString("name"));

						pro.setSystemID(noExJson.getString("IdProduct"));

						pro.setAvailableQuantity(noExJson
								.getDouble("quantity"));

						pro.setUnit_fID(noExJson.getString("idUnit"));

						if (pro != null) {
							list.add(pro);
						}
					}
				}
			} catch (Exception ex) {
				// Any failure, including a null date, is only logged: the caller gets the products
				// parsed before the failure, or an empty list.
				ex.printStackTrace();
			}
		}

		return list;

	}

}
