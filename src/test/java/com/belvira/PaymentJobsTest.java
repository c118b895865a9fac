/*
 * Robolectric tests of customer payments recorded from the card's payments list or from an order
 * summary, checked against the stored Order rows. recordPayment runs the whole entry: open the
 * card, tap Payments and "+", type an amount, save, choose the type in the picker the save opens,
 * then save again and confirm. It returns the list once it shows the new row, and openPayment
 * reopens that first row for editing, sharing or deleting. Payments are stored as type 3 orders,
 * so orders() reads them from the same table.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belvira.dao.ManagerLog;
import com.belvira.dao.Order;
import com.belvira.db.DBManager;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentOrders;
import com.belvira.ui.FragmentPaymentMethods;

import org.junit.Test;

import java.util.List;

public class PaymentJobsTest extends OrderFlowBase {

	private List<Order> orders() {
		return DBManager.getInstance().getDefaultSession().getOrderDao().loadAll();
	}

	/**
	 * Replaces the amount field's text directly, without going through the keyboard.
	 */
	private static void amount(FragmentCustomerPayment pay, String text) {
		((EditText) pay.getView().findViewById(R.id.editText_payment_amount)).setText(text);
	}

	/** Card → Payments → "+" → amount → save, choosing the type in the picker the save opens. */
	private FragmentOrders recordPayment(String customer, String sum, String type) {
		tap(openCard(customer), R.id.layout_tools_payments);
		FragmentOrders list = frag(FragmentOrders.class);
		tap(list, R.id.layout_tool_plus);
		FragmentCustomerPayment pay = frag(FragmentCustomerPayment.class);
		assertEquals(customer, text(pay, R.id.customer_name_textView));
		amount(pay, sum);
		tap(pay, R.id.actionbar_save_close);
		frag(FragmentPaymentMethods.class);
		// The first save had no payment type and opened the picker; nothing is stored until the
		// second save below is confirmed.
		choosePayment(type);
		assertEquals(0, orders().size());
		tap(pay, R.id.actionbar_save_close);
		assertEquals(str(R.string.finished_Success), alertText());
		answer(DialogInterface.BUTTON_POSITIVE);
		FragmentOrders back = frag(FragmentOrders.class);
		// Polls for the new row, since the list fills in only after the success alert is closed.
		assertTrue(waitFor(() -> rows(back, R.id.list_orders).size() == 1, 5000));
		return back;
	}

	private FragmentCustomerPayment openPayment(FragmentOrders list) {
		tapAt(list, R.id.list_orders, 0);
		return frag(FragmentCustomerPayment.class);
	}

	@Test
	public void recordedPaymentIsStored() {
		FragmentOrders list = recordPayment("Sevan Foods", "1500", "Bank transfer");
		assertEquals("1500", text(list, R.id.total_textView));
		Order p = orders().get(0);
		assertEquals(3, p.getType().intValue());
		assertEquals(0, p.getStatus().intValue());
		assertEquals("2", p.getCustomer_fID());
		assertEquals("2", p.getPaymentType_fID());
		// Customer "2" is the Sevan Foods card picked above, and a payment's delivery date is set
		// to its creation time.
		assertEquals("1", p.getManager_fID());
		assertEquals(1500, p.getTotalAmount(), 0.001);
		assertEquals(p.getCreatedAt(), p.getDeliveryDate());
		assertTrue(p.getSystemID().endsWith("_0"));
	}

	@Test
	public void editPayment() {
		FragmentOrders list = recordPayment("Ararat Market", "1500", "Cash");
		String id = orders().get(0).getSystemID();
		FragmentCustomerPayment pay = openPayment(list);
		assertEquals("1500", ((EditText) pay.getView().findViewById(R.id.editText_payment_amount)).getText().toString());
		assertEquals("Cash", text(pay, R.id.payment_method_value));
		tap(pay, R.id.layout_tool_share);
		// Sharing starts a chooser whose EXTRA_INTENT carries a plain-text summary of the
		// customer, method, amount and creation date.
		assertEquals("Customer: Ararat Market\nPayment method: Cash\nAmount: 1500\nDate: " + FormatUtils.formatDate(orders().get(0).getCreatedAt()),
				((Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		amount(pay, "1200");
		pickPayment(pay, "Consignment");
		tap(pay, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		FragmentOrders back = frag(FragmentOrders.class);
		assertTrue(waitFor(() -> "1200".equals(text(back, R.id.total_textView)), 5000));
		List<Order> saved = orders();
		assertEquals(1, saved.size());
		// Editing keeps the same row and system id and changes only the amount and the payment
		// type, Consignment being "3".
		assertEquals(id, saved.get(0).getSystemID());
		assertEquals(1200, saved.get(0).getTotalAmount(), 0.001);
		assertEquals("3", saved.get(0).getPaymentType_fID());
		// The edit is logged as JSON snapshots taken before and after, so the manager log must
		// show totalAmount 1500 and then 1200.
		assertTrue(waitFor(() -> {
			String logs = "";
			for (ManagerLog l : DBManager.getInstance().getDefaultSession().getManagerLogDao().loadAll()) {
				logs += l.getLog() + "\n";
			}
			return logs.contains("Old Payment Values : ") && logs.contains("\"totalAmount\":1500")
					&& logs.contains("New Payment Values : ") && logs.contains("\"totalAmount\":1200");
		}, 5000));
	}

	/** What was picked and typed while editing stays when the app comes back to the screen. */
	@Test
	public void editKeepsChangesWhenScreenStartsAgain() {
		FragmentCustomerPayment pay = openPayment(recordPayment("Ararat Market", "1500", "Cash"));
		tap(pay, R.id.layout_cutomer);
		tapRow(frag(FragmentCustomers.class), R.id.list_contractors, "Corner Kiosk");
		pickPayment(pay, "Consignment");
		amount(pay, "1200");
		// The activity goes through pause, stop, restart and resume, and the edits must still be
		// in place and saved afterwards with amount 1200.
		mainScreen.pause().stop().restart().resume();
		idle();
		assertEquals("Corner Kiosk", text(pay, R.id.customer_name_textView));
		assertEquals("Consignment", text(pay, R.id.payment_method_value));
		tap(pay, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> orders().get(0).getTotalAmount() == 1200, 5000));
		Order p = orders().get(0);
		// Corner Kiosk and Consignment both have id "3" in the seed.
		assertEquals("3", p.getCustomer_fID());
		assertEquals("3", p.getPaymentType_fID());
	}

	@Test
	public void deletePayment() {
		FragmentOrders list = recordPayment("Ararat Market", "700", "Cash");
		FragmentCustomerPayment pay = openPayment(list);
		tap(pay, R.id.button_delete);
		assertEquals(str(R.string.are_you_sure_delete), alertText());
		// No keeps it
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, orders().size());
		tap(pay, R.id.button_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		FragmentOrders back = frag(FragmentOrders.class);
		// Unlike a deleted order, a deleted payment leaves no row at all, and the payment screen
		// closes.
		assertTrue(waitFor(() -> orders().isEmpty() && !pay.isAdded(), 5000));
		assertTrue(waitFor(() -> rows(back, R.id.list_orders).isEmpty(), 5000));
		assertEquals("0", text(back, R.id.total_textView));
	}

	/** A payment taken from a summary without a customer asks for one, then for the type. */
	@Test
	public void saveChecks() {
		loginToMain();
		drawer(1);
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		addProduct(cat, null, "Gift bag", "1");
		tap(cat, R.id.layout_footer);
		tap(frag(FragmentNewOrderFinalStep.class), R.id.layout_tool_plus_payment);
		FragmentCustomerPayment pay = frag(FragmentCustomerPayment.class);
		// The amount starts at the summary's total, one Gift bag at 100, with no customer discount
		// yet.
		assertEquals("100", ((EditText) pay.getView().findViewById(R.id.editText_payment_amount)).getText().toString());
		// Each save fills the next missing piece: first the customer from the list, then the
		// payment type, then the stored payment.
		tap(pay, R.id.actionbar_save_close);
		tapRow(frag(FragmentCustomers.class), R.id.list_contractors, "Corner Kiosk");
		assertEquals("Corner Kiosk", text(pay, R.id.customer_name_textView));
		tap(pay, R.id.actionbar_save_close);
		choosePayment("Cash");
		tap(pay, R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		Order p = orders().get(0);
		assertEquals(3, p.getType().intValue());
		assertEquals("3", p.getCustomer_fID());
		assertEquals(100, p.getTotalAmount(), 0.001);
	}
}
