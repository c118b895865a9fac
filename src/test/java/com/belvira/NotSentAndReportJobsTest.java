/*
 * Tests two screens: the unsent-orders screen (drawer item 2) and the reports screen (drawer item
 * 3). Orders are saved locally or placed in the back-end's history through `serverHistory`. Each
 * test then switches tabs, sorts, searches or picks dates, and checks the rows, the totals and the
 * screen that opens. `amounts` and `report` flatten the listed rows into one string, so a single
 * assert checks both order and values. `openReports` seeds the five-sale history that most report
 * tests build on.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.belvira.dao.Customer;
import com.belvira.dao.Order;
import com.belvira.dao.Product;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentOrdersNotSended;
import com.belvira.ui.FragmentRecent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotSentAndReportJobsTest extends SalesJobsBase {

	/**
	 * Millisecond offsets used to place orders in time and to pick report dates.
	 */
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	/** The totals of the listed orders. */
	private String amounts(List<Object> rows) {
		StringBuilder sb = new StringBuilder();
		for (Object o : rows) {
			// `intValue` truncates any fraction; all amounts used here are whole.
			sb.append(((MyOrder) o).getTotalAmount().intValue()).append(' ');
		}
		// The trim drops the trailing space, so no rows gives "".
		return sb.toString().trim();
	}

	@Test
	public void notSentTabsTotalsAndOpen() {
		openMain();
		long now = System.currentTimeMillis();
		// By the asserts below, a second argument of 1, 2 or 3 puts an order under the orders,
		// returns or payments tab. The 700 order saved with third argument 6 never appears on the
		// orders tab.
		saveOrder("1", 1, 0, 1000, "1", now, "101", 2);
		Order open = saveOrder("2", 1, 1, 2500, "2", now, "102", 10);
		saveOrder("1", 1, 6, 700, "1", now, "103", 1);
		saveOrder("2", 2, 0, 300, "1", now, "101", 1);
		Order payment = saveOrder("1", 3, 0, 400, "1", now);

		drawer(2);
		FragmentOrdersNotSended fr = shown(FragmentOrdersNotSended.class);
		View v = fr.getView();
		ListView list = (ListView) v.findViewById(R.id.list_orders);
		assertEquals("1000 2500", amounts(rows(list, 2)));
		// Passing a null convertView builds a fresh row for position 0, whose status view reads
		// "Closed".
		assertEquals("Closed", text(list.getAdapter().getView(0, null, list), R.id.image_status));
		// The tab total is 1000 + 2500 = 3500; the unlisted 700 order is not counted.
		assertEquals("3500", text(v, R.id.total_textViewxx));

		click(main, R.id.layout_tools_orders_return);
		assertEquals("300", amounts(rows(list, 1)));
		assertEquals("300", text(v, R.id.total_textViewxx));

		click(main, R.id.layout_tools_payments);
		assertEquals("400", amounts(rows(list, 1)));
		// Tapping a payment row opens the payment screen with that same order under
		// "Order_Object".
		shadowOfList(list, 0);
		FragmentCustomerPayment pay = shown(FragmentCustomerPayment.class);
		assertEquals(payment.getSystemID(), ((MyOrder) pay.getArguments().get("Order_Object")).getSystemID());

		main.onBackPressed();
		idle();
		click(main, R.id.layout_tools_orders);
		rows(list, 2);
		// Row 1 is the 2500 order, saved with third argument 1; it opens the order summary
		// instead.
		shadowOfList(list, 1);
		FragmentNewOrderFinalStep step = shown(FragmentNewOrderFinalStep.class);
		assertEquals(open.getSystemID(), ((MyOrder) step.getArguments().get("Order_Object")).getSystemID());
	}

	@Test
	public void sortNotSent() {
		openMain();
		long now = System.currentTimeMillis();
		// Three orders, by customer and age: 500 for customer 2 three hours old, 900 for customer
		// 1 two hours old, 100 for customer 3 one hour old.
		saveOrder("2", 1, 0, 500, "1", now - 3 * HOUR, "101", 1);
		saveOrder("1", 1, 0, 900, "1", now - 2 * HOUR, "101", 1);
		saveOrder("3", 1, 0, 100, "1", now - HOUR, "101", 1);
		drawer(2);
		FragmentOrdersNotSended fr = shown(FragmentOrdersNotSended.class);
		ListView list = (ListView) fr.getView().findViewById(R.id.list_orders);
		rows(list, 3);

		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_amount_ascending);
		assertEquals("100 500 900", amounts(rows(list, 3)));
		click(main, R.id.layout_tool_sort);
		// Picking the same sort again reverses it, from 100 500 900 to 900 500 100.
		clickPopupItem(R.id.sort_order_amount_ascending);
		assertEquals("900 500 100", amounts(rows(list, 3)));
		// customer names descending: Sevan Foods, Corner Kiosk, Ararat Market
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		assertEquals("500 100 900", amounts(rows(list, 3)));
		click(main, R.id.layout_tool_sort);
		// This gives newest first: 100 (1 h), 900 (2 h), 500 (3 h).
		clickPopupItem(R.id.sort_order_time_ascending);
		assertEquals("100 900 500", amounts(rows(list, 3)));
		// a customer without a name sorts as ""
		Customer ararat = db().getCustomerDao().load("1");
		ararat.setName(null);
		ararat.update();
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		// With customer 1's name empty, descending order still gives Sevan Foods, Corner Kiosk,
		// then the empty name. The next pick reverses it, putting the empty name first: 900 100
		// 500.
		assertEquals("500 100 900", amounts(rows(list, 3)));
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		assertEquals("900 100 500", amounts(rows(list, 3)));
	}

	/** The device turns while the load a tap starts still runs; the load then ends. */
	@Test
	public void loadEndsAfterScreenTurned() {
		openMain();
		drawer(2);
		shown(FragmentOrdersNotSended.class);
		turnWhileLoading(() -> main.findViewById(R.id.layout_tools_orders_return).performClick());
		drawer(3);
		shown(FragmentRecent.class);
		turnWhileLoading(() -> main.findViewById(R.id.layout_tools_order).performClick());
		// After the turn, the tapped tool still reaches the customers screen.
		shown(FragmentCustomers.class);
	}

	private static void shadowOfList(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** The history every report test starts with: on the back-end, downloaded at first login. */
	private FragmentRecent openReports() throws Exception {
		long now = System.currentTimeMillis();
		// Customers "1", "2" and "3" are listed below as Ararat Market, Sevan Foods and Corner
		// Kiosk. The first row's sixth value lies 40 days ahead, which the delivery-date test
		// relies on.
		serverHistory(new Object[] {"1", 1, "1", 1300, now - 60000, now + 40 * DAY, "101", 2},
				new Object[] {"2", 1, "2", 2000, now - 120000, now, "102", 10},
				new Object[] {"1", 2, "1", 200, now, now, "102", 1},
				new Object[] {"2", 3, "2", 500, now, now},
				new Object[] {"3", 1, "3", 800, now, now, "104", 8});
		openMain();
		drawer(3);
		return shown(FragmentRecent.class);
	}

	/** Rows as "name amount": customers with their sum, orders with customer and total, products. */
	private String report(int count) {
		ListView list = (ListView) main.findViewById(R.id.list_values);
		StringBuilder sb = new StringBuilder();
		// Every row, including the last, ends in ", ", so expected strings end the same way and an
		// empty list gives "".
		for (Object o : rows(list, count)) {
			if (o instanceof Customer) {
				sb.append(((Customer) o).getName()).append(' ').append(((Customer) o).getLastOrderAmount().intValue());
			} else if (o instanceof MyOrder) {
				sb.append(((MyOrder) o).getNameCustomerWithDeleted()).append(' ')
						.append(((MyOrder) o).getTotalAmount().intValue());
			} else {
				// Any row that is neither customer nor order is cast to `Product`, and its price
				// is truncated to int.
				sb.append(((Product) o).getName()).append(' ').append((int) ((Product) o).getPrice());
			}
			sb.append(", ");
		}
		return sb.toString();
	}

	/** The total is summed on a worker thread and posted back. */
	private void assertTotal(String expected) {
		waitFor(() -> expected.equals(text(main.getWindow().getDecorView(), R.id.total_textView)), 5000);
		assertEquals(expected, text(main.getWindow().getDecorView(), R.id.total_textView));
	}

	@Test
	public void reportsByCustomerOrderProduct_localAndBeforeArchive() throws Exception {
		openReports();
		// Only the three rows with type 1 count here; the 200 return and 500 payment do not. Rows
		// run largest first, and 2000 + 1300 + 800 = 4100.
		assertEquals("Sevan Foods 2000, Ararat Market 1300, Corner Kiosk 800, ", report(3));
		assertTotal("4100");
		click(main, R.id.layout_tools_order);
		assertEquals("Sevan Foods 2000, Ararat Market 1300, Corner Kiosk 800, ", report(3));
		click(main, R.id.layout_tools_Product);
		assertTrue(report(3).contains("Apple juice 1 l 1300, "));
		assertTotal("4100");
		click(main, R.id.layout_tools_orders_return);
		assertEquals("Ararat Market 200, ", report(1));
		click(main, R.id.layout_tools_payments);
		assertEquals("Sevan Foods 500, ", report(1));
		// The payments tab hides the product view.
		assertEquals(View.GONE, main.findViewById(R.id.layout_tools_Product).getVisibility());

		// a sale older than the local archive is only on the back-end
		long old = System.currentTimeMillis() - 120 * DAY;
		// This sale is 120 days old, older than anything in the local archive, so it can only come
		// from the back-end.
		serverHistory(new Object[] {"3", 1, "3", 3200, old, old, "103", 1});
		click(main, R.id.layout_tools_orders);
		// Moving the from date before the old sale pulls it in, and Corner Kiosk's sum becomes 800
		// + 3200 = 4000, which now leads.
		pickDate(R.id.edittext_select_date_from, new Date(old - 30 * DAY));
		assertEquals("Corner Kiosk 4000, Sevan Foods 2000, Ararat Market 1300, ", report(3));
		// The lower-case query "kiosk" still matches "Corner Kiosk".
		click(main, R.id.layout_tool_search_ic);
		((SearchView) main.findViewById(R.id.search_view)).setQuery("kiosk", false);
		assertEquals("Corner Kiosk 4000, ", report(1));
		click(main, R.id.layout_tools_order);
		assertTrue(report(4).contains("Corner Kiosk 3200, "));
		click(main, R.id.layout_tools_Product);
		assertTrue(report(4).contains("Chocolate candies 3200, "));
		// The first product row must report an available quantity of exactly 1 (delta 0).
		assertEquals(1, ((Product) rows((ListView) main.findViewById(R.id.list_values), 4).get(0)).getAvailableQuantity(), 0);
		// The earlier 4100 plus the 3200 back-end sale gives 7300.
		assertTotal("7300");
	}

	@Test
	public void offlineBeforeArchiveIsClampedToArchive() throws Exception {
		openReports();
		report(3);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the back-end cannot be asked for dates before the archive.
		shadowOf(cm).setActiveNetworkInfo(null);
		// 150 days back is out of reach offline: a dialog starts with `Available_data_is_till` and
		// the from date is reset.
		pickDate(R.id.edittext_select_date_from, new Date(System.currentTimeMillis() - 150 * DAY));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(main.getString(R.string.Available_data_is_till)));
		// The expected reset date is the first day of the previous month, computed the same way
		// here.
		Calendar first = Calendar.getInstance();
		first.add(Calendar.MONTH, -1);
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(FormatUtils.formatDate(first.getTime()), text(main.getWindow().getDecorView(), R.id.edittext_select_date_from));
		// The three local rows stay listed.
		assertEquals(3, rows((ListView) main.findViewById(R.id.list_values), 3).size());
	}

	@Test
	public void emptyArchiveAsksTheBackEndForOlderDates() throws Exception {
		openMain();
		long old = System.currentTimeMillis() - 120 * DAY;
		serverHistory(new Object[] {"3", 1, "3", 3200, old, old});
		drawer(3);
		// The local archive is empty, so no rows are listed at first.
		report(0);
		// A from date one day before the back-end sale fetches it even though nothing local
		// exists.
		pickDate(R.id.edittext_select_date_from, new Date(old - DAY));
		assertEquals("Corner Kiosk 3200, ", report(1));
	}

	@Test
	public void balances() throws Exception {
		openReports();
		click(main, R.id.layout_tools_Balance);
		// Balances hide the date range.
		assertEquals(View.GONE, main.findViewById(R.id.linear_layout_date).getVisibility());
		assertEquals("Sevan Foods 4000, Ararat Market 2600, Corner Kiosk 800, ", report(3));
		// 4000 + 2600 + 800 = 7400.
		assertTotal("7400");
		Customer kiosk = db().getCustomerDao().load("3");
		// Giving Corner Kiosk a cash debt of 3000 puts it on the cash tab with that figure instead
		// of 800.
		kiosk.setCashDebt(3000.0);
		kiosk.update();
		click(main, R.id.layout_tools_balance_cash);
		report(2);
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		assertEquals("Ararat Market 2600, Corner Kiosk 3000, ", report(2));
		click(main, R.id.layout_tools_balance_transfer);
		assertEquals("Sevan Foods 4000, ", report(1));
		click(main, R.id.layout_tools_balance_other);
		assertEquals("Corner Kiosk 800, ", report(1));
	}

	@Test
	public void datesAndDeliveryToggle() throws Exception {
		openReports();
		report(3);
		// The toggle filters by delivery date instead of creation date.
		click(main, R.id.toggle_date_type);
		// the sale to Ararat Market is delivered in 40 days
		assertEquals("Sevan Foods 2000, Corner Kiosk 800, ", report(2));
		// Moving the to date 45 days ahead takes in the 40-day delivery.
		pickDate(R.id.edittext_select_date_to, new Date(System.currentTimeMillis() + 45 * DAY));
		assertEquals("Sevan Foods 2000, Ararat Market 1300, Corner Kiosk 800, ", report(3));
		pickDate(R.id.edittext_select_date_from, new Date(System.currentTimeMillis() + 30 * DAY));
		assertEquals("Ararat Market 1300, ", report(1));
		// Back on creation dates, the range of 30 to 45 days ahead holds no sale, so the list is
		// empty.
		click(main, R.id.toggle_date_type);
		assertEquals("", report(0));
	}

	@Test
	public void sortReport() throws Exception {
		openReports();
		report(3);
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		// On this screen the first name pick sorts A to Z, and the second reverses it.
		assertEquals("Ararat Market 1300, Corner Kiosk 800, Sevan Foods 2000, ", report(3));
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_customer_name);
		assertEquals("Sevan Foods 2000, Corner Kiosk 800, Ararat Market 1300, ", report(3));
		click(main, R.id.layout_tools_order);
		report(3);
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_date);
		// Date sort puts the newest first: Corner Kiosk (now), Ararat Market (1 min ago), Sevan
		// Foods (2 min ago).
		assertEquals("Corner Kiosk 800, Ararat Market 1300, Sevan Foods 2000, ", report(3));
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_amount_ascending);
		// Here the first amount pick lists the largest first, and the second reverses it.
		assertEquals("Sevan Foods 2000, Ararat Market 1300, Corner Kiosk 800, ", report(3));
		click(main, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_amount_ascending);
		assertEquals("Corner Kiosk 800, Ararat Market 1300, Sevan Foods 2000, ", report(3));
	}

	@Test
	public void searchAndOpen() throws Exception {
		FragmentRecent fr = openReports();
		report(3);
		click(main, R.id.layout_tool_search_ic);
		SearchView search = (SearchView) main.findViewById(R.id.search_view);
		search.setQuery("sevan", false);
		assertEquals("Sevan Foods 2000, ", report(1));
		search.setQuery("02512345", false);
		// A digit string that is in no customer name still finds Ararat Market, so the search
		// matches more than names.
		assertEquals("Ararat Market 1300, ", report(1));
		shadowOfList((ListView) main.findViewById(R.id.list_values), 0);
		FragmentCustomerInfo info = shown(FragmentCustomerInfo.class);
		// The tapped customer goes to the info screen under "Customer_Object".
		assertEquals("1", ((Customer) info.getArguments().get("Customer_Object")).getSystemID());

		main.onBackPressed();
		idle();
		fr = shown(FragmentRecent.class);
		click(main, R.id.layout_tools_order);
		ListView list = (ListView) main.findViewById(R.id.list_values);
		// With rows listed largest first, row 2 is the 800 Corner Kiosk order.
		MyOrder kiosk = (MyOrder) rows(list, 3).get(2);
		search = (SearchView) main.findViewById(R.id.search_view);
		search.setQuery(kiosk.getSystemID().substring(0, kiosk.getSystemID().length() - 1), false); // exact ids only
		assertEquals("", report(0));
		search.setQuery("", false);
		// Clearing the query brings back all three rows.
		assertEquals(3, rows(list, 3).size());
		search.setQuery(kiosk.getSystemID(), false);
		assertEquals("Corner Kiosk 800, ", report(1));
		shadowOfList(list, 0);
		FragmentNewOrderFinalStep step = shown(FragmentNewOrderFinalStep.class);
		assertEquals(kiosk.getSystemID(), ((MyOrder) step.getArguments().get("Order_Object")).getSystemID());
		// The summary's target fragment is the very reports fragment it was opened from.
		assertSame(fr, step.getTargetFragment());
	}
}
