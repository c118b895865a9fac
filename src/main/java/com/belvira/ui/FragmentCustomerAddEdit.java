/*
 * Form fragment that creates a new customer or edits one passed in its arguments, together with
 * the customer's two phones, two addresses and one discount per payment type. onCreateView wires
 * the inputs and builds a discount row for every loaded payment type; onResume then, through
 * repaint on the UI thread, fills the form from the customer. action_save writes the customer,
 * replaces its phones, addresses and discounts with what the form holds, and pops the back stack.
 * Discount rows and allPaymentTypes share one order, which is how save matches a row to its
 * payment type.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvira.ExpandHeader;
import com.belvira.FormatUtils;
import com.belvira.InputFilterMinMax;
import com.belvira.R;
import com.belvira.dao.Address;
import com.belvira.dao.Customer;
import com.belvira.dao.Discounts;
import com.belvira.dao.PaymentType;
import com.belvira.dao.Telephone;
import com.belvira.db.DBManager;
import com.fontawesome.ButtonAwesome;
import com.fontawesome.ToggleButtonAwesome;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FragmentCustomerAddEdit extends MyFragment {

	private Customer customer;
	private EditText input_name, input_director, input_tin, input_description,
			input_phone1, input_phone2, input_adress_bussnes,
			input_adress_deleviry, input_contract_date, input_contract_num,
			input_bank_name, input_bank_num, input_name_legal;

	private ButtonAwesome button_select_contract_date,
			button_current_location_bussnes;
	private Button button_save, button_cancal;
	private View view;
	/**
	 * JSON snapshot of the customer, taken before refresh, that is logged next to the new values
	 * when an existing customer is updated.
	 */
	private String old_value = "";
	/**
	 * Loaded once when the fragment object is built; its order sets the order of the discount
	 * rows, and action_save relies on row i belonging to element i.
	 */
	private List<PaymentType> allPaymentTypes = DBManager.getInstance()
			.getDefaultSession().getPaymentTypeDao().loadAll();
	private LinearLayout list_linear_discount;
	/**
	 * Discounts of the customer being edited, used by makeDiscountListView to prefill the rows;
	 * null while creating a new customer.
	 */
	private List<Discounts> list_customer_discounts = null;

	public FragmentCustomerAddEdit() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_customer_add_edit, container,
				false);

		LinearLayout expandable_info = (LinearLayout) view
				.findViewById(R.id.expandable_info);
		RelativeLayout header_info = (RelativeLayout) view
				.findViewById(R.id.header_info);
		ToggleButtonAwesome header_toggle_info = (ToggleButtonAwesome) view
				.findViewById(R.id.header_toggle_info);
		ExpandHeader.getInstance().applayHeaderFunctions(header_info,
				expandable_info, header_toggle_info);

		list_linear_discount = (LinearLayout) view
				.findViewById(R.id.list_linear_discount);

		input_name = (EditText) view.findViewById(R.id.input_name);
		input_director = (EditText) view.findViewById(R.id.input_director);
		input_tin = (EditText) view.findViewById(R.id.input_tin);
		input_description = (EditText) view
				.findViewById(R.id.input_description);
		input_phone1 = (EditText) view.findViewById(R.id.input_phone1);
		input_phone2 = (EditText) view.findViewById(R.id.input_phone2);
		input_adress_bussnes = (EditText) view
				.findViewById(R.id.input_adress_bussnes);
		input_adress_deleviry = (EditText) view
				.findViewById(R.id.input_adress_deleviry);
		input_contract_date = (EditText) view
				.findViewById(R.id.input_contract_date);
		input_contract_num = (EditText) view
				.findViewById(R.id.input_contract_num);
		input_bank_name = (EditText) view.findViewById(R.id.input_bank_name);
		input_bank_num = (EditText) view.findViewById(R.id.input_bank_num);
		input_name_legal = (EditText) view.findViewById(R.id.input_name_legal);

		button_select_contract_date = (ButtonAwesome) view
				.findViewById(R.id.button_select_contract_date);
		button_current_location_bussnes = (ButtonAwesome) view
				.findViewById(R.id.button_current_location_bussnes);

		button_save = (Button) view.findViewById(R.id.button_save);
		button_cancal = (Button) view.findViewById(R.id.button_cancal);

		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				action_save();
			}
		});
		button_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionCancel();
			}
		});

		button_select_contract_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// action_save reads the contract date from this field's tag, not its text, so only
				// a date stored in the tag is saved.
				DateDialogFragment datepicker = new DateDialogFragment(
						input_contract_date);
				datepicker.show();

			}
		});

		button_current_location_bussnes
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		// If no customer is loaded yet, every row shows zero; editCustomer rebuilds the rows once
		// the customer is known.
		makeDiscountListView();

		return view;
	}

	/**
	 * Reads the customer from the "Customer_Object" argument, refreshes it and copies its fields,
	 * first two addresses, first two phones and its discounts into the form. Without such an
	 * argument and with no earlier customer it leaves the form untouched. It runs on every resume,
	 * so it rewrites the inputs each time.
	 */
	public void editCustomer() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			Serializable cu = bundle.getSerializable("Customer_Object");
			if (cu != null) {
				customer = (Customer) cu;
				old_value = customer.toJson().toString();
			}
		}
		if (customer != null) {

			old_value = customer.toJson().toString();
			customer.refresh();

			activity.makeLog("Customer Edit : " + customer.getName());

			input_name.setText(customer.getName());
			input_director.setText(customer.getDirector());
			input_tin.setText(customer.getTaxPayerID());
			input_description.setText(customer.getCategory());
			input_contract_num.setText(customer.getContractNumber());
			input_bank_name.setText(customer.getBankName());
			input_bank_num.setText(customer.getBankNumber());
			input_name_legal.setText(customer.getNameLegal());

			// The Date itself goes in the tag so save can read it back without parsing the
			// formatted text; a null date leaves the text as it was.
			input_contract_date.setTag(customer.getContractDate());
			if (customer.getContractDate() != null) {
				input_contract_date.setText(FormatUtils.formatDate(customer
						.getContractDate()));
			}
			list_customer_discounts = customer.getDiscountsList();

			List<Address> addresses = customer.getAddressList();
			if (addresses == null) {

			} else {
				// The first stored address is shown as business and the second as delivery; any
				// further entries are not shown.
				if (!addresses.isEmpty()) {
					if (addresses.size() > 0) {
						input_adress_bussnes.setText(addresses.get(0)
								.getAddress());
					}
					if (addresses.size() > 1) {
						input_adress_deleviry.setText(addresses.get(1)
								.getAddress());
					}
				}
			}

			List<Telephone> list_phones = customer.getTelephoneList();
			if (list_phones == null) {

			} else {
				if (!list_phones.isEmpty()) {
					if (list_phones.size() > 0) {
						input_phone1.setText(list_phones.get(0).getNumber());
					}
					if (list_phones.size() > 1) {
						input_phone2.setText(list_phones.get(1).getNumber());
					}
				}
			}

			// Rebuilt here because list_customer_discounts was only just set.
			makeDiscountListView();
		}

	}

	@Override
	public void onResume() {
		repaint();
		super.onResume();
	}

	@Override
	public void repaint() {
		// Runs on the UI thread: waitDialogClose, then the title, then editCustomer filling the
		// form.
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
	public void action_delete() {
	}

	private void actionCancel() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Saves in this order: the customer row, then phones, addresses and discounts, then pops the
	 * back stack. A new customer is inserted; an existing one has its child rows deleted and
	 * written again, so the form's contents replace whatever was stored.
	 */
	@Override
	public void action_save() {

		if (customer == null) {
			customer = new Customer();
		}

		customer.setName(input_name.getText().toString().trim());
		customer.setCategory(input_description.getText().toString().trim());

		customer.setDirector(input_director.getText().toString().trim());
		customer.setTaxPayerID(input_tin.getText().toString().trim());
		customer.setNameLegal(input_name_legal.getText().toString().trim());
		customer.setBankName(input_bank_name.getText().toString().trim());
		customer.setBankNumber(input_bank_num.getText().toString().trim());
		customer.setContractNumber(input_contract_num.getText().toString()
				.trim());

		customer.setContractDate((Date) input_contract_date.getTag());

		// A null system ID marks a customer not yet stored: it gets zeroed debts and discount, the
		// epoch as last order date, the current time as creation time, and the current time in
		// milliseconds, as text, as its ID.
		if (customer.getSystemID() == null) {

			customer.setAmountDebt(0.0);
			customer.setCashDebt(0.0);
			customer.setTransferDebt(0.0);

			customer.setOtherDebt(0.0);
			customer.setLastOrderAmount(0.0);
			customer.setLastOrderDate(new Date(0));
			customer.setCreatedAt(new Date());
			customer.setDiscountPer(0.0);

			long currentMillis = System.currentTimeMillis();

			customer.setSystemID(currentMillis + "");

			customer.setSaveType(2);

			DBManager.getInstance().getDefaultSession().getCustomerDao()
					.insert(customer);
			activity.makeLog("Saved New Customer :" + customer.getSystemID()
					+ " Customer : " + customer.getName());
		} else {

			// A customer already marked 2 keeps that mark when edited; any other value becomes 1.
			if (customer.getSaveType().intValue() != 2) {
				customer.setSaveType(1);
			}

			// Old phones, addresses and discounts are removed here and recreated from the form
			// below, so clearing an input deletes that entry.
			customer.deleteTelephone();
			customer.deleteAddress();
			customer.deleteDiscount();
			// Set again below from the payment type 1 discount, if that is above 0.
			customer.setDiscountPer(0.0);

			customer.update();

			activity.makeLog("Updated Customer :" + customer.getSystemID()
					+ " Customer : " + customer.getName());
			activity.makeLog("Old Customer Values : " + old_value);
			activity.makeLog("New Customer Values : "
					+ customer.toJson().toString());

		}

		// Blank inputs are skipped; both phones are written with type 1 and linked to the customer
		// by its system ID.
		String tel1txt = input_phone1.getText().toString().trim();
		if (!tel1txt.isEmpty()) {
			Telephone tel1 = new Telephone();
			tel1.setType(1);
			tel1.setCustomer(customer);
			tel1.setNumber(tel1txt);
			tel1.setCustomer_fID(customer.getSystemID());
			DBManager.getInstance().getDefaultSession().getTelephoneDao()
					.insert(tel1);
		}
		String tel2txt = input_phone2.getText().toString().trim();
		if (!tel2txt.isEmpty()) {
			Telephone tel2 = new Telephone();
			tel2.setType(1);
			tel2.setCustomer(customer);
			tel2.setNumber(tel2txt);
			tel2.setCustomer_fID(customer.getSystemID());
			DBManager.getInstance().getDefaultSession().getTelephoneDao()
					.insert(tel2);
		}

		// The business address gets type 1 and the delivery address type 2; blank inputs are
		// skipped.
		String add1txt = input_adress_bussnes.getText().toString().trim();
		if (!add1txt.isEmpty()) {
			Address add1 = new Address();
			add1.setType(1);
			add1.setCustomer(customer);
			add1.setAddress(add1txt);
			add1.setCustomer_fID(customer.getSystemID());

			DBManager.getInstance().getDefaultSession().getAddressDao()
					.insert(add1);
		}
		String add2txt = input_adress_deleviry.getText().toString().trim();
		if (!add2txt.isEmpty()) {
			Address add2 = new Address();
			add2.setType(2);
			add2.setCustomer(customer);
			add2.setAddress(add2txt);
			add2.setCustomer_fID(customer.getSystemID());
			DBManager.getInstance().getDefaultSession().getAddressDao()
					.insert(add2);
		}

		// Row i was built from element i of allPaymentTypes, so the index pairs each typed value
		// with its payment type.
		int rowCount = list_linear_discount.getChildCount();
		for (int i = 0; i < rowCount; i++) {
			View vi = list_linear_discount.getChildAt(i);

			EditText discount_value_textView = (EditText) vi
					.findViewById(R.id.discount_value_textView);

			DBManager.p("discount_value_textView = "
					+ discount_value_textView.getText());

			Discounts dis = new Discounts();
			dis.setCustomer(customer);
			dis.setCustomer_fID(customer.getSystemID());
			PaymentType pay = allPaymentTypes.get(i);
			if (pay != null) {
				dis.setPaymentType(pay);
				dis.setPaymentType_fID(pay.getSystemID());

				double amount = 0;
				String amountStr = discount_value_textView.getText().toString();
				// Empty text and exactly "0" stay 0 without parsing; anything else goes to
				// Double.parseDouble, so "12.5" gives 12.5.
				if (!amountStr.isEmpty()) {
					if (!amountStr.equalsIgnoreCase("0")) {
						amount = Double.parseDouble(amountStr);
					}
				}
				dis.setValue(amount);

				// Only positive values are stored, so rows holding "5", "" and "0" insert a single
				// Discounts row with value 5.0.
				if (amount > 0) {
					DBManager.getInstance().getDefaultSession()
							.getDiscountsDao().insert(dis);

					// The discount for payment type "1" is also copied into discountPer, which was
					// set to 0 earlier in this method.
					if (pay.getSystemID().equalsIgnoreCase("1")) {
						customer.setDiscountPer(amount);
						customer.update();
					}

				}

			}

		}

		customer.refresh();
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Rebuilds one row per payment type, showing its name and the customer's discount for it, or 0
	 * when there is none or no customer. Rows are cleared first, so the calls from onCreateView
	 * and editCustomer do not stack up duplicate rows.
	 */
	@SuppressLint("InflateParams")
	private void makeDiscountListView() {
		list_linear_discount.removeAllViews();

		for (int i = 0; i < allPaymentTypes.size(); i++) {

			PaymentType pay = allPaymentTypes.get(i);

			// Inflated with no parent, which the lint suppression covers; addView below attaches
			// it.
			View vi = inflater.inflate(R.layout.list_row_discount_edit, null);

			TextView payment_name_textView = (TextView) vi
					.findViewById(R.id.payment_name_textView);
			EditText discount_value_textView = (EditText) vi
					.findViewById(R.id.discount_value_textView);
			// Each discount field gets an InputFilterMinMax built with the bounds "0" and "100".
			discount_value_textView.setFilters(new InputFilter[] { new InputFilterMinMax(
					"0", "100") });

			payment_name_textView.setText(pay.getNameByLanguage());

			double discountValue = 0;

			if (customer != null) {

				if (list_customer_discounts != null) {
					// The first discount whose payment type ID matches, ignoring case, wins; later
					// matches are skipped.
					for (int ii = 0; ii < list_customer_discounts.size(); ii++) {
						Discounts dis = list_customer_discounts.get(ii);
						if (dis.getPaymentType_fID().equalsIgnoreCase(
								pay.getSystemID())) {
							discountValue = dis.getValue();
							break;
						}
					}
				}

			}

			discount_value_textView.setText(FormatUtils
					.formatQuantity(discountValue));

			list_linear_discount.addView(vi);

		}

	}

	/**
	 * Called from repaint each time the fragment resumes.
	 */
	@Override
	public void setTitle() {
		activity.setTitle(getActivity().getResources().getString(
				R.string.label_customer));
	}

}
