/*
 * Keeps customers in step with the server in both directions. make downloads the customer list,
 * and insertList rebuilds the Customer table from it, giving each customer the cash discount
 * stored in the local Discounts table, so the discount sync must run first. sendCustomersInsert
 * uploads rows with save type 2 and sendCustomersUpdate uploads rows with save type 1; once the
 * server reports success, both reset those rows to 0, and the insert call also rewrites order
 * references from local ids to server ids. fillLastOrder and getCustomerListGroupByFromServer read
 * data straight from the server without storing it.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.Connectivity;
import com.belvira.dao.Customer;
import com.belvira.dao.CustomerDao;
import com.belvira.dao.DaoSession;
import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLCustomer extends CommonUtilsManagerImplHTTPS {

	private static String URl_Customer = "/mobile/default/Customer";
	private static String URl_LastOrder = "/mobile/default/Lastorder";
	private static String URl_CustomerGroupedOrder = "/mobile/defaultA/searchOrdersGroupByIdCustomer";
	private static String URl_CustomerInsert = "/mobile/defaultA/savecustomer";
	private static String URl_CustomerUpdate = "/mobile/defaultA/editcustomer";
	private static URLCustomer inistance;

	public static URLCustomer getInstance() {
		if (inistance == null) {
			inistance = new URLCustomer();
		}
		return inistance;
	}

	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Customer, params);
		insertList(js);
		return true;
	}

	/**
	 * Maps a customer system id to its cash discount value; it is refilled from the Discounts
	 * table on each insertList call.
	 */
	HashMap<String, Double> map_discount_cash;

	public List<Customer> insertList(JSONArray js) throws Exception {
		List<Customer> list = new ArrayList<Customer>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			// The table is cleared before parsing, so an exception in the loop leaves it empty.
			CustomerDao.dropTable(database, true);
			CustomerDao.createTable(database, true);
			// Read from the local Discounts table, so URLDiscounts.make must have run first for
			// the values to be current.
			map_discount_cash = URLDiscounts.getInstance().fillMapCashDiscounts();
			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Customer pp = Customer.getFromJSON(json);
				// Customers for which getFromJSON returns null are skipped.
				if (pp != null) {
					double discount = 0;
					// Example: a map entry "C7" to 5.0 gives customer C7 a discount of 5.0, and a
					// customer with no entry gets 0.
					if (map_discount_cash != null && map_discount_cash.containsKey(pp.getSystemID())) {
						discount = map_discount_cash.get(pp.getSystemID());
					}
					pp.setDiscountPer(discount);
					list.add(pp);
				}

			}

			if (list != null && !list.isEmpty()) {
				DBManager.p(" list_customer Size = " + list.size());
				session.getCustomerDao().insertInTx(list);
			}

			return list;
		} else {
			return list;
		}

	}

	/**
	 * Maps each idCustomer to its whole last-order JSON object; if two elements share an id, the
	 * later one wins, and a null array from the server gives an empty map.
	 */
	public HashMap<String, JSONObject> fillLastOrder() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_LastOrder, params);
		HashMap<String, JSONObject> list = new HashMap<String, JSONObject>();
		if (js != null) {
			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				list.put(json.getString("idCustomer"), json);
			}

			return list;
		} else {
			return list;
		}
	}

	/**
	 * Returns an empty list when offline or on any error, and an error part way through keeps the
	 * customers parsed before it. Dates are sent as epoch milliseconds and the flag and type as
	 * strings, for example true becomes "true".
	 */
	public List<Customer> getCustomerListGroupByFromServer(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
		List<Customer> list = new ArrayList<Customer>();
		if (Connectivity.isConnected()) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(URLFields.KEY_DateFrom, "" + d1.getTime());
				params.put(URLFields.KEY_DateTo, "" + d2.getTime());
				params.put(URLFields.KEY_DateIsDue, "" + isDeleveryDate);
				params.put(URLFields.KEY_OrderType, "" + typeOrder);

				JSONArray js = doPostArray(URl_CustomerGroupedOrder, params);

				if (js != null) {
					for (int i = 0; i < js.length(); i++) {
						JSONObject jso = (JSONObject) js.get(i);
						Customer cust = new Customer();
						// Binds the entity to the session even though it is never inserted here.
						cust.__setDaoSession(DBManager.getInstance().getDefaultSession());
						NoExceptionJsonObject noExJson = new NoExceptionJsonObject(jso);
						cust.setLastOrderAmount(noExJson.getDouble("totalAmount"));
						cust.setName(noExJson.getString("name"));
						cust.setSystemID(noExJson.getString("IdCustomer"));
						// lastOrderDate is read as epoch milliseconds.
						cust.setLastOrderDate(new Date(noExJson.getLong("lastOrderDate")));
						if (cust != null) {
							list.add(cust);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return list;
	}

	public boolean sendCustomersInsert() throws Exception {
		boolean value = true;
		// Save type 2 selects the rows for the insert endpoint; sendCustomersUpdate uses 1 for the
		// update endpoint.
		List<Customer> cusList = DBManager.getInstance().getDefaultSession().getCustomerDao().getCustomerBySaveType(2);
		DBManager.p("Alooooooooooo lIST = " + URl_CustomerInsert + " Count = " + cusList.size());
		// With nothing to send, the method returns true without contacting the server.
		if (cusList != null && !cusList.isEmpty()) {
			JSONArray jsArray = new JSONArray();
			for (Customer cus : cusList) {
				JSONObject jobj = cus.toJson();
				DBManager.p("Alooooooooooo : " + jobj);
				jsArray.put(jobj);
			}

			p("Send To Server Array Customers = " + jsArray.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			// The whole batch goes to the server as one JSON array string in the SendedObject form
			// field.
			params.put("SendedObject", jsArray.toString());
			String line = getHttpResponse(URl_CustomerInsert, params);
			DBManager.p("linelinelinelineline = " + line);
			// An empty or null response leaves value at true but resets no row, so the same
			// customers are sent again on the next call.
			if (line != null && !line.isEmpty()) {
				JSONObject jsonObject = new JSONObject(line);
				// A false status is returned as false and leaves save types unchanged, so the
				// batch is sent again on the next call.
				value = jsonObject.getBoolean(URLFields.KEY_status);
				if (value) {
					for (Customer cus : cusList) {
						// Resetting to 0 keeps getCustomerBySaveType(2) from picking these rows up
						// again.
						cus.setSaveType(0);
						cus.update();
						cus.refresh();
					}
					// replace the locally generated customer ids in orders with the server ids
					JSONArray cusListIDs = jsonObject.getJSONArray("customers");
					// Example: an element with idAndroid "a1" and idPhp "42" moves orders from
					// customer "a1" to customer "42".
					for (int i = 0; i < cusListIDs.length(); i++) {
						JSONObject jso = (JSONObject) cusListIDs.get(i);
						String oldId = jso.getString("idAndroid");
						String newId = jso.getString("idPhp");
						DBManager.p("Alooooooooo = Old " + oldId + " New " + newId);
						DBManager.getInstance().getDefaultSession().getOrderDao().changeCustomerOldIdToNew(oldId, newId);
					}
				}

			}
		}

		return value;
	}

	/**
	 * Same round trip as sendCustomersInsert, but for save type 1 rows; ids do not change, so
	 * orders are left alone.
	 */
	public boolean sendCustomersUpdate() throws Exception {
		boolean value = true;

		List<Customer> cusList = DBManager.getInstance().getDefaultSession().getCustomerDao().getCustomerBySaveType(1);
		DBManager.p("Alooooooooooo lIST = " + URl_CustomerUpdate + " Count = " + cusList.size());
		if (cusList != null && !cusList.isEmpty()) {
			JSONArray jsArray = new JSONArray();
			for (Customer cus : cusList) {
				JSONObject jobj = cus.toJson();
				DBManager.p("Alooooooooooo : " + jobj);
				jsArray.put(jobj);
			}

			p("Send To Server Array Customers = " + jsArray.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("SendedObject", jsArray.toString());
			String line = getHttpResponse(URl_CustomerUpdate, params);
			DBManager.p("linelinelinelineline = " + line);
			if (line != null && !line.isEmpty()) {
				JSONObject jsonObject = new JSONObject(line);
				value = jsonObject.getBoolean(URLFields.KEY_status);
				if (value) {
					for (Customer cus : cusList) {
						cus.setSaveType(0);
						cus.update();
					}
				}

			}
		}

		return value;
	}

}
