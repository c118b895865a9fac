/*
 * Shows one customer's details on a read-only screen and links to that customer's orders,
 * payments, returns, new order, edit and map screens. onCreateView inflates the layout, wires six
 * collapsible sections through ExpandHeader, reads the start state of five of their toggles from
 * SharedPreferences, caches the text views and sets the click listeners. Nothing is filled in
 * there. onResume calls repaint, which on the UI thread closes the wait dialog, sets the title and
 * calls editCustomer. editCustomer loads the customer from the "Customer_Object" argument,
 * refreshes it and writes its fields, debts, phones and discounts into the cached views. Most
 * navigation handlers pass the same customer to the next fragment under that key, some with a
 * "typeOrder" int.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvira.ExpandHeader;
import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.dao.Address;
import com.belvira.dao.Customer;
import com.belvira.dao.Discounts;
import com.belvira.dao.Telephone;
import com.belvira.db.DBManager;
import com.fontawesome.ToggleButtonAwesome;
import com.evrono.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FragmentCustomerInfo extends MyFragment {

	private View view;
	/**
	 * Stays null until editCustomer first runs. The click handlers pass whatever is held at that
	 * moment, so they can pass null if they run before the first repaint.
	 */
	private Customer customer;
	private TextView button_edit, nameTextView, addressTextView,
			lastOrderDateTextView, directorTextView, hvhhTextView,
			lastOrderMoneyTextView, input_contract_date, input_contract_num,
			input_bank_name, input_bank_num, input_name_legal;
	private TextView TextView_Debt, TextView_Debt_Cash, TextView_Debt_Tranfer,
			TextView_Debt_Other;

	private View layout_tools_payments, layout_tools_orders,
			layout_tools_orders_return, layout_tools_order_new;
	/**
	 * Kept from onCreateView so that makePhoneListView and makeDiscountListView can inflate rows
	 * later, on each repaint.
	 */
	private LayoutInflater inflater;
	private LinearLayout phone_list_linear, list_linear_discount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_customer_info, container,
				false);

		LinearLayout expandable_info = (LinearLayout) view
				.findViewById(R.id.expandable_info);
		RelativeLayout header_info = (RelativeLayout) view
				.findViewById(R.id.header_info);
		ToggleButtonAwesome header_toggle_info = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_info);
		// Each call gives the shared ExpandHeader instance one section's header, its expandable
		// body and its toggle. The same three-part pattern repeats for each section below.
		ExpandHeader.getInstance().applayHeaderFunctions(header_info,
				expandable_info, header_toggle_info);

		RelativeLayout header_address = (RelativeLayout) view
				.findViewById(R.id.header_address);
		LinearLayout expandable_address = (LinearLayout) view
				.findViewById(R.id.expandable_address);
		ToggleButtonAwesome header_toggle_address = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_address);
		ExpandHeader.getInstance().applayHeaderFunctions(header_address,
				expandable_address, header_toggle_address);

		LinearLayout expandable_last_order = (LinearLayout) view
				.findViewById(R.id.expandable_last_order);
		RelativeLayout header_last_order = (RelativeLayout) view
				.findViewById(R.id.header_last_order);
		ToggleButtonAwesome header_toggle_last_order = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_last_order);
		ExpandHeader.getInstance().applayHeaderFunctions(header_last_order,
				expandable_last_order, header_toggle_last_order);

		LinearLayout expandable_debits = (LinearLayout) view
				.findViewById(R.id.expandable_debits);
		RelativeLayout header_debits = (RelativeLayout) view
				.findViewById(R.id.header_debits);
		ToggleButtonAwesome header_toggle_debits = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_debits);
		ExpandHeader.getInstance().applayHeaderFunctions(header_debits,
				expandable_debits, header_toggle_debits);

		LinearLayout expandable_legal_info = (LinearLayout) view
				.findViewById(R.id.expandable_legal_info);
		RelativeLayout legal_info = (RelativeLayout) view
				.findViewById(R.id.legal_info);
		ToggleButtonAwesome header_toggle_legal = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_legal);
		// The legal section is wired like the others, but its toggle gets no stored start state
		// below.
		ExpandHeader.getInstance().applayHeaderFunctions(legal_info,
				expandable_legal_info, header_toggle_legal);

		LinearLayout expandable_discount = (LinearLayout) view
				.findViewById(R.id.expandable_discount);
		RelativeLayout header_discount = (RelativeLayout) view
				.findViewById(R.id.header_discount);
		ToggleButtonAwesome header_toggle_discount = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_discount);
		ExpandHeader.getInstance().applayHeaderFunctions(header_discount,
				expandable_discount, header_toggle_discount);

		// A missing preference falls back to true, so these five sections start checked unless a
		// stored value says otherwise.
		header_toggle_info.setChecked(SharedPreferencesHelper.getBooleanData(
				SPKEYS.customer_info_info, true));
		header_toggle_address.setChecked(SharedPreferencesHelper
				.getBooleanData(SPKEYS.customer_info_address, true));
		header_toggle_last_order.setChecked(SharedPreferencesHelper
				.getBooleanData(SPKEYS.customer_info_lastOrder, true));
		header_toggle_debits.setChecked(SharedPreferencesHelper
				.getBooleanData(SPKEYS.customer_info_debit, true));
		header_toggle_discount.setChecked(SharedPreferencesHelper
				.getBooleanData(SPKEYS.customer_info_discount, true));

		nameTextView = (TextView) view.findViewById(R.id.name_textView);
		addressTextView = (TextView) view.findViewById(R.id.textView_address);
		directorTextView = (TextView) view.findViewById(R.id.director_textView);
		hvhhTextView = (TextView) view.findViewById(R.id.hvhh_textView);
		lastOrderDateTextView = (TextView) view
				.findViewById(R.id.last_order_date_textView);
		lastOrderMoneyTextView = (TextView) view
				.findViewById(R.id.last_order_money_textView);

		input_contract_date = (TextView) view
				.findViewById(R.id.input_contract_date);
		input_contract_num = (TextView) view
				.findViewById(R.id.input_contract_num);
		input_bank_name = (TextView) view.findViewById(R.id.input_bank_name);
		input_bank_num = (TextView) view.findViewById(R.id.input_bank_num);
		input_name_legal = (TextView) view.findViewById(R.id.input_name_legal);

		phone_list_linear = (LinearLayout) view
				.findViewById(R.id.phone_list_linear);
		list_linear_discount = (LinearLayout) view
				.findViewById(R.id.list_linear_discount);

		TextView_Debt_Cash = (TextView) view
				.findViewById(R.id.TextView_Debt_Cash);
		TextView_Debt_Tranfer = (TextView) view
				.findViewById(R.id.TextView_Debt_Tranfer);
		TextView_Debt_Other = (TextView) view
				.findViewById(R.id.TextView_Debt_Other);
		TextView_Debt = (TextView) view.findViewById(R.id.TextView_Debt);

		layout_tools_orders = view.findViewById(R.id.layout_tools_orders);
		layout_tools_orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickViewOrders();
			}
		});

		layout_tools_payments = view.findViewById(R.id.layout_tools_payments);
		layout_tools_payments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickViewPayments();
			}
		});

		layout_tools_order_new = view.findViewById(R.id.layout_tools_order_new);
		layout_tools_order_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNewOrder();
			}
		});

		layout_tools_orders_return = view
				.findViewById(R.id.layout_tools_orders_return);
		layout_tools_orders_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNewOrderReturn();
			}
		});

		button_edit = (TextView) view.findViewById(R.id.button_edit);
		button_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEdit();
			}
		});

		View button_map = view.findViewById(R.id.layout_tools_map);
		button_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wait dialog opened here is closed by repaint when this fragment resumes
				// after MapActivity returns. The map gets the customer under the key "Customer",
				// not "Customer_Object".
				waitDialogShow();
				Intent intent = new Intent(MainActivity.getInstance(), MapActivity.class);
				intent.putExtra("Customer", customer);
				startActivity(intent);
				getActivity().overridePendingTransition(R.animator.anim_obj_slide_in_right, R.animator.anim_obj_slide_out_left);
			}
		});

		// The customerCreate flag defaults to false, so the edit button stays hidden unless that
		// preference has been stored as true.
		if (!getCanCustomerCreate()) {
			button_edit.setVisibility(View.GONE);
		}

		return view;

	}

	public boolean getCanCustomerCreate() {
		return SharedPreferencesHelper
				.getBooleanData(SPKEYS.customerCreate, false);
	}

	/**
	 * Replaces the held customer with the argument bundle's object when one is present; otherwise
	 * it keeps the customer it already holds. With neither, no view is touched.
	 */
	public void editCustomer() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			Serializable object = bundle.getSerializable("Customer_Object");
			if (object != null) {
				customer = (Customer) object;
			}
		}

		if (customer != null) {
			// A failed refresh pops this screen off the back stack and fills nothing.
			try {
				customer.refresh();
			} catch (Exception e) {
				getActivity().getSupportFragmentManager().popBackStack();
				return;
			}
			
			activity.makeLog("Customer Info : " + customer.getName());
			nameTextView.setText(customer.getName());
			input_contract_num.setText(customer.getContractNumber());
			input_bank_name.setText(customer.getBankName());
			input_bank_num.setText(customer.getBankNumber());
			input_name_legal.setText(customer.getNameLegal());

			// With no contract date, the field keeps whatever text it already shows.
			if (customer.getContractDate() != null) {
				input_contract_date.setText(FormatUtils.formatDate(customer
						.getContractDate()));
			}

			// Only the first address is shown. A null or empty list leaves the address field
			// unchanged.
			List<Address> addresses = customer.getAddressList();
			if (addresses != null) {
				if (!addresses.isEmpty()) {
					addressTextView.setText((addresses.isEmpty()) ? "No address"
							: addresses.get(0).getAddress());
				}
			}
			directorTextView.setText(customer.getDirector());
			hvhhTextView.setText(customer.getTaxPayerID());

			// Both a null date and the epoch date (new Date(0)) show "---" in the date and amount
			// fields. Any other date shows that date and the last order amount followed by the
			// activity's currency.
			Date lastOrderDate = customer.getLastOrderDate();
			if (lastOrderDate != null) {
				if (lastOrderDate.equals(new Date(0))) {// customer never made order
					lastOrderDateTextView.setText("---");
					lastOrderMoneyTextView.setText("---");
				} else {
					lastOrderDateTextView.setText(FormatUtils.formatDate(lastOrderDate));
					lastOrderMoneyTextView.setText(FormatUtils
							.formatAmount(customer.getLastOrderAmount().doubleValue()) + " " + activity.getCurrency());
				}
			}else{
				lastOrderDateTextView.setText("---");
				lastOrderMoneyTextView.setText("---");
			}

			// The array must hold at least four entries. Index 0 goes to the total debt field, 1
			// to cash, 2 to transfer and 3 to other, each followed by the main activity's
			// currency.
			double[] debts = customer.getBalanceEntasikByPaymentType();
			TextView_Debt_Cash.setText(FormatUtils.formatAmount(debts[1])
					+ " "
					+ MainActivity.getInstance()
							.getCurrency());
			TextView_Debt_Tranfer.setText(FormatUtils.formatAmount(debts[2])
					+ " "
					+ MainActivity.getInstance()
							.getCurrency());

			TextView_Debt_Other.setText(FormatUtils.formatAmount(debts[3])
					+ " "
					+ MainActivity.getInstance()
							.getCurrency());

			TextView_Debt.setText(FormatUtils.formatAmount(debts[0])
					+ " "
					+ MainActivity.getInstance()
							.getCurrency());

			// Both lists are rebuilt from the refreshed customer on every repaint.
			makePhoneListView();
			makeDiscountListView();

		}

	}

	/**
	 * Opens FragmentOrders with no "typeOrder", unlike payments (3) and returns (2), which open
	 * the same fragment.
	 */
	public void clickViewOrders() {
		FragmentOrders fragment = new FragmentOrders();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Customer_Object", customer);
		fragment.setArguments(bundle);
		activity.selectFragment(fragment);
	}
	
	public void clickViewPayments() {
		FragmentOrders fragment = new FragmentOrders();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Customer_Object", customer);
		bundle.putInt("typeOrder", 3);
		fragment.setArguments(bundle);
		activity.selectFragment(fragment);
	}

	/**
	 * Only this handler opens FragmentNewOrder; it sends "typeOrder" 1.
	 */
	public void clickNewOrder() {
		FragmentNewOrder fragment = new FragmentNewOrder();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Customer_Object", customer);
		bundle.putInt("typeOrder", 1);
		fragment.setArguments(bundle);
		activity.selectFragment(fragment);
	}
	
	/**
	 * Despite the name, this opens FragmentOrders rather than FragmentNewOrder, with "typeOrder"
	 * 2.
	 */
	public void clickNewOrderReturn() {
		FragmentOrders fragment = new FragmentOrders();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Customer_Object", customer);
		bundle.putInt("typeOrder", 2);
		fragment.setArguments(bundle);
		activity.selectFragment(fragment);
	}

	public void clickEdit() {
		FragmentCustomerAddEdit fragment = new FragmentCustomerAddEdit();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Customer_Object", customer);
		fragment.setArguments(bundle);
		activity.selectFragment(fragment);
	}

	/**
	 * repaint runs before super.onResume. This reloads the data each time the screen is shown
	 * again, for example after coming back from the edit screen.
	 */
	@Override
	public void onResume() {
		repaint();
		super.onResume();
	}

	@SuppressLint("InflateParams")
	private void makePhoneListView() {
		// If the customer has no phones, a blank Telephone tied to the customer is added to the
		// returned list. One row labelled with number 1 and an empty number is then shown.
		List<Telephone> list_phones = customer.getTelephoneList();

		// Clears the old rows first so that repeated repaints do not stack duplicate rows.
		phone_list_linear.removeAllViews();
		String phoneAbbrev = activity.getString(R.string.label_phone_abbrev);
		if (list_phones.isEmpty()) {
			Telephone telephone = new Telephone();
			telephone.setCustomer(customer);
			list_phones.add(telephone);
		}

		for (int i = 0; i < list_phones.size(); i++) {
			Telephone phone = list_phones.get(i);

			DBManager.p("TelephoneTelephone = " + phone.getNumber());
			// The row is inflated with no parent, so layout parameters from the row's root are not
			// applied; the SuppressLint annotation covers this. Labels count from 1, so i = 0
			// gives the phone abbreviation followed by " 1".
			View row = inflater.inflate(R.layout.list_row_phone, null);
			TextView phone_name_textView = (TextView) row
					.findViewById(R.id.phone_name_textView);
			TextView phone_number_textView = (TextView) row
					.findViewById(R.id.phone_number_textView);

			phone_name_textView.setText(phoneAbbrev + " " + (i + 1));
			phone_number_textView.setText(phone.getNumber());

			phone_list_linear.addView(row);
			DBManager.p("list_phoneslist_phoneslist_phones = " + row);
		}
	}

	@SuppressLint("InflateParams")
	private void makeDiscountListView() {

		// Cleared first for the same reason as the phone list, so rows never pile up across
		// repaints.
		list_linear_discount.removeAllViews();
		List<Discounts> list_discounts = customer.getDiscountsList();

		View row = null;

		p("list_discountslist_discounts = " + list_discounts.size());
		// An empty discount list still shows one row, inflated from the layout and left unfilled.
		if (list_discounts.isEmpty()) {
			row = inflater.inflate(R.layout.list_row_discount, null);
			list_linear_discount.addView(row);
		} else {

			String percentage = getResources().getString(R.string.persentage);
			for (int i = 0; i < list_discounts.size(); i++) {
				Discounts discount = list_discounts.get(i);

				row = inflater.inflate(R.layout.list_row_discount, null);
				TextView payment_name_textView = (TextView) row
						.findViewById(R.id.payment_name_textView);
				TextView discount_value_textView = (TextView) row
						.findViewById(R.id.discount_value_textView);

				// Each row shows the payment type's name for the current language and the discount
				// value. For a value of 5, the text is formatQuantity(5.0), a space, then the
				// percentage string resource.
				payment_name_textView.setText(discount.getPaymentType()
						.getNameByLanguage());
				discount_value_textView.setText(FormatUtils
						.formatQuantity(discount.getValue().doubleValue()) + " "
						+ percentage);

				list_linear_discount.addView(row);
			}
		}
	}

	/**
	 * Both save and delete do nothing, because this screen never changes the customer itself.
	 */
	@Override
	public void action_save() {

	}

	@Override
	public void action_delete() {

	}

	@Override
	public void repaint() {
		// Posted to the UI thread so repaint can be called from any thread. editCustomer writes to
		// views, which must happen on that thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialogClose();
				setTitle();
				editCustomer();
			}
		});
	}

	@Override
	public void setTitle() {
		activity.setTitle(getActivity().getResources().getString(
				R.string.label_customer));
	}

}
