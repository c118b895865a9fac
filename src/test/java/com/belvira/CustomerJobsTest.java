/*
 * Covers the customer screens after login. It checks the list for the chosen route with search and
 * sort, and the customer card with its collapsible sections. It also covers adding, editing and
 * cancelling a customer with phones, addresses and per-payment discounts, and picking a customer
 * for an order or payment. Helpers read the list through CustomerListAdapter item names, find
 * views by id inside the fragment returned by shown, and check stored results through the greenDAO
 * session from db(). Rows changed straight in the database with lastOrder or unsentOrder appear
 * only after the list or card is opened again. That is why tests reopen them with drawerItem(0) or
 * a tap before asserting.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvira.adapters.CustomerListAdapter;
import com.belvira.dao.Address;
import com.belvira.dao.Customer;
import com.belvira.dao.CustomerDao;
import com.belvira.dao.Discounts;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.Order;
import com.belvira.dao.Telephone;
import com.belvira.testutil.AppTestBase;
import com.belvira.ui.FragmentCustomerAddEdit;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentNewOrderFinalStep;
import com.belvira.ui.FragmentOrders;
import com.belvira.ui.FragmentRoute;
import com.belvira.ui.MainActivity;
import com.evrono.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class CustomerJobsTest extends AppTestBase {

	private static final Date MARCH = new Date(1709640000000L); // 05.03.2024
	private static final Date JANUARY = new Date(1704888000000L); // 10.01.2024

	private View find(Class<? extends Fragment> type, int id) {
		return shown(type).getView().findViewById(id);
	}

	private String text(Class<? extends Fragment> type, int id) {
		return ((TextView) find(type, id)).getText().toString();
	}

	/**
	 * Sets the whole text at once, unlike typeKeys.
	 */
	private void type(View edit, String text) {
		((EditText) edit).setText(text);
	}

	/** Types key by key, as the keyboard does, so the field's input filters judge each key. */
	private String typeKeys(EditText edit, String keys) {
		// The returned text is what the filters kept: typing 1000 into a discount field leaves
		// 100.
		edit.getText().clear();
		for (char c : keys.toCharArray()) {
			edit.getText().append(String.valueOf(c));
		}
		return edit.getText().toString();
	}

	private ListView listView() {
		return (ListView) find(FragmentCustomers.class, R.id.list_contractors);
	}

	private List<String> names() {
		List<String> out = new ArrayList<String>();
		CustomerListAdapter a = (CustomerListAdapter) listView().getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i).getName());
		}
		return out;
	}

	private void assertNames(String... expected) {
		// The wait's result is ignored so that, on timeout, assertEquals shows the actual names.
		waitFor(() -> names().equals(Arrays.asList(expected)), 8000);
		assertEquals(Arrays.asList(expected), names());
	}

	private View row(String name) {
		// Builds an unattached row view from the adapter, so its texts can be read whether or not
		// the row is on screen.
		int pos = names().indexOf(name);
		return listView().getAdapter().getView(pos, null, listView());
	}

	private String rowText(String name, int id) {
		return ((TextView) row(name).findViewById(id)).getText().toString();
	}

	private void tapCustomer(String name) {
		int pos = names().indexOf(name);
		assertTrue(name, pos >= 0);
		listView().performItemClick(null, pos, pos);
		idle();
	}

	private void drawerItem(int position) {
		((ListView) main.findViewById(R.id.menulistview)).performItemClick(null, position, position);
		idle();
	}

	private void start() {
		loginToMain();
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
	}

	private Customer customer(String name) {
		return db().getCustomerDao().queryBuilder().where(CustomerDao.Properties.Name.eq(name)).unique();
	}

	private void lastOrder(String name, Date date, double amount) {
		Customer c = customer(name);
		c.setLastOrderDate(date);
		c.setLastOrderAmount(amount);
		c.update();
	}

	private void unsentOrder(String customerId, int type, int status, String paymentTypeId, double amount) {
		// The id is nanoTime plus "_0", so orders inserted one after another get distinct ids.
		// Manager "1" is the logged-in user and all three dates are now.
		db().getOrderDao().insert(new Order(System.nanoTime() + "_0", new Date(), new Date(), new Date(), amount, 0.0,
				status, type, "", customerId, "1", paymentTypeId, "", ""));
	}

	private List<String> logs() {
		List<String> out = new ArrayList<String>();
		for (ManagerLog l : db().getManagerLogDao().loadAll()) {
			out.add(l.getLog());
		}
		return out;
	}

	/**
	 * Matching is by prefix because log entries carry values after their fixed wording.
	 */
	private boolean logged(String prefix) {
		for (String l : logs()) {
			if (l.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void customersOfCurrentRoute() {
		start();
		assertEquals("All", text(FragmentCustomers.class, R.id.textviwe_choose_route_name));
		// Each row labels the customer's discount as "-" plus the percentage, so 0 shows as "-0
		// %".
		assertEquals("-5 %", rowText("Ararat Market", R.id.per_label_textView));
		assertEquals("-0 %", rowText("Corner Kiosk", R.id.per_label_textView));
		assertEquals("Last visit:  ---", rowText("Ararat Market", R.id.date_order_textView));
		assertEquals(View.INVISIBLE, row("Sevan Foods").findViewById(R.id.view_basket).getVisibility());
		// Before any choice, the stored route id is -777 and the title reads All.
		assertEquals("-777", SharedPreferencesHelper.getStringData(SPKEYS.default_route_id, null));

		// Actual: the customers with local orders, marked with the basket
		unsentOrder("2", 1, 0, "1", 300);
		lastOrder("Ararat Market", MARCH, 1234.5);
		// The stored route id is changed directly, and drawer row 0 reopens the list so the new id
		// is read.
		SharedPreferencesHelper.putStringData(SPKEYS.default_route_id, "-778");
		drawerItem(0);
		assertNames("Sevan Foods");
		assertEquals("Today's route", text(FragmentCustomers.class, R.id.textviwe_choose_route_name));
		assertEquals(View.VISIBLE, row("Sevan Foods").findViewById(R.id.view_basket).getVisibility());

		// a real route: its own customers, with the last-order date
		SharedPreferencesHelper.putStringData(SPKEYS.default_route_id, "1");
		drawerItem(0);
		assertNames("Ararat Market", "Sevan Foods");
		assertEquals("Monday: Center", text(FragmentCustomers.class, R.id.textviwe_choose_route_name));
		assertEquals("Last visit:  05.03.2024", rowText("Ararat Market", R.id.date_order_textView));
		assertTrue(logs().toString(), logged("Selected Route"));

		// an unknown route id gives an empty list
		SharedPreferencesHelper.putStringData(SPKEYS.default_route_id, "999");
		drawerItem(0);
		assertNames();
		// The empty-list view is made visible when no customer matches.
		assertEquals(View.VISIBLE, find(FragmentCustomers.class, R.id.empty_list_item).getVisibility());
	}

	/** The main screen recreated, e.g. on rotation, while the list still loads. */
	@Test
	public void recreatedWhileListLoads() {
		start();
		// The activity is recreated through its Robolectric controller, and main is re-read from
		// it because the old instance is gone.
		main.repaint();
		mainScreen.recreate();
		main = mainScreen.get();
		idle();
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
	}

	@Test
	public void chooseRouteRememberedOnNextStart() {
		start();
		find(FragmentCustomers.class, R.id.layout_tool_route).performClick();
		idle();
		RadioGroup group = (RadioGroup) find(FragmentRoute.class, R.id.list_routes);
		List<String> routes = new ArrayList<String>();
		View monday = null;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only TextView children are collected, which RadioButton is; any other children of
			// the group are skipped.
			if (group.getChildAt(i) instanceof TextView) {
				TextView radio = (TextView) group.getChildAt(i);
				routes.add(radio.getText().toString());
				if (radio.getText().toString().equals("Monday: Center")) {
					monday = radio;
				}
			}
		}
		assertEquals(Arrays.asList("All", "Today's route", "Monday: Center", "Tuesday: North"), routes);
		assertEquals("All", ((TextView) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
		monday.performClick();
		idle();
		assertNames("Ararat Market", "Sevan Foods");
		waitFor(() -> "Monday: Center".equals(text(FragmentCustomers.class, R.id.textviwe_choose_route_name)), 3000);
		assertEquals("Monday: Center", text(FragmentCustomers.class, R.id.textviwe_choose_route_name));
		assertEquals("1", SharedPreferencesHelper.getStringData(SPKEYS.default_route_id, null));

		// the next start opens the same route
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		idle();
		assertNames("Ararat Market", "Sevan Foods");
		assertEquals("Monday: Center", text(FragmentCustomers.class, R.id.textviwe_choose_route_name));
	}

	@Test
	public void searchByNamePartAndExactTin() {
		start();
		find(FragmentCustomers.class, R.id.layout_tool_search_ic).performClick();
		SearchView search = (SearchView) find(FragmentCustomers.class, R.id.search_view);
		assertEquals(View.VISIBLE, search.getVisibility());
		// A part of the name matches whatever its case.
		search.setQuery("MARK", false);
		assertNames("Ararat Market");
		search.setQuery("02598765", false);
		assertNames("Sevan Foods");
		search.setQuery("0259", false); // a TIN must match whole
		assertNames();
		search.setQuery("", false);
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
	}

	@Test
	public void sortByNameDateDiscountSecondTapReverses() {
		loginToMain();
		// Customer 1 gets January, customer 2 gets March, and customer 3 gets no date here.
		lastOrder("Ararat Market", JANUARY, 10);
		lastOrder("Sevan Foods", MARCH, 10);
		drawerItem(0);
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
		View sort = find(FragmentCustomers.class, R.id.layout_tool_sort);
		sort.performClick();
		// The list already starts in name order, so the first name tap gives the reverse order.
		clickPopupItem(R.id.sort_order_name);
		assertNames("Sevan Foods", "Corner Kiosk", "Ararat Market");
		sort.performClick();
		// The first date tap puts the newest date first and the customer with no order last; the
		// second tap reverses it.
		clickPopupItem(R.id.sort_date);
		assertNames("Sevan Foods", "Ararat Market", "Corner Kiosk");
		sort.performClick();
		clickPopupItem(R.id.sort_date);
		assertNames("Corner Kiosk", "Ararat Market", "Sevan Foods");
		sort.performClick();
		// The first discount tap orders from 0 % up to 5 %; the second reverses it.
		clickPopupItem(R.id.sort_discount);
		assertNames("Corner Kiosk", "Sevan Foods", "Ararat Market");
		sort.performClick();
		clickPopupItem(R.id.sort_discount);
		assertNames("Ararat Market", "Sevan Foods", "Corner Kiosk");
	}

	@Test
	public void customerCard() {
		start();
		lastOrder("Ararat Market", MARCH, 1234.5);
		// Three local orders for customer 1. The transfer payment of 100 gives -100 on the
		// transfer debt. The total 1600 is 1700 cash plus -100 transfer plus 0 other, and the
		// status 1 order adds nothing.
		unsentOrder("1", 1, 0, "1", 200); // sale, cash
		unsentOrder("1", 3, 0, "2", 100); // payment by transfer
		unsentOrder("1", 1, 1, "3", 999); // still open: not counted
		tapCustomer("Ararat Market");
		Class<FragmentCustomerInfo> card = FragmentCustomerInfo.class;
		assertEquals("Ararat Market", text(card, R.id.name_textView));
		assertEquals("Karen Petrosyan", text(card, R.id.director_textView));
		assertEquals("02512345", text(card, R.id.hvhh_textView));
		LinearLayout phones = (LinearLayout) find(card, R.id.phone_list_linear);
		assertEquals(1, phones.getChildCount());
		assertEquals("Tel. 1", ((TextView) phones.getChildAt(0).findViewById(R.id.phone_name_textView)).getText().toString());
		assertEquals("+37410123456", ((TextView) phones.getChildAt(0).findViewById(R.id.phone_number_textView)).getText().toString());
		assertEquals("1 Abovyan St, Yerevan", text(card, R.id.textView_address));
		assertEquals("05.03.2024", text(card, R.id.last_order_date_textView));
		assertEquals("1234.5 AMD", text(card, R.id.last_order_money_textView));
		assertEquals("1700 AMD", text(card, R.id.TextView_Debt_Cash));
		assertEquals("-100 AMD", text(card, R.id.TextView_Debt_Tranfer));
		assertEquals("0 AMD", text(card, R.id.TextView_Debt_Other));
		assertEquals("1600 AMD", text(card, R.id.TextView_Debt));
		assertEquals("C-17", text(card, R.id.input_contract_num));
		// The expected contract date goes through FormatUtils, so it follows the app's own
		// formatting.
		assertEquals(FormatUtils.formatDate(new Date(1514764800000L)), text(card, R.id.input_contract_date));
		assertEquals("City Bank", text(card, R.id.input_bank_name));
		assertEquals("1570001234567890", text(card, R.id.input_bank_num));
		assertEquals("Ararat Market LLC", text(card, R.id.input_name_legal));
		LinearLayout discounts = (LinearLayout) find(card, R.id.list_linear_discount);
		assertEquals(1, discounts.getChildCount());
		assertEquals("Cash", ((TextView) discounts.getChildAt(0).findViewById(R.id.payment_name_textView)).getText().toString());
		assertEquals("5 %", ((TextView) discounts.getChildAt(0).findViewById(R.id.discount_value_textView)).getText().toString());

		// a customer without orders shows --- for the last order
		main.onBackPressed();
		idle();
		TextView title = (TextView) main.findViewById(R.id.activity_title_textView); // reads whole
		// The title's width must hold the whole measured text plus its padding, so "Customers" is
		// not cut short after coming back.
		assertTrue(title.getWidth() >= title.getPaint().measureText("Customers") + title.getTotalPaddingLeft() + title.getTotalPaddingRight());
		tapCustomer("Corner Kiosk");
		assertEquals("Corner Kiosk", text(card, R.id.name_textView));
		assertEquals("---", text(card, R.id.last_order_date_textView));
		assertEquals("---", text(card, R.id.last_order_money_textView));
	}

	@Test
	public void cardOfVanishedCustomerCloses() {
		openEdit("Corner Kiosk");
		// Customer 3 is removed while its edit form is open. Cancel must then close the card as
		// well and show a list without it.
		db().getCustomerDao().deleteByKey("3"); // gone meanwhile, e.g. by a download
		find(FragmentCustomerAddEdit.class, R.id.button_cancal).performClick();
		idle();
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("FragmentCustomerInfo"));
		assertNames("Ararat Market", "Sevan Foods");
	}

	@Test
	public void cardSectionsExpandAndCollapse() {
		// Stored before login, the false value makes the debts section start collapsed.
		SharedPreferencesHelper.putBooleanData(SPKEYS.customer_info_debit, false);
		start();
		tapCustomer("Ararat Market");
		int[][] sections = { { R.id.header_info, R.id.expandable_info }, { R.id.header_address, R.id.expandable_address },
				{ R.id.header_last_order, R.id.expandable_last_order }, { R.id.header_debits, R.id.expandable_debits },
				{ R.id.legal_info, R.id.expandable_legal_info }, { R.id.header_discount, R.id.expandable_discount } };
		for (int[] s : sections) {
			View body = find(FragmentCustomerInfo.class, s[1]);
			int before = body.getVisibility();
			// the debts start as stored; the legal info, which has no stored state, starts collapsed
			boolean collapsed = s[1] == R.id.expandable_debits || s[1] == R.id.expandable_legal_info;
			assertEquals(collapsed ? View.GONE : View.VISIBLE, before);
			find(FragmentCustomerInfo.class, s[0]).performClick();
			// Each header click flips its section between GONE and VISIBLE, and a second click
			// restores the starting state.
			assertEquals(before == View.GONE ? View.VISIBLE : View.GONE, body.getVisibility());
			find(FragmentCustomerInfo.class, s[0]).performClick();
			assertEquals(before, body.getVisibility());
		}
	}

	private EditText discountField(Class<? extends Fragment> form, String paymentName) {
		LinearLayout rows = (LinearLayout) find(form, R.id.list_linear_discount);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View r = rows.getChildAt(i);
			if (((TextView) r.findViewById(R.id.payment_name_textView)).getText().toString().equals(paymentName)) {
				return (EditText) r.findViewById(R.id.discount_value_textView);
			}
		}
		// The error names the missing payment row, so a renamed payment type fails clearly.
		throw new AssertionError("no discount row " + paymentName);
	}

	private TreeMap<String, Double> discounts(Customer c) {
		TreeMap<String, Double> out = new TreeMap<String, Double>();
		// Resetting the cached greenDAO relation makes getDiscountsList load fresh rows. The
		// TreeMap sorts by payment type id, so toString is stable.
		c.resetDiscountsList();
		for (Discounts d : c.getDiscountsList()) {
			out.put(d.getPaymentType_fID(), d.getValue());
		}
		return out;
	}

	private List<String> phones(Customer c) {
		List<String> out = new ArrayList<String>();
		c.resetTelephoneList();
		for (Telephone t : c.getTelephoneList()) {
			out.add(t.getNumber());
		}
		return out;
	}

	private List<String> addresses(Customer c) {
		List<String> out = new ArrayList<String>();
		c.resetAddressList();
		for (Address a : c.getAddressList()) {
			out.add(a.getType() + ":" + a.getAddress());
		}
		return out;
	}

	@Test
	public void addCustomer() {
		start();
		find(FragmentCustomers.class, R.id.layout_tool_add_customer).performClick();
		idle();
		Class<FragmentCustomerAddEdit> form = FragmentCustomerAddEdit.class;
		assertTrue(find(form, R.id.input_name).isShown());
		// The trailing space is dropped on save: the list and the query below find the name
		// without it.
		type(find(form, R.id.input_name), "Garni Bakery ");
		type(find(form, R.id.input_director), "Ani Sahakyan");
		type(find(form, R.id.input_tin), "02577777");
		type(find(form, R.id.input_phone1), "+37410111222");
		type(find(form, R.id.input_phone2), "+37499333444");
		type(find(form, R.id.input_adress_bussnes), "2 Garni St");
		type(find(form, R.id.input_adress_deleviry), "9 Market Sq");
		assertEquals("0", discountField(form, "Cash").getText().toString());
		// Each key is judged alone, so in 1000 the last 0 is refused, and in 150 the 0 is refused
		// because 150 would exceed 100.
		assertEquals("100", typeKeys(discountField(form, "Cash"), "1000")); // held to 100
		assertEquals("15", typeKeys(discountField(form, "Bank transfer"), "150"));
		find(form, R.id.button_save).performClick();
		idle();
		assertNames("Ararat Market", "Corner Kiosk", "Garni Bakery", "Sevan Foods");

		Customer c = customer("Garni Bakery");
		// A new customer gets saveType 2, an edited one 1, and an untouched one stays 0. Its
		// SystemID is thirteen digits.
		assertEquals(2, c.getSaveType().intValue());
		assertTrue(c.getSystemID(), c.getSystemID().matches("\\d{13}"));
		assertEquals("02577777", c.getTaxPayerID());
		// The customer's discountPer takes the Cash discount, so 100 also shows as "-100 %" in the
		// list.
		assertEquals(100.0, c.getDiscountPer(), 0);
		assertEquals(Arrays.asList("+37410111222", "+37499333444"), phones(c));
		// Addresses are stored as type 1 for the business address and type 2 for the delivery
		// address.
		assertEquals(Arrays.asList("1:2 Garni St", "2:9 Market Sq"), addresses(c));
		TreeMap<String, Double> d = discounts(c);
		assertEquals("{1=100.0, 2=15.0}", d.toString());
		assertEquals("-100 %", rowText("Garni Bakery", R.id.per_label_textView));
	}

	private void openEdit(String name) {
		start();
		tapCustomer(name);
		View edit = find(FragmentCustomerInfo.class, R.id.button_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		idle();
	}

	@Test
	public void editCustomer() {
		openEdit("Sevan Foods");
		Class<FragmentCustomerAddEdit> form = FragmentCustomerAddEdit.class;
		assertEquals("Sevan Foods", text(form, R.id.input_name));
		assertEquals("+37491555111", text(form, R.id.input_phone1));
		assertEquals("+37410555222", text(form, R.id.input_phone2));
		assertEquals("12 Komitas Ave, Yerevan", text(form, R.id.input_adress_bussnes));
		assertEquals("", text(form, R.id.input_adress_deleviry));
		assertEquals("3", discountField(form, "Cash").getText().toString());
		assertEquals("2", discountField(form, "Bank transfer").getText().toString());

		type(find(form, R.id.input_name), "Sevan Foods Plus");
		type(find(form, R.id.input_phone1), "+37499000111");
		// Emptying the second phone drops it, and a Bank transfer discount of 0 removes that
		// discount row, leaving {1=10.0}.
		type(find(form, R.id.input_phone2), "");
		type(find(form, R.id.input_adress_deleviry), "7 Mashtots Ave");
		typeKeys(discountField(form, "Cash"), "10");
		typeKeys(discountField(form, "Bank transfer"), "0");
		find(form, R.id.button_save).performClick();
		idle();

		assertEquals("Sevan Foods Plus", text(FragmentCustomerInfo.class, R.id.name_textView));
		Customer c = customer("Sevan Foods Plus");
		assertEquals("2", c.getSystemID());
		assertEquals(1, c.getSaveType().intValue());
		assertEquals(10.0, c.getDiscountPer(), 0);
		assertEquals(Arrays.asList("+37499000111"), phones(c));
		assertEquals(Arrays.asList("1:12 Komitas Ave, Yerevan", "2:7 Mashtots Ave"), addresses(c));
		assertEquals("{1=10.0}", discounts(c).toString());
		assertTrue(logged("Updated Customer :2"));
		// The old-values log carries the replaced phone, so the edit can be traced after saving.
		assertTrue(logged("Old Customer Values : {") && logs().toString().contains("+37491555111"));
		assertTrue(logged("New Customer Values : {"));
	}

	@Test
	public void zeroCashDiscountClearsCustomerDiscount() {
		openEdit("Sevan Foods");
		Class<FragmentCustomerAddEdit> form = FragmentCustomerAddEdit.class;
		// A Cash discount of 0 sets discountPer to 0 and drops the Cash row, while the Bank
		// transfer 2 stays.
		typeKeys(discountField(form, "Cash"), "0");
		find(form, R.id.button_save).performClick();
		idle();
		Customer c = customer("Sevan Foods");
		assertEquals(0.0, c.getDiscountPer(), 0);
		assertEquals("{2=2.0}", discounts(c).toString());
	}

	@Test
	public void contractDateFromPicker() {
		openEdit("Ararat Market");
		find(FragmentCustomerAddEdit.class, R.id.button_select_contract_date).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(2018, picker.getDatePicker().getYear()); // opens on the stored date
		// Month 5 counts from 0, so this is June and reads 15.06.2023.
		picker.updateDate(2023, 5, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("15.06.2023", text(FragmentCustomerAddEdit.class, R.id.input_contract_date));
		find(FragmentCustomerAddEdit.class, R.id.button_save).performClick();
		idle();
		assertEquals("15.06.2023", FormatUtils.formatDate(customer("Ararat Market").getContractDate()));
		assertEquals("15.06.2023", text(FragmentCustomerInfo.class, R.id.input_contract_date));
	}

	@Test
	public void cancelLeavesCustomerUnchanged() {
		openEdit("Ararat Market");
		Class<FragmentCustomerAddEdit> form = FragmentCustomerAddEdit.class;
		type(find(form, R.id.input_name), "Changed");
		type(find(form, R.id.input_phone1), "");
		typeKeys(discountField(form, "Cash"), "50");
		find(form, R.id.button_cancal).performClick();
		idle();
		assertEquals("Ararat Market", text(FragmentCustomerInfo.class, R.id.name_textView));
		Customer c = customer("Ararat Market");
		// After cancel, saveType stays 0, and the phone and discount rows keep their stored
		// values.
		assertEquals(0, c.getSaveType().intValue());
		assertEquals(Arrays.asList("+37410123456"), phones(c));
		assertEquals("{1=5.0}", discounts(c).toString());
	}

	/** A screen opened on top hides the one below and keeps its taps. */
	private void assertCovers(Class<? extends Fragment> type) {
		View root = shown(type).getView();
		// A covering screen is judged by a clickable root, which takes the taps, and a non-null
		// background, which hides the screen below.
		assertTrue(type.getSimpleName(), root.isClickable() && root.getBackground() != null);
	}

	@Test
	public void pickCustomerForOrderAndPayment() {
		start();
		drawerItem(1); // new order without a customer
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FragmentNewOrder") != null, 3000);
		assertCovers(FragmentNewOrder.class);
		// clickSave with a null view moves the customer-less order on to its final step.
		main.clickSave(null);
		idle();
		assertCovers(FragmentNewOrderFinalStep.class);
		find(FragmentNewOrderFinalStep.class, R.id.layout_cutomer).performClick();
		idle();
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
		assertCovers(FragmentCustomers.class);
		tapCustomer("Sevan Foods");
		assertEquals("Sevan Foods", text(FragmentNewOrderFinalStep.class, R.id.customer_name_textView));
		// The chosen customer goes back into the summary's arguments as Customer_Object, here with
		// SystemID 2.
		assertEquals("2", ((Customer) shown(FragmentNewOrderFinalStep.class).getArguments().getSerializable("Customer_Object")).getSystemID());

		drawerItem(0);
		assertNames("Ararat Market", "Corner Kiosk", "Sevan Foods");
		tapCustomer("Ararat Market");
		find(FragmentCustomerInfo.class, R.id.layout_tools_payments).performClick();
		idle();
		// The plus tool on the card's orders list opens the payment form, already filled with the
		// card's customer, and its customer row lets another customer be chosen.
		find(FragmentOrders.class, R.id.layout_tool_plus).performClick();
		idle();
		assertEquals("Ararat Market", text(FragmentCustomerPayment.class, R.id.customer_name_textView));
		assertCovers(FragmentCustomerPayment.class);
		find(FragmentCustomerPayment.class, R.id.layout_cutomer).performClick();
		idle();
		tapCustomer("Corner Kiosk");
		assertEquals("Corner Kiosk", text(FragmentCustomerPayment.class, R.id.customer_name_textView));
	}
}
