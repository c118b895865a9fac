package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvira.dao.Customer;
import com.belvira.dao.PaymentType;
import com.belvira.testutil.AppTestBase;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentIssueOrderQuantity;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentPaymentMethods;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The steps a user takes to reach a customer's card, fill a basket and answer dialogs. */
abstract class OrderFlowBase extends AppTestBase {


	protected static void tap(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		idle();
	}

	/** Taps the row of an adapter view whose item's toString or name matches, once it is listed. */
	protected static void tapRow(Fragment f, int listId, String name) {
		AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
		final int[] pos = {-1};
		assertTrue("no row " + name, waitFor(() -> {
			ListAdapter a = (ListAdapter) list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				Object o = a.getItem(i);
				String n = o instanceof MyProduct ? ((MyProduct) o).getName() : o instanceof Customer ? ((Customer) o).getName() : String.valueOf(o);
				if (name.equals(n)) {
					pos[0] = i;
					return true;
				}
			}
			return false;
		}, 10000));
		list.performItemClick(null, pos[0], pos[0]);
		idle();
	}

	/** Taps the row at the position once the list has that many rows. */
	protected static void tapAt(Fragment f, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
		assertTrue("no row " + position, waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000));
		list.performItemClick(null, position, position);
		idle();
	}

	/** The rows of an adapter view. */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> rows(Fragment f, int listId) {
		AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
		List<T> out = new ArrayList<T>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add((T) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** In the catalogue: opens the folder, taps the product and saves the quantity. */
	protected void addProduct(FragmentNewOrder order, String folder, String product, String quantity) {
		if (folder != null) {
			tapRow(order, R.id.grid_products, folder);
		}
		tapRow(order, R.id.grid_products, product);
		FragmentIssueOrderQuantity q = frag(FragmentIssueOrderQuantity.class);
		idle();
		((EditText) q.getView().findViewById(R.id.product_count_editText)).setText(quantity);
		tap(q, R.id.button_save);
		waitFor(() -> !q.isAdded(), 10000);
	}

	/** Opens the payment-method picker from the given row and picks the type by name. */
	protected void pickPayment(Fragment screen, String name) {
		tap(screen, R.id.layout_payment_mode);
		choosePayment(name);
	}

	/** Picks the payment type by name in the open picker. */
	protected void choosePayment(String name) {
		FragmentPaymentMethods p = frag(FragmentPaymentMethods.class);
		ViewGroup group = (ViewGroup) p.getView().findViewById(R.id.list_paymentMethods);
		assertTrue(waitFor(() -> group.getChildCount() > 0, 5000));
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton r = (RadioButton) group.getChildAt(i).findViewById(R.id.radio_aa);
			if (r != null && name.equals(((PaymentType) r.getTag()).getNameByLanguage())) {
				r.performClick();
				idle();
				waitFor(() -> !p.isAdded(), 5000);
				return;
			}
		}
		throw new AssertionError("no payment type " + name);
	}

	/** The newest alert on screen (not the wait spinner). */
	protected static AlertDialog alert() {
		final AlertDialog[] found = new AlertDialog[1];
		assertTrue("no alert", waitFor(() -> {
			List<Dialog> all = ShadowDialog.getShownDialogs();
			for (int i = all.size() - 1; i >= 0; i--) {
				Dialog d = all.get(i);
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		}, 10000));
		return found[0];
	}

	protected static String alertText() {
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE) of the newest alert. */
	protected static void answer(int which) {
		alert().getButton(which).performClick();
		idle();
	}

	/** Text of the last view with the id in the screen (totals sit below lists whose rows reuse ids). */
	protected static String text(Fragment f, int id) {
		List<View> found = new java.util.ArrayList<View>();
		collect(f.getView(), id, found);
		assertTrue("no view " + id, !found.isEmpty());
		return ((TextView) found.get(found.size() - 1)).getText().toString();
	}

	private static void collect(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	/** Synchronise with only Send ticked, until the send part reports its end. */
	protected void send() {
		drawer(4);
		DialogFragment select = (DialogFragment) waitForTag("FragmentSync");
		((CheckBox) select.getDialog().findViewById(R.id.checkBox_Send)).setChecked(true);
		select.getDialog().findViewById(R.id.button_Start).performClick();
		idle();
		DialogFragment progress = (DialogFragment) waitForTag("FragmentManagerImpl");
		assertTrue("send did not end", waitFor(() -> progress.getDialog().findViewById(R.id.checkBox_Send_icon_ok).getVisibility() == View.VISIBLE, 30000));
		assertEquals(str(R.string.Finished), ((TextView) progress.getDialog().findViewById(R.id.checkBox_Send_text)).getText().toString());
		progress.getDialog().findViewById(R.id.button_Close).performClick();
		idle();
	}

	private Fragment waitForTag(String tag) {
		final Fragment[] f = new Fragment[1];
		assertTrue("no " + tag, waitFor(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && f[0].isResumed(), 10000));
		return f[0];
	}

	/** Card → New order → one product → the summary it opens. */
	protected FragmentNewOrderFinalStep newOrderSummary(String folder, String product, String quantity) {
		tap(frag(FragmentCustomerInfo.class), R.id.layout_tools_order_new);
		FragmentNewOrder cat = frag(FragmentNewOrder.class);
		addProduct(cat, folder, product, quantity);
		tap(cat, R.id.layout_footer);
		return frag(FragmentNewOrderFinalStep.class);
	}

	/** Card → New order → one product → summary → payment type → save (and close unless open). Ends on the card. */
	protected void saveOrder(String folder, String product, String quantity, String payment, boolean open) {
		FragmentNewOrderFinalStep sum = newOrderSummary(folder, product, quantity);
		pickPayment(sum, payment);
		tap(sum, open ? R.id.actionbar_save : R.id.actionbar_save_close);
		answer(DialogInterface.BUTTON_POSITIVE);
		frag(FragmentCustomerInfo.class);
	}

	protected String str(int id) {
		return main.getString(id);
	}
}
