/*
 * Robolectric tests that save orders and payments for a customer, and sometimes send them, through
 * base-class helpers. Each test then opens the list behind a tool on that customer's card and
 * checks its rows, tab, total, date range or sort order. One FragmentOrders screen serves both
 * orders and payments, depending on the tool tapped. It opens on the unsent tab, and sent items
 * appear as OrderHist rows under the Sended filter. Rows fill in after loading, so counts are read
 * through listed, which polls before returning them.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvira.dao.OrderHist;
import com.belvira.db.DBManager;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentOrders;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderListJobsTest extends OrderFlowBase {

	/**
	 * Taps the given tool on the open customer card and returns the list screen it opens; the tool
	 * id decides whether that list holds orders or payments.
	 */
	private FragmentOrders ordersOfCard(int tool) {
		tap(frag(FragmentCustomerInfo.class), tool);
		return frag(FragmentOrders.class);
	}

	/**
	 * Polls up to 10 seconds for exactly count rows and fails with a message naming the count
	 * otherwise; asking for 0 also confirms that a list that had rows has been emptied.
	 */
	private static List<MyOrder> listed(FragmentOrders list, int count) {
		assertTrue("rows != " + count, waitFor(() -> rows(list, R.id.list_orders).size() == count, 10000));
		return rows(list, R.id.list_orders);
	}

	/**
	 * Goes back one screen, then calls idle() so the previous screen is in place before the next
	 * lookup.
	 */
	private void back() {
		main.onBackPressed();
		idle();
	}

	@Test
	public void openSavedAndHistoryOrder() {
		openCard("Ararat Market");
		// The first order is sent before the second is saved, so the unsent tab holds only the
		// Gift bag order and the sent tab only the chocolate one.
		saveOrder("Sweets", "Chocolate candies", "1", "Cash", false);
		send();
		saveOrder(null, "Gift bag", "2", "Cash", false);
		FragmentOrders list = ordersOfCard(R.id.layout_tools_orders);
		AdapterView<?> rows = (AdapterView<?>) list.getView().findViewById(R.id.list_orders);
		listed(list, 1);
		// A saved-and-closed order that is not yet sent shows "Closed" in its status cell, read
		// from a freshly built row view.
		assertEquals("Closed", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.image_status)).getText().toString());
		tapAt(list, R.id.list_orders, 0);
		FragmentNewOrderFinalStep saved = frag(FragmentNewOrderFinalStep.class);
		assertEquals(View.VISIBLE, saved.getView().findViewById(R.id.layout_footer).getVisibility());
		assertEquals("Gift bag", ((MyProduct) rows(saved, R.id.grid_products).get(0)).getName());
		back();
		assertTrue(waitFor(() -> !saved.isAdded(), 5000));
		FragmentOrders again = frag(FragmentOrders.class);
		tap(again, R.id.layout_tools_filter_Sended);
		assertTrue(listed(again, 1).get(0) instanceof OrderHist);
		tapAt(again, R.id.list_orders, 0);
		FragmentNewOrderFinalStep hist = frag(FragmentNewOrderFinalStep.class);
		View view = hist.getView();
		// A history order opens read-only: the save footer and "+" are gone, and the payment arrow
		// is hidden but still takes its space (INVISIBLE, not GONE).
		assertEquals(View.GONE, view.findViewById(R.id.layout_footer).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.layout_tool_plus).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.arrow_rightpayment_method).getVisibility());
		assertTrue(waitFor(() -> rows(hist, R.id.grid_products).size() == 1, 5000));
		assertEquals("Chocolate candies", ((MyProduct) rows(hist, R.id.grid_products).get(0)).getName());
		// One chocolate line at 3200 less the order's 5% discount gives 3040.
		assertEquals("3040", text(hist, R.id.total_textView));
		// read-only: the payment row opens nothing
		int before = main.getSupportFragmentManager().getFragments().size();
		tap(hist, R.id.layout_payment_mode);
		assertEquals(before, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void customerOrdersPaymentsAndTotals() {
		openCard("Ararat Market");
		saveOrder("Sweets", "Chocolate candies", "1", "Cash", false);
		saveOrder(null, "Gift bag", "2", "Cash", false);
		FragmentOrders payments = ordersOfCard(R.id.layout_tools_payments);
		tap(payments, R.id.layout_tool_plus);
		FragmentCustomerPayment pay = frag(FragmentCustomerPayment.class);
		((EditText) pay.getView().findViewById(R.id.editText_payment_amount)).setText("500");
		pickPayment(pay, "Cash");
		tap(pay, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		payments = frag(FragmentOrders.class);
		listed(payments, 1);
		assertEquals("500", text(payments, R.id.total_textView));
		back();
		FragmentOrders orders = ordersOfCard(R.id.layout_tools_orders);
		listed(orders, 2);
		// One chocolate at 3040 plus two Gift bags at 190 gives 3230; the 500 payment is not
		// counted in this total.
		assertEquals("3230", text(orders, R.id.total_textView));
		back();
		// Sending moves both orders to history, so the unsent tab then totals 0 while the sent tab
		// shows the same 3230.
		send();
		orders = ordersOfCard(R.id.layout_tools_orders);
		listed(orders, 0);
		assertEquals("0", text(orders, R.id.total_textView));
		tap(orders, R.id.layout_tools_filter_Sended);
		listed(orders, 2);
		assertEquals("3230", text(orders, R.id.total_textView));
		back();
		// the payment list opens on the unsent tab; its history holds the sent payment
		payments = ordersOfCard(R.id.layout_tools_payments);
		listed(payments, 0);
		tap(payments, R.id.layout_tools_filter_Sended);
		listed(payments, 1);
		assertEquals("500", text(payments, R.id.total_textView));
		// a sent payment opens read-only
		tapAt(payments, R.id.list_orders, 0);
		FragmentCustomerPayment sent = frag(FragmentCustomerPayment.class);
		assertEquals(View.GONE, sent.getView().findViewById(R.id.layout_footer).getVisibility());
		// The amount field keeps its value but is disabled, so a sent payment cannot be changed.
		assertFalse(sent.getView().findViewById(R.id.editText_payment_amount).isEnabled());
		assertEquals("500", ((EditText) sent.getView().findViewById(R.id.editText_payment_amount)).getText().toString());
	}

	@Test
	public void historyDateRange() {
		openCard("Ararat Market");
		saveOrder("Sweets", "Chocolate candies", "1", "Cash", false);
		send();
		FragmentOrders list = ordersOfCard(R.id.layout_tools_orders);
		tap(list, R.id.layout_tools_filter_Sended);
		listed(list, 1);
		// a range ending yesterday is empty
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		tap(list, R.id.button_select_date_to);
		pickDate(c.getTime());
		listed(list, 0);
		// online, a start older than the archive asks the server
		tap(list, R.id.button_select_date_to);
		pickDate(new Date());
		c = Calendar.getInstance();
		// The same three-months-back date is then passed to checkToRequestToServerOrderHist, which
		// must report that a server request is needed.
		c.add(Calendar.MONTH, -3);
		tap(list, R.id.edittext_select_date_from);
		pickDate(c.getTime());
		assertTrue(listed(list, 1).get(0) instanceof OrderHist);
		assertTrue(DBManager.getInstance().checkToRequestToServerOrderHist(c.getTime()));
		// offline, the not-sent tab loads whatever the history's start date
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(list, R.id.layout_tools_filter_notSended);
		listed(list, 0);
		tap(list, R.id.layout_tools_filter_Sended);
		listed(list, 1);
		// offline, the start is clamped to the archive's first day
		Date first = DBManager.getInstance().getOrderArchiveMinDate();
		tap(list, R.id.button_select_date_from);
		pickDate(c.getTime());
		// The expected alert joins the two string resources around the archive's first date, read
		// just before the pick, with a space, newline and space between.
		assertEquals(str(R.string.Available_data_is_till) + " \n " + FormatUtils.formatDate(first) + str(R.string.Go_online_to_get_more_result), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		// After OK, the from-field shows the archive's first day rather than the picked date, and
		// the sent row still loads.
		assertEquals(FormatUtils.formatDate(first), text(list, R.id.edittext_select_date_from));
		listed(list, 1);
	}

	@Test
	public void sortOrders() {
		openCard("Ararat Market");
		saveOrder("Sweets", "Chocolate candies", "1", "Cash", false);
		saveOrder(null, "Gift bag", "2", "Cash", false);
		saveOrder("Drinks", "Mineral water 0.5 l", "10", "Cash", false);
		FragmentOrders list = ordersOfCard(R.id.layout_tools_orders);
		// newest first by default: 1900, 190, 3040
		assertEquals("[1900.0, 190.0, 3040.0]", amounts(listed(list, 3)));
		// Each pick re-sorts the rows in place; choosing the same item again reverses its
		// direction, so amount goes ascending and then descending.
		tap(list, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_amount_ascending);
		assertEquals("[190.0, 1900.0, 3040.0]", amounts(rows(list, R.id.list_orders)));
		tap(list, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_amount_ascending);
		assertEquals("[3040.0, 1900.0, 190.0]", amounts(rows(list, R.id.list_orders)));
		tap(list, R.id.layout_tool_sort);
		// The first time pick gives the newest-first order the list opened with; the second
		// reverses it to oldest first.
		clickPopupItem(R.id.sort_order_time_ascending);
		assertEquals("[1900.0, 190.0, 3040.0]", amounts(rows(list, R.id.list_orders)));
		tap(list, R.id.layout_tool_sort);
		clickPopupItem(R.id.sort_order_time_ascending);
		assertEquals("[3040.0, 190.0, 1900.0]", amounts(rows(list, R.id.list_orders)));
		// the device turns while the list reloads: the load ends without its screen
		turnWhileLoading(() -> tap(list, R.id.layout_tools_filter_Sended));
		// Looking up the customers screen afterwards checks where the app ends up after the turn.
		frag(FragmentCustomers.class);
	}

	/**
	 * Joins the totals as doubles in List.toString style, for example [1900.0, 190.0]; the length
	 * check skips the separator before the first value.
	 */
	private static String amounts(List<MyOrder> orders) {
		StringBuilder b = new StringBuilder();
		for (MyOrder o : orders) {
			b.append(b.length() == 0 ? "" : ", ").append(o.getTotalAmount());
		}
		return "[" + b + "]";
	}
}
