/*
 * Robolectric tests of saving orders, returns and payments from the order summary, checked against
 * the stored Order rows that orders() reads back. Each test opens a customer card or the drawer,
 * builds a basket in the catalogue, moves to the summary and saves, answering the alerts the save
 * raises. The database is read directly afterwards, so the stored type, status, total, discount
 * and lines can be compared with the screen. In these tests type 1 is an order, 2 a return and 3 a
 * payment; status 0 is saved and closed, 1 is kept open and 6 is deleted.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belvira.dao.Order;
import com.belvira.dao.OrderItem;
import com.belvira.db.DBManager;
import com.evrono.SharedPreferencesHelper;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentOrders;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentIssueOrderQuantity;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentNewOrderFinalStep;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderSaveJobsTest extends OrderFlowBase {

	/**
	 * Loads every stored Order without a filter; the tests that read get(0) have stored only one
	 * order, so the first row is that order.
	 */
	private List<Order> orders() {
		return DBManager.getInstance().getDefaultSession().getOrderDao().loadAll();
	}

	@Test
	public void saveAndClose() {
		openCard("Ararat Market");
		FragmentNewOrderFinalStep sum = newOrderSummary("Sweets", "Chocolate candies", "2");
		pickPayment(sum, "Cash");
		// Two chocolate lines at 3200 make 6400, and the order's 5% discount takes 320 off,
		// leaving 6080.
		assertEquals("6080", text(sum, R.id.total_textView));
		tap(sum, R.id.actionbar_save_close);
		assertEquals(str(R.string.finished_Success), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		frag(FragmentCustomerInfo.class);
		List<Order> saved = orders();
		assertEquals(1, saved.size());
		Order o = saved.get(0);
		// Only the id suffixes are checked: _0 on the order and _1 on its single line.
		assertTrue(o.getSystemID().endsWith("_0"));
		assertEquals(0, o.getStatus().intValue());
		assertEquals(1, o.getType().intValue());
		// Customer id "1" is the Ararat Market card the order was started from.
		assertEquals("1", o.getCustomer_fID());
		assertEquals(6080, o.getTotalAmount(), 0.001);
		assertEquals(5, o.getDiscountPer(), 0.001);
		List<OrderItem> items = o.getOrderItemList();
		assertEquals(1, items.size());
		assertTrue(items.get(0).getSystemID().endsWith("_1"));
		assertEquals(2, items.get(0).getQuantity(), 0.001);
		assertEquals(3200, items.get(0).getPrice(), 0.001);
	}

	/** New order from the drawer: no lines, then no customer, then no payment type, then saved. */
	@Test
	public void saveChecks() {
		loginToMain();
		drawer(1);
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		addProduct(cat, null, "Gift bag", "3");
		tap(cat, R.id.layout_footer);
		FragmentNewOrderFinalStep sum = frag(FragmentNewOrderFinalStep.class);
		// remove the only line on the summary
		tapRow(sum, R.id.grid_products, "Gift bag");
		FragmentIssueOrderQuantity q = frag(FragmentIssueOrderQuantity.class);
		tap(q, R.id.button_delete);
		assertEquals(str(R.string.are_you_sure_delete), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !q.isAdded(), 5000);
		tap(sum, R.id.actionbar_save_close);
		assertEquals(str(R.string.toast_choose_order_items_is_zero), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		// back to the catalogue, whose basket still holds the line
		tap(sum, R.id.layout_tool_plus);
		assertEquals(str(R.string.DoYouWantToSaveBeforeClose), alertText());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> !sum.isAdded(), 5000));
		tap(cat, R.id.layout_footer);
		FragmentNewOrderFinalStep sum2 = frag(FragmentNewOrderFinalStep.class, sum);
		// Each save stops at the first missing piece: with no customer it opens the customer list,
		// and picking Sevan Foods fills the summary's customer.
		tap(sum2, R.id.actionbar_save_close);
		tapRow(frag(FragmentCustomers.class), R.id.list_contractors, "Sevan Foods");
		assertEquals("Sevan Foods", text(sum2, R.id.customer_name_textView));
		tap(sum2, R.id.actionbar_save_close);
		// The second save asks for the payment type; nothing is stored until the third save is
		// confirmed, as the zero count below shows.
		choosePayment("Bank transfer");
		assertEquals("294", text(sum2, R.id.total_textView));
		assertEquals(0, orders().size());
		tap(sum2, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order o = orders().get(0);
		// Ids "2" for customer and payment type are the Sevan Foods and Bank transfer picked
		// above.
		assertEquals("2", o.getCustomer_fID());
		assertEquals("2", o.getPaymentType_fID());
		assertEquals(294, o.getTotalAmount(), 0.001);
		assertEquals(1, o.getOrderItemList().size());
		// a stored order without a delivery date asks for one
		o.setDeliveryDate(null);
		// update() writes the cleared date back, so the reopened summary reads the order without
		// one.
		o.update();
		drawer(0);
		tapRow(frag(FragmentCustomers.class), R.id.list_contractors, "Sevan Foods");
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_orders);
		tapAt(frag(FragmentOrders.class), R.id.list_orders, 0);
		FragmentNewOrderFinalStep old = frag(FragmentNewOrderFinalStep.class);
		tap(old, R.id.actionbar_save_close);
		assertEquals(str(R.string.label_madagararman_or), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		tap(old, R.id.layout_delevery_date);
		// Three days ahead in milliseconds; both dates are compared after formatting, so the time
		// of day does not matter.
		Date due = new Date(System.currentTimeMillis() + 3 * 86400000L);
		pickDate(due);
		tap(old, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(FormatUtils.formatDate(due), FormatUtils.formatDate(orders().get(0).getDeliveryDate()));
	}

	@Test
	public void returnSavedAsType2() {
		// The returns tool on the card opens the same list screen, whose "+" starts a catalogue
		// coloured for returns.
		tap(openCard("Ararat Market"), R.id.layout_tools_orders_return);
		FragmentOrders returns = frag(FragmentOrders.class);
		tap(returns, R.id.layout_tool_plus);
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		int orange = main.getResources().getColor(R.color.level1_button_back_color_return);
		assertEquals(orange, ((ColorDrawable) cat.getView().findViewById(R.id.navigator).getBackground()).getColor());
		addProduct(cat, "Drinks", "Mineral water 0.5 l", "4");
		tap(cat, R.id.layout_footer);
		FragmentNewOrderFinalStep sum = frag(FragmentNewOrderFinalStep.class);
		// The summary's header strip carries the fixed return colour checked here.
		assertEquals(0xffe34b16, ((ColorDrawable) sum.getView().findViewById(R.id.line_header_order_type).getBackground()).getColor());
		pickPayment(sum, "Cash");
		tap(sum, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order o = orders().get(0);
		// Saved from the returns list, the order is stored as type 2; four waters at 200 make 800,
		// and 5% off gives 760.
		assertEquals(2, o.getType().intValue());
		assertEquals(0, o.getStatus().intValue());
		assertEquals(760, o.getTotalAmount(), 0.001);
		// back on the returns list, which shows it
		FragmentOrders list = frag(FragmentOrders.class);
		assertTrue(waitFor(() -> rows(list, R.id.list_orders).size() == 1, 5000));
		assertEquals("760", text(list, R.id.total_textView));
	}

	@Test
	public void saveAsOpenOrder() {
		openCard("Sevan Foods");
		FragmentNewOrderFinalStep sum = newOrderSummary("Sweets", "Chocolate candies", "1");
		pickPayment(sum, "Cash");
		// the seed's settings turn useOpenOrder on
		assertEquals(View.VISIBLE, sum.getView().findViewById(R.id.actionbar_save).getVisibility());
		tap(sum, R.id.actionbar_save);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order o = orders().get(0);
		// Status 1 marks the order as kept open; one chocolate for Sevan Foods totals 3104 here.
		assertEquals(1, o.getStatus().intValue());
		assertEquals(3104, o.getTotalAmount(), 0.001);
		// after a send the open order comes back from the server
		frag(FragmentCustomerInfo.class);
		send();
		List<Order> back = orders();
		// After the send there is still a single row with the same system id and status 1, and
		// nothing is written to order history, so an open order is not archived.
		assertEquals(1, back.size());
		assertEquals(o.getSystemID(), back.get(0).getSystemID());
		assertEquals(1, back.get(0).getStatus().intValue());
		assertEquals(1, back.get(0).getOrderItemList().size());
		assertEquals(0, DBManager.getInstance().getDefaultSession().getOrderHistDao().count());
		// without useOpenOrder only save-and-close is offered
		SharedPreferencesHelper.putBooleanData(SPKEYS.useOpenOrder, false);
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_orders);
		tapAt(frag(FragmentOrders.class), R.id.list_orders, 0);
		FragmentNewOrderFinalStep open = frag(FragmentNewOrderFinalStep.class);
		assertEquals(View.GONE, open.getView().findViewById(R.id.actionbar_save).getVisibility());
		assertEquals(View.VISIBLE, open.getView().findViewById(R.id.actionbar_save_close).getVisibility());
	}

	@Test
	public void deleteOrder() {
		openCard("Ararat Market");
		saveOrder("Sweets", "Chocolate candies", "1", "Cash", false);
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_orders);
		FragmentOrders list = frag(FragmentOrders.class);
		tapAt(list, R.id.list_orders, 0);
		FragmentNewOrderFinalStep sum = frag(FragmentNewOrderFinalStep.class);
		tap(sum, R.id.button_delete);
		assertEquals(str(R.string.are_you_sure_delete), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		FragmentOrders back = frag(FragmentOrders.class);
		assertTrue(waitFor(() -> !sum.isAdded(), 5000));
		Order o = orders().get(0);
		// Deleting an order keeps its row but sets its status to 6.
		assertEquals(6, o.getStatus().intValue());
		// resetOrderItemList drops the cached lines so that the next getOrderItemList reads the
		// database, which now holds none.
		o.resetOrderItemList();
		assertEquals(0, o.getOrderItemList().size());
		// The list leaves out the status-6 order, so it shows no rows and a total of 0.
		assertTrue(waitFor(() -> rows(back, R.id.list_orders).isEmpty(), 5000));
		assertEquals("0", text(back, R.id.total_textView));
	}

	@Test
	public void addMoreFromSummary() {
		openCard("Ararat Market");
		FragmentNewOrderFinalStep sum = newOrderSummary("Sweets", "Chocolate candies", "1");
		// new order: "+" goes back to the catalogue
		tap(sum, R.id.layout_tool_plus);
		assertTrue(waitFor(() -> !sum.isAdded(), 5000));
		main.onBackPressed();
		idle();
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		addProduct(cat, null, "Gift bag", "2");
		tap(cat, R.id.layout_footer);
		FragmentNewOrderFinalStep sum2 = frag(FragmentNewOrderFinalStep.class, sum);
		assertTrue(waitFor(() -> rows(sum2, R.id.grid_products).size() == 2, 5000));
		pickPayment(sum2, "Cash");
		tap(sum2, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		// saved order: "+" opens a catalogue holding its lines
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_orders);
		tapAt(frag(FragmentOrders.class), R.id.list_orders, 0);
		FragmentNewOrderFinalStep saved = frag(FragmentNewOrderFinalStep.class);
		tap(saved, R.id.layout_tool_plus);
		FragmentNewOrder more = frag(FragmentNewOrder.class);
		// The catalogue opened from a saved order shows its footer at once because it already
		// holds the order's two lines.
		assertEquals(View.VISIBLE, more.getView().findViewById(R.id.layout_footer).getVisibility());
		addProduct(more, "Drinks", "Mineral water 0.5 l", "5");
		tap(more, R.id.layout_footer);
		assertTrue(waitFor(() -> !more.isAdded() && rows(saved, R.id.grid_products).size() == 3, 5000));
		// amount_textView shows the undiscounted sum 3200 + 2 × 100 + 5 × 200 = 4400, while the
		// stored total applies 5%: 4400 × 0.95 = 4180.
		assertEquals("4400", text(saved, R.id.amount_textView));
		tap(saved, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order o = orders().get(0);
		// The lines are reloaded from the database; a single stored order with 3 lines shows the
		// new line went into the saved order and not into a second one.
		o.resetOrderItemList();
		assertEquals(1, orders().size());
		assertEquals(3, o.getOrderItemList().size());
		assertEquals(4180, o.getTotalAmount(), 0.001);
	}

	/**
	 * A saved line removed in the inline editor of the "+" catalogue is gone from the saved order;
	 * a line whose product a sync removed does not stop the catalogue.
	 */
	@Test
	public void removeSavedLineInline() {
		openCard("Ararat Market");
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_order_new);
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		addProduct(cat, null, "Gift bag", "2");
		addProduct(cat, "Sweets", "Chocolate candies", "1");
		tap(cat, R.id.layout_footer);
		FragmentNewOrderFinalStep sum = frag(FragmentNewOrderFinalStep.class);
		pickPayment(sum, "Cash");
		tap(sum, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deletes the product stored under key 103 and clears the session's cached entities, so
		// the reopened order meets a line whose product is no longer in the database.
		DBManager.getInstance().getDefaultSession().getProductDao().deleteByKey("103");
		DBManager.getInstance().getDefaultSession().clear();
		List<Throwable> crashes = new ArrayList<Throwable>();
		// A default uncaught-exception handler collects anything thrown while the catalogue opens
		// and settles; the previous handler is restored before the empty list is asserted.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_orders);
		tapAt(frag(FragmentOrders.class), R.id.list_orders, 0);
		FragmentNewOrderFinalStep saved = frag(FragmentNewOrderFinalStep.class);
		tap(saved, R.id.layout_tool_plus);
		FragmentNewOrder more = frag(FragmentNewOrder.class);
		idle();
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertEquals("[]", crashes.toString());
		// a right-to-left swipe, then the row, opens the inline editor
		AdapterView<?> grid = (AdapterView<?>) more.getView().findViewById(R.id.grid_products);
		View.OnTouchListener swipes = shadowOf(grid).getOnTouchListener();
		// DOWN at x 600 and UP at x 100 on the same y, 90 ms apart, make the right-to-left swipe.
		swipes.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 40, 0));
		swipes.onTouch(grid, MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 100, 40, 0));
		// Finds Gift bag's position by name instead of assuming where it sits in the grid.
		int pos = 0;
		while (!"Gift bag".equals(((MyProduct) grid.getAdapter().getItem(pos)).getName()))
			pos++;
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		idle();
		// Deleting the line in the inline editor and then tapping the footer returns to the saved
		// summary with only the chocolate line.
		tap(more, R.id.button_Quantity_delete);
		tap(more, R.id.layout_footer);
		assertTrue(waitFor(() -> !more.isAdded() && rows(saved, R.id.grid_products).size() == 1, 5000));
		tap(saved, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order o = orders().get(0);
		o.resetOrderItemList();
		assertEquals(1, o.getOrderItemList().size());
		// One chocolate less 5% leaves 3040 as the stored total.
		assertEquals(3040, o.getTotalAmount(), 0.001);
	}

	@Test
	public void paymentForThisOrder() {
		openCard("Ararat Market");
		FragmentNewOrderFinalStep sum = newOrderSummary("Sweets", "Chocolate candies", "2");
		pickPayment(sum, "Cash");
		// The payment tool on the summary opens a payment prefilled from the order: the 6080
		// total, the picked type and the customer.
		tap(sum, R.id.layout_tool_plus_payment);
		FragmentCustomerPayment pay = frag(FragmentCustomerPayment.class);
		assertEquals("6080", ((EditText) pay.getView().findViewById(R.id.editText_payment_amount)).getText().toString());
		assertEquals("Cash", text(pay, R.id.payment_method_value));
		assertEquals("Ararat Market", text(pay, R.id.customer_name_textView));
		tap(pay, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> !pay.isAdded(), 5000));
		// Saving the payment returns to the summary, which is still unsaved, so the only stored
		// row is the payment: type 3, with Cash as payment type "1".
		assertTrue(sum.isResumed());
		Order p = orders().get(0);
		assertEquals(3, p.getType().intValue());
		assertEquals(6080, p.getTotalAmount(), 0.001);
		assertEquals("1", p.getPaymentType_fID());
	}
}
