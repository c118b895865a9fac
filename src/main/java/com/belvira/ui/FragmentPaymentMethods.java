/*
 * Shows every stored payment type as a radio row so the user can pick one, then returns to the
 * previous screen. The rows depend on the fragment arguments: PaymentType_Object marks the current
 * choice by system ID, and Customer_Object supplies a discount label for each type. A click stores
 * the chosen type back under PaymentType_Object and pops the back stack. onStop then tells the
 * target fragment, when it is an order final step or customer payment screen, to refresh its title
 * and payment.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.dao.Customer;
import com.belvira.dao.PaymentType;
import com.belvira.db.DBManager;

import java.util.List;

public class FragmentPaymentMethods extends MyFragment {

	private RadioGroup paymentMethodsList;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept because refreshListValues inflates rows later, including when called from repaint.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.activity_payment_methods, container,
				false);
		paymentMethodsList = (RadioGroup) view
				.findViewById(R.id.list_paymentMethods);
		refreshListValues();
		return view;
	}

	@SuppressLint("InflateParams")
	private void refreshListValues() {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Old rows are cleared first so that repaint rebuilds the list rather than adding
				// a second copy. The arguments must be set, because they are read here without a
				// null check.
				paymentMethodsList.removeAllViews();
				final PaymentType pay = (PaymentType) getArguments()
						.getSerializable("PaymentType_Object");
				final List<PaymentType> paymentArrayList = DBManager
						.getInstance().getDefaultSession().getPaymentTypeDao()
						.loadAll();

				final Customer customer = (Customer) getArguments()
						.getSerializable("Customer_Object");

				String percentLabel = getResources().getString(
						R.string.persentage);

				for (PaymentType type : paymentArrayList) {

					View rowView = inflater.inflate(R.layout.list_radio, null,
							false);
					RadioButton radio = (RadioButton) rowView
							.findViewById(R.id.radio_aa);
					final TextView per_label_textView = (TextView) rowView
							.findViewById(R.id.per_label_textView);
					radio.setText(type.getNameByLanguage());
					radio.setTag(type);

					// The discount label appears only when the target is not a customer payment
					// screen and a customer was passed. It shows a minus sign, the customer's
					// formatted discount for this type and the percent label.
					if (getTargetFragment() == null
							|| !(getTargetFragment() instanceof FragmentCustomerPayment)) {
						if (customer != null) {
							per_label_textView.setText("-"
									+ FormatUtils.formatQuantity(customer
											.getDiscountValueByPaymentType(type))
									+ " " + percentLabel);
						}
					}
					View divider = new View(activity);
					divider.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, getResources()
									.getDimensionPixelSize(R.dimen.divider_heigth)));
					divider.setBackgroundColor(getResources().getColor(
							R.color.default_border_color));

					paymentMethodsList.addView(rowView);
					paymentMethodsList.addView(divider);

					// Matches by system ID, so the passed object does not have to be the same
					// instance as the loaded one.
					if (pay != null) {
						if (type.getSystemID().equals(pay.getSystemID())) {
							radio.setChecked(true);
							per_label_textView.setSelected(true);
						}
					}

					radio.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							PaymentType pay = (PaymentType) radio.getTag();
							// Writes the choice into this fragment's own arguments, under the same
							// key that marks the checked row when the list is rebuilt.
							getArguments().putSerializable("PaymentType_Object", pay);
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					});
				}

			}
		});

	}

	@Override
	public void onStop() {

		// Runs when the picker leaves, for example after the pop above, so the calling screen
		// refreshes its payment after the choice has been stored.
		Fragment frag = getTargetFragment();
		if (frag != null) {
			if (frag instanceof FragmentNewOrderFinalStep) {
				FragmentNewOrderFinalStep fr = (FragmentNewOrderFinalStep) frag;
				if (fr != null) {
					fr.setTitle();
					fr.refreshPayment();
				}
			} else if (frag instanceof FragmentCustomerPayment) {
				FragmentCustomerPayment fr = (FragmentCustomerPayment) frag;
				if (fr != null) {
					fr.setTitle();
					fr.refreshPayment();
				}
			}
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		setTitle();
		super.onResume();
	}

	@Override
	public void repaint() {

		refreshListValues();
	}

	@Override
	public void action_save() {
	}

	@Override
	public void action_delete() {
	}

	@Override
	public void setTitle() {
		activity.setTitle(getActivity().getResources().getString(
				R.string.label_payment_method));
	}

}
