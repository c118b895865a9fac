/*
 * Synchronises orders with the server. sendedOrders uploads every local Order as JSON. After a
 * Result true, it copies orders with status 0 and their items into the history tables, updates the
 * last-order and debt fields of each affected customer, then empties Order and OrderItem. make
 * replaces the whole OrderHist table with the server's history. getOrdersFromServer runs a search
 * by date range without touching the database.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.Connectivity;
import com.belvira.dao.Customer;
import com.belvira.dao.DaoSession;
import com.belvira.dao.Order;
import com.belvira.dao.OrderDao;
import com.belvira.dao.OrderHist;
import com.belvira.dao.OrderHistDao;
import com.belvira.dao.OrderItem;
import com.belvira.dao.OrderItemDao;
import com.belvira.dao.OrderItemHist;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLOrder extends CommonUtilsManagerImplHTTPS {

	private static URLOrder inistance;

	public static URLOrder getInstance() {
		if (inistance == null) {
			inistance = new URLOrder();
		}
		return inistance;
	}

	private static String URl_OrderHistory = "/mobile/defaultA/OrderHistory";
	private static String URl_Order = "/mobile/defaultA/Order";
	private static String URl_SearchOrders = "/mobile/defaultA/searchOrders";

	/**
	 * Returns false only when the server answers Result false. An empty Order table or an empty
	 * reply returns true and leaves every table unchanged.
	 */
	public boolean sendedOrders() throws Exception {
		List<Order> list_order = DBManager.getInstance().getDefaultSession().getOrderDao().loadAll();
		if (list_order != null && !list_order.isEmpty()) {
			JSONArray jsArray = new JSONArray();
			for (Order order : list_order) {
				// refresh reloads the entity's fields from the database, so toJson builds the
				// payload from the stored state.
				order.refresh();
				JSONObject jobj = order.toJson();
				DBManager.p("OOOOOOOOOOOOOOOOO = " + jobj);
				jsArray.put(jobj);
			}
			p("Send To Server Array = " + jsArray.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("SendedObject", jsArray.toString());
			String line = getHttpResponse(URl_Order, params);
			if (line != null && !line.isEmpty()) {
				JSONObject jsonObject = new JSONObject(line);
				boolean value = jsonObject.getBoolean("Result");
				if (!value) {
					return false;
				}

				List<OrderHist> list_hist = new ArrayList<OrderHist>();

				List<Customer> list_customer_toupdate = new ArrayList<Customer>();
				for (Order ord : list_order) {
					// Only orders with status 0 reach history and change customer data. Orders
					// with other statuses are still uploaded and are then lost when the table is
					// dropped below.
					if (ord.getStatus().intValue() == 0) {
						list_hist.add(ord.createOrderHistory());
						Customer customer = ord.getCustomer();
						if (customer != null) {
							// The stored last order is replaced only by a strictly later
							// createdAt. For example, with a stored time of 1000 ms, an order
							// created at 900 ms or at 1000 ms changes neither date nor amount,
							// while 1100 ms sets both. A null stored date accepts any order.
							if (customer.getLastOrderDate() == null || customer.getLastOrderDate().before(ord.getCreatedAt())) {
								customer.setLastOrderDate(ord.getCreatedAt());
								customer.setLastOrderAmount(ord.getTotalAmount());
							}
							// The contains check stops a customer object that comes back for
							// several orders from being queued twice, so its debts are recomputed
							// and saved once.
							if (!list_customer_toupdate.contains(customer)) {
								list_customer_toupdate.add(customer);
							}
						}
					}
				}

				if (!list_customer_toupdate.isEmpty()) {
					for (Customer customer : list_customer_toupdate) {
						// The array is read by position: index 0 is the total debt, 1 cash, 2
						// transfer and 3 other. It must hold at least four entries.
						double[] debts = customer.getBalanceEntasikByPaymentType();
						customer.setCashDebt(debts[1]);
						customer.setTransferDebt(debts[2]);
						customer.setOtherDebt(debts[3]);
						customer.setAmountDebt(debts[0]);
					}

					DBManager.getInstance().getDefaultSession().getCustomerDao().updateInTx(list_customer_toupdate);
				}

				if (!list_hist.isEmpty()) {

					// History is written before the live tables are dropped below. If an insert
					// throws, Order and OrderItem keep their rows and are uploaded again on the
					// next call.
					DBManager.getInstance().getDefaultSession().getOrderHistDao().insertInTx(list_hist);

					// Items are taken from the whole OrderItem table and chosen by their parent
					// order's status, not gathered per order from list_order.
					List<OrderItem> list_it = DBManager.getInstance().getDefaultSession().getOrderItemDao().loadAll();
					List<OrderItemHist> list_hist_items = new ArrayList<OrderItemHist>();

					for (OrderItem orderItem : list_it) {
						if (orderItem.getOrder().getStatus().intValue() == 0) {
							list_hist_items.add(orderItem.createOrderItemHist());
						}
					}

					if (!list_hist_items.isEmpty()) {
						DBManager.getInstance().getDefaultSession().getOrderItemHistDao().insertInTx(list_hist_items);
					}
				}
				// Order and OrderItem are emptied by drop-and-create only after the server
				// accepted the batch and history was written.
				SQLiteDatabase database = DBManager.getInstance().getDefaultSession().getDatabase();
				OrderDao.dropTable(database, true);
				OrderDao.createTable(database, true);
				OrderItemDao.dropTable(database, true);
				OrderItemDao.createTable(database, true);
				p("value : " + value);
			}
		}
		return true;
	}

	/**
	 * Any exception, whether from the request or from insertList, is swallowed and reported only
	 * as false.
	 */
	public boolean make() {
		boolean success = false;
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONArray js = doPostArray(URl_OrderHistory, params);
			insertList(js);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * A null array leaves the stored history untouched. Any non-null array first empties OrderHist
	 * and then inserts whatever it parses, so an empty array leaves the history empty.
	 */
	public List<OrderHist> insertList(JSONArray js) throws JSONException {
		List<OrderHist> list = new ArrayList<OrderHist>();
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			OrderHistDao.dropTable(database, true);
			OrderHistDao.createTable(database, true);
			for (int i = 0; i < js.length(); i++) {
				// Each element is cast to JSONObject. Elements that getFromJSON maps to null are
				// skipped.
				JSONObject jso = (JSONObject) js.get(i);
				OrderHist pp = OrderHist.getFromJSON(jso);
				if (pp != null) {
					list.add(pp);
				}
			}
			if (list != null && !list.isEmpty()) {
				session.getOrderHistDao().insertInTx(list);
			}
			return list;
		}
		return list;
	}

	/**
	 * Returns an empty list when offline or on any error, so callers can't tell an empty result
	 * from a failed request.
	 */
	public List<OrderHist> getOrdersFromServer(Date d1, Date d2, boolean isDeleveryDate, int typeOrder, String idCustomer) {
		List<OrderHist> list = new ArrayList<OrderHist>();
		if (Connectivity.isConnected()) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				// Dates go out as epoch milliseconds from getTime. The flag and the type are sent
				// as strings, so true becomes "true" and 2 becomes "2".
				params.put(URLFields.KEY_DateFrom, "" + d1.getTime());
				params.put(URLFields.KEY_DateTo, "" + d2.getTime());
				params.put(URLFields.KEY_DateIsDue, "" + isDeleveryDate);
				params.put(URLFields.KEY_OrderType, "" + typeOrder);
				// The customer filter is sent only for a numeric id above zero, such as "42". "0",
				// an empty string or null send no filter. A non-numeric id throws
				// NumberFormatException, which the catch below turns into an empty list.
				if (idCustomer != null && !idCustomer.isEmpty() && Integer.valueOf(idCustomer) > 0) {
					params.put(URLFields.KEY_idCustomer, "" + idCustomer);
				}

				JSONArray js = doPostArray(URl_SearchOrders, params);
				if (js != null) {
					for (int i = 0; i < js.length(); i++) {
						JSONObject jso = (JSONObject) js.get(i);
						OrderHist pp = OrderHist.getFromJSON(jso);
						if (pp != null) {
							list.add(pp);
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
	 * Searches without a customer filter by passing null as the id.
	 */
	public List<OrderHist> getOrdersFromServer(Date d1, Date d2, boolean isDeleveryDate, int typeOrder) {
		return getOrdersFromServer(d1, d2, isDeleveryDate, typeOrder, null);
	}

}
