/*
 * Runs a screen for entering or editing a customer payment, which is saved as an order record of
 * type 3 holding a customer, a payment type and an amount. The fragment's argument bundle is the
 * shared state: it carries "Order_Object", "Customer_Object", "PaymentType_Object" and
 * "OrderAmount", and the same bundle object is handed to the customer and payment-method pickers.
 * onCreateView builds the views and sets the lock state, then onStart loads the customer and the
 * order into the views. Saving and deleting run on background threads and close the screen by
 * popping the back stack.
 */
package com.belvira.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.dao.Customer;
import com.belvira.dao.Order;
import com.belvira.dao.PaymentType;
import com.belvira.db.DBManager;

import java.io.Serializable;
import java.util.Calendar;

public class FragmentCustomerPayment extends MyFragment {
	private View layout_share;
	private TextView payment_method_value;
	private TextView customer_name_textView;
	private View layout_cutomer;
	private View layout_payment_mode;
	private EditText editText_payment_amount;
	private View layout_footer;
	private View button_delete;
	private View actionbar_save_close;
	/**
	 * Holds the one object that getinstance hands out, so fields such as customer and old_order
	 * carry over from one use of the screen to the next.
	 */
	private static FragmentCustomerPayment instance = null;
	private View arrow_rightpayment_method;
	private View arrow_right_customer_name;
	// set when the edited order can no longer be changed
	private boolean toNotChange = false;
	/**
	 * JSON snapshot of the order taken when editOrder first loads it; it is logged as the old
	 * values on update, and while it is non-null editOrder does not reload the order.
	 */
	private String old_order;
	public static FragmentCustomerPayment getinstance() {

		if (instance == null) {
			instance = new FragmentCustomerPayment();
		}

		return instance;

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.activity_customer_payment,
				container, false);
		layout_cutomer = view.findViewById(R.id.layout_cutomer);

		customer_name_textView = (TextView) view
				.findViewById(R.id.customer_name_textView);

		layout_footer = view.findViewById(R.id.layout_footer);

		layout_share = view.findViewById(R.id.layout_tool_share);
		arrow_right_customer_name = view
				.findViewById(R.id.arrow_right_customer_name);
		arrow_rightpayment_method = view
				.findViewById(R.id.arrow_rightpayment_method);

		editText_payment_amount = (EditText) view
				.findViewById(R.id.editText_payment_amount);

		layout_cutomer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!toNotChange) {
					open_Customer_fragment();

				}
			}
		});

		layout_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new payment is dated when it is saved, so it shows today.
				MyOrder order = (MyOrder) getArguments().getSerializable("Order_Object");
				Resources res = activity.getResources();
				activity.actionShare(res.getString(R.string.Payment), res.getString(R.string.Payment),
						res.getString(R.string.label_customer) + ": " + customer_name_textView.getText() + "\n"
						+ res.getString(R.string.label_payment_method) + ": " + payment_method_value.getText() + "\n"
						+ res.getString(R.string.l_amount) + ": " + editText_payment_amount.getText() + "\n"
						+ res.getString(R.string.label_date) + ": "
						+ FormatUtils.formatDate(order != null ? order.getCreatedAt() : Calendar.getInstance().getTime()));
			}
		});

		layout_payment_mode = view.findViewById(R.id.layout_payment_mode);

		payment_method_value = (TextView) view
				.findViewById(R.id.payment_method_value);

		layout_payment_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!toNotChange) {
					open_payment_fragment();
				}
			}
		});

		button_delete = view.findViewById(R.id.button_delete);
		button_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!toNotChange) {
					action_delete();
				}
			}
		});
		actionbar_save_close = view.findViewById(R.id.actionbar_save_close);
		actionbar_save_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!toNotChange) {
					action_save();
				}
			}
		});

	

		// getDouble gives 0.0 when the key is missing, so the field is filled only when the bundle
		// has an "OrderAmount" entry.
		double orderAmount = getArguments().getDouble("OrderAmount");
		if (getArguments().getSerializable("OrderAmount") != null)
			editText_payment_amount.setText(""
					+ FormatUtils.formatAmount((orderAmount)));
	
		// When no customer has been loaded yet this shows nothing; editOrder fills the payment
		// method later, during onStart.
		refreshPayment();

		MyOrder order = (MyOrder) getArguments()
				.getSerializable("Order_Object");
		
		// Locks the screen when the order can't change: the footer is hidden, the picker arrows
		// are hidden and the amount field is disabled. A new view starts unlocked and loads its
		// order afresh, as the shared instance may have shown another one before.
		toNotChange = false;
		old_order = null;
		if (order != null) {
			if (!order.canChange()) {
				toNotChange = true;
				layout_footer.setVisibility(View.GONE);
				arrow_rightpayment_method.setVisibility(View.INVISIBLE);
				arrow_right_customer_name.setVisibility(View.INVISIBLE);
				editText_payment_amount.setEnabled(false);
			
			}
		}
		return view;
	}

	@Override
	public void onStart() {
		// editCustomer runs first; on the first start editOrder then replaces the customer with
		// the order's own when an order is passed.
		editCustomer();
		editOrder();
		super.onStart();
	}

	private Customer customer;

	/**
	 * Puts the current customer into the argument bundle itself, not a copy, and opens the
	 * customer list with this fragment as target and request code 1. Anything put into that bundle
	 * while the picker is open is read by editCustomer and refreshPayment on the next onStart.
	 */
	private void open_Customer_fragment() {
		setChanged();
		FragmentCustomers frCustomer = new FragmentCustomers();
		frCustomer.isMainLevel = false;
		frCustomer.isHomePage = false;
		setChanged();

		Bundle bu = getArguments();
		bu.putSerializable("Customer_Object", customer);

		frCustomer.setArguments(bu);

		activity.selectFragmentForResult(frCustomer, this, 1);
	}

	/**
	 * Opens the payment-method list the same way, reusing this fragment's own bundle with the
	 * current customer in it.
	 */
	private void open_payment_fragment() {

		FragmentPaymentMethods fr_payment = new FragmentPaymentMethods();
		setChanged();

		Bundle bu = getArguments();
		bu.putSerializable("Customer_Object", customer);

		fr_payment.setArguments(bu);
		activity.selectFragmentForResult(fr_payment, this, 1);

	}

	/**
	 * Shows the bundle's payment type only when a customer is also known, and keeps the object in
	 * the view's tag, which action_save reads as the chosen type. If either value is null, the
	 * earlier text and tag stay.
	 */
	public void refreshPayment() {

		PaymentType paymentType = (PaymentType) getArguments().getSerializable(
				"PaymentType_Object");
		if (paymentType != null && customer != null) {
			payment_method_value.setTag(paymentType);
			payment_method_value.setText(paymentType.getNameByLanguage());
		}
	}

	/**
	 * A missing bundle or missing entry leaves the current customer in place instead of clearing
	 * it.
	 */
	public void editCustomer() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			Serializable cu = bundle.getSerializable("Customer_Object");
			if (cu != null) {
				customer = (Customer) cu;
			}
		}
		if (customer != null) {
			customer_name_textView.setText(customer.getName());
		}

	}

	/**
	 * Posts the work to the UI thread, reloads the customer through customer.refresh() and shows
	 * its name again.
	 */
	public void refresh() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (FragmentCustomerPayment.this.activity != null) {
					FragmentCustomerPayment.this.setTitle();
					if(!toNotChange){
						MyOrder order =  (MyOrder) getArguments().getSerializable("Order_Object");
						if(order != null){
							order.getSystemID().isEmpty();
						}
					}
					if (customer != null) {
						customer.refresh();
						editCustomer();
					}
				}
				repaint();
			}
		});
	}

	/**
	 * While the payment can still change, this shows the save dialog and returns false; on a
	 * locked payment it returns true.
	 */
	@Override
	public boolean onBackPressed() {
		MyFragment fr = (MyFragment) getTargetFragment();

		if (fr != null) {
			fr.setTitle();
		}

		if (!toNotChange) {

			showSaveDialog_action_save();
			return false;
		} else {
			return true;
		}

	}

	@Override
	public void onResume() {
		setTitle();
		super.onResume();
	}

	@Override
	public void repaint() {

	}

	

	/**
	 * Parses the trimmed amount text with FormatUtils.getFormatedValue.
	 */
	public double getTotalAmount() {
		return FormatUtils.getFormatedValue(editText_payment_amount.getText()
				.toString().trim());
	}

	/**
	 * The checks run in order: with no customer the customer picker opens, and with no payment
	 * type in the tag the method picker opens. Without a manager an info dialog is shown. Only
	 * when all three are present is the order written, off the UI thread.
	 */
	@Override
	public void action_save() {
		Resources res = activity.getResources();
		if (customer == null) {
			open_Customer_fragment();
		} else if (payment_method_value.getTag() == null) {
			open_payment_fragment();
		}

		else if (activity.getManager() == null) {

			activity.showInfoDialog(res
					.getString(R.string.toast_choose_manager_is_null));
		} else if (customer == null) {

			activity.showInfoDialog(res
					.getString(R.string.toast_choose_customer_is_null));
		}

		else {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
			
					
						long currentMillis = System.currentTimeMillis();
						long dbIdChanger = 0L;
						Order order = (Order) getArguments().getSerializable(
								"Order_Object");

						boolean isNew = false;
						// With no order in the bundle a new one is made, of type 3 and created
						// now.
						if (order == null) {
							order = new Order();
							order.setType(3);
							order.setCreatedAt(Calendar.getInstance().getTime());
							isNew = true;
						}
						// Each save sets status 0, whether the order is new or edited.
						order.setStatus(0);
						// The update date is the time of this save; the delivery date is the
						// creation date.
						order.setUpdatedAt(Calendar.getInstance().getTime());
						order.setDeliveryDate(order.getCreatedAt());
						order.setCustomer(customer);
						// The parsed amount is passed through getFormatedValue a second time
						// before it is stored.
						order.setTotalAmount(FormatUtils.getFormatedValue(getTotalAmount()));
						order.setManager(activity.getManager());
						// The opening manager is set only for a new order, so an edit keeps the
						// one already stored.
						if (isNew)
							order.setOpendManager(order.getManager_fID());
						
						order.setPaymentType((PaymentType) payment_method_value
								.getTag());
						
						
						// A null system ID marks an order that is not yet in the database. The ID
						// is the current millis, then "_", then the counter, e.g. 12345_0; the
						// counter starts at 0 on every save, so the suffix is "_0".
						if (order.getSystemID() == null) {

							order.setSystemID(currentMillis + "_"
									+ (dbIdChanger++));
							DBManager.getInstance().getDefaultSession()
							.getOrderDao().insert(order);
						

							activity.makeLog("Saved New Payment :"+order.getSystemID()+" Customer : "+customer.getName());
							
						} else {

							// An existing order is updated in place, and both the old snapshot and
							// the new JSON are logged.
							order.update();
							activity.makeLog("Updated Payment :"+order.getSystemID()+" Customer : "+customer.getName());
							activity.makeLog("Old Payment Values : "+old_order);
							activity.makeLog("New Payment Values : "+order.toJson().toString());
						}
						// Reloads the order after the write, before the success dialog is shown.
						order.refresh();
						
						// Pressing OK closes the screen, and any exception from popping the back
						// stack is swallowed.
						activity.showSuccessDialog(
								getResources()
								.getString(R.string.finished_Success),
								new UpdateCheckerActivity.showSaveMassegeListener() {
									@Override
									public void onClickedOk() {
										try {
										getActivity()
										.getSupportFragmentManager()
										.popBackStack();
										} catch (Exception e) {
										}
									}

									@Override
									public void onClickedCancel() {

									}
								});

					} catch (Exception e) {
						// Any failure during the save is reported with the exception's text in an
						// error dialog.
						activity.showErrorDialog("Error : "+e);
					}
				}
			}).start();

		}

	}

	/**
	 * After the user confirms, a background thread deletes the bundle's order if there is one and
	 * then pops the back stack, so an unsaved new payment just closes the screen.
	 */
	@Override
	public void action_delete() {
		final Bundle bundle = getArguments();
		activity.showConfirmDialog_YesNo(
				getResources().getString(R.string.are_you_sure_delete),
				new UpdateCheckerActivity.showSaveMassegeListener() {
					@Override
					public void onClickedOk() {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Order order = (Order) bundle
										.getSerializable("Order_Object");
								if (order != null) {
									activity.makeLog("Delete Payment :"+order.getSystemID());
									order.delete();
								
								}
								getActivity().getSupportFragmentManager()
										.popBackStack();

							}
						}).start();

					}

					@Override
					public void onClickedCancel() {

					}
				});

	}

	@Override
	public void setTitle() {
		activity.setTitle(getResources().getString(R.string.Payments));

	}

	/**
	 * For an existing order this runs once per loaded order. For a new payment it takes the
	 * customer and payment type from the bundle on every start.
	 */
	public void editOrder() {
		Bundle bundle = getArguments();
	
		MyOrder order = (MyOrder) bundle.getSerializable("Order_Object");

		p("orderorderorderorder = "+ order);
		if (order != null) {
			// The order's values are loaded once; a later onStart keeps the customer, payment
			// type and amount picked or typed since.
			if (old_order != null)
				return;
			// Puts the order's customer into the bundle so that editCustomer and the pickers see
			// it.
			bundle.putSerializable("Customer_Object", order.getCustomer());
			editCustomer();

			old_order = order.toJson().toString();
			
			

			customer_name_textView.setText(order
					.getNameCustomerWithDeleted());
			customer = order.getCustomer();

			if(customer != null){
				activity.makeLog("Edited Payment "+order.getSystemID()+" Of Customer : "+order.getNameCustomerWithDeleted());	
			}
			
			PaymentType payTyp = order.getPaymentType();
			// With no payment type or no customer, the order's stored name text is shown and no
			// tag is set, so a save would first open the method picker.
			if (payTyp != null && customer != null) {
				bundle.putSerializable("PaymentType_Object", payTyp);
				this.refreshPayment();
			} else {
				payment_method_value.setText(order
						.getNamePaymentTypeWithDeleted());
			}

			editText_payment_amount.setText(""
					+ FormatUtils.formatAmount((order.getTotalAmount())));
	
			// Locks the screen as onCreateView does, except that the picker arrows are left as
			// they are.
			if (order != null) {
				if (!order.canChange()) {
					toNotChange = true;
					layout_footer.setVisibility(View.GONE);
					editText_payment_amount.setEnabled(false);
				
			
				}
			}

		} else {
			// Replaces the customer with the bundle's value even when it is null, and sets the tag
			// even to null, so a choice left over from an earlier use is cleared.
			customer = (Customer) bundle.getSerializable("Customer_Object");
			editCustomer();
			PaymentType pay_typ = (PaymentType) bundle
					.getSerializable("PaymentType_Object");
			payment_method_value.setTag(pay_typ);
			this.refreshPayment();
			if(customer != null){
				activity.makeLog("New Payment To Customer : "+customer.getName());
			}
		}

	}
}
