package com.belvira;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.dao.Order;
import com.belvira.dao.OrderItem;
import com.belvira.dao.Product;
import com.belvira.testutil.AppTestBase;
import com.belvira.ui.MainActivity;

import org.junit.After;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** Steps shared by the not-sent, report, sync and message job tests. */
public abstract class SalesJobsBase extends AppTestBase {

	private static int seq;

	/**
	 * loginToMain, with the main screen closed after the test: one left active would lend its stale
	 * token to the next test's requests.
	 */
	protected MainActivity openMain() {
		return loginToMain();
	}


	@After
	public void closeMain() {
		if (mainScreen != null) {
			mainScreen.pause().stop().destroy();
		}
	}

	/**
	 * Stores an order as FragmentNewOrderFinalStep's save does: ids "<millis>_<n>", items of
	 * (productId, quantity) at the list price.
	 */
	protected Order saveOrder(String customerId, int type, int status, double total, String paymentTypeId,
			long createdAt, Object... items) {
		long millis = System.currentTimeMillis() + seq++ * 100;
		Order order = new Order();
		order.setSystemID(millis + "_0");
		order.setType(type);
		order.setStatus(status);
		order.setCreatedAt(new Date(createdAt));
		order.setUpdatedAt(new Date(createdAt));
		order.setDeliveryDate(new Date(createdAt + 86400000L));
		order.setCustomer(db().getCustomerDao().load(customerId));
		order.setTotalAmount(total);
		order.setDiscountPer(0.0);
		order.setManager(main.getManager());
		order.setOpendManager(order.getManager_fID());
		order.setPaymentType(db().getPaymentTypeDao().load(paymentTypeId));
		db().getOrderDao().insert(order);
		for (int i = 0; i < items.length; i += 2) {
			Product product = db().getProductDao().load((String) items[i]);
			OrderItem item = new OrderItem(millis + "_" + (i / 2 + 1));
			item.setProduct(product);
			item.setQuantity(((Number) items[i + 1]).doubleValue());
			item.setPrice(product.getPrice());
			item.setPriceDef(product.getPrice());
			item.setCreatedAt(new Date(createdAt));
			item.setUpdatedAt(new Date(createdAt));
			item.setOrder(order);
			db().getOrderItemDao().insert(item);
		}
		return order;
	}

	/** The rows of a list once its adapter holds the expected count. */
	protected static List<Object> rows(final ListView list, final int count) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 20000);
		List<Object> out = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i));
		}
		return out;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A form POST to the stand-in; the caller encodes the values, as the app does. */
	protected String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	/**
	 * Puts closed orders into the back-end's history, as another device of the manager would
	 * upload them: {idCustomer, type, paymentType, total, createdAt, deliveryDate, product, qty}.
	 */
	protected void serverHistory(Object[]... orders) throws Exception {
		String token = new JSONObject(post("/general/default/login",
				"LoginForm[username]=anna&LoginForm[password]=anna123&MacAddress=office")).getString("access_token");
		JSONArray arr = new JSONArray();
		for (Object[] o : orders) {
			String id = "h" + (seq++);
			JSONObject js = new JSONObject().put("IdOrder", id).put("idCustomer", o[0]).put("type", o[1])
					.put("status", 0).put("idPaymentType", o[2]).put("totalAmount", o[3]).put("createdAt", o[4])
					.put("updatedAt", o[4]).put("deliveryDate", o[5]).put("idUsers", "1").put("opendManager", "1");
			JSONArray items = new JSONArray();
			if (o.length > 6) {
				items.put(new JSONObject().put("IdOrderItem", id + "_1").put("idProduct", o[6]).put("quantity", o[7])
						.put("price", ((Number) o[3]).doubleValue() / ((Number) o[7]).doubleValue()));
			}
			arr.put(js.put("items", items));
		}
		post("/mobile/defaultA/Order", "ACCESS_TOKEN=" + token + "&MacAddress=office&SendedObject=" + URLEncoder.encode(arr.toString(), "UTF-8"));
	}

	/** Opens the date picker of a field, sets the day and presses OK. */
	protected void pickDate(int fieldId, Date date) {
		click(main, fieldId);
		pickDate(date);
	}
}
