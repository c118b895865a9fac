/*
 * Lists orders that are neither deleted nor sent, filtered by one of three kinds picked with tool
 * buttons, with a sortable list and a total. Each tool click sets typeOrder and calls fillList,
 * which starts a fillListTask. Its onPreExecute matches the three radio buttons and the title to
 * typeOrder, doInBackground loads the matching orders from DBManager, and onPostExecute gives them
 * to the adapter with the current sortType and recomputes the total. The sort popup changes
 * sortType and sortChange and re-sorts the loaded rows in place without reloading. Tapping a row
 * opens a payment or order screen for that order.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.Sort;
import com.belvira.SortOrderChanger;
import com.belvira.adapters.OrderListRecentAdapter;
import com.belvira.db.DBManager;
import com.fontawesome.RadioButtonAwesome;
import com.evrono.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentOrdersNotSended extends MyFragment {

	private ListView ordersList;
	private OrderListRecentAdapter ordersAdapter;
	private TextView total_textView;
	private Sort sortType;
	private SortOrderChanger sortChange;

	private View layout_tool_sort;

	private RadioButtonAwesome radio_return_order, radio_payments, radio_order;
	private View layout_tools_orders, layout_tools_orders_return,
			layout_tools_payments;
	/**
	 * Chooses which orders are loaded and which radio is checked: 1 from the orders tool, 2 from
	 * the returns tool, 3 from the payments tool. Any value other than 2 or 3 shows the orders
	 * radio, and only 3 switches the title.
	 */
	private int typeOrder = 1;

	public FragmentOrdersNotSended() {

		isMainLevel = true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = inflater.inflate(R.layout.activity_orders_notsended, container,
				false);
		total_textView = (TextView) view.findViewById(R.id.total_textViewxx);
		ordersList = (ListView) view.findViewById(R.id.list_orders);
		ordersAdapter = new OrderListRecentAdapter(activity);
		ordersList.setAdapter(ordersAdapter);
		ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View v,
					int position, long id) {

				final MyOrder ord = ordersAdapter.getItem(position);

				// Rows of type 3 open the payment screen, and every other type, returns included,
				// opens the order final step. Both screens receive the order under the key
				// Order_Object.
				if (ord.getType().intValue() == 3) {
					final FragmentCustomerPayment fr = new FragmentCustomerPayment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Order_Object", ord);
					fr.setArguments(bundle);
					activity.selectFragment(fr);
				} else {
					final FragmentNewOrderFinalStep fr = new FragmentNewOrderFinalStep();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Order_Object", ord);
					fr.setArguments(bundle);
					activity.selectFragment(fr);
				}

			}
		});

		// Starts sorted by time, and the first load uses this too, because onPostExecute passes
		// sortType to the adapter.
		sortType = Sort.TIME;
		sortChange = new SortOrderChanger(R.string.sort_ascending,
				R.string.sort_descending, R.string.sort_a_d_default);

		layout_tool_sort = view.findViewById(R.id.layout_tool_sort);
		layout_tool_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final PopupMenu popupMenu = new PopupMenu(getActivity(),
						layout_tool_sort);
				popupMenu.inflate(R.menu.sort_orders_not_sended);
				// Before the popup shows, the item for the current sort type is checked and its
				// title is prefixed with the current direction label from sortChange, so the
				// active sort and direction are visible.
				if (sortType != null) {

					String currentOrderLabel = getResources().getString(
							sortChange.getCurrentResId());

					if (sortType.equals(Sort.ALPHABET)) {
						MenuItem item = popupMenu.getMenu().findItem(
								R.id.sort_order_customer_name);
						item.setChecked(true);

						String typeLabel = getResources().getString(
								R.string.sort_order_name);
						item.setTitle(currentOrderLabel + " " + typeLabel);
					} else if (sortType.equals(Sort.AMOUNT)) {
						MenuItem item = popupMenu.getMenu().findItem(
								R.id.sort_order_amount_ascending);
						item.setChecked(true);

						String typeLabel = getResources().getString(
								R.string.sort_order_amount);
						item.setTitle(currentOrderLabel + " " + typeLabel);

					} else if (sortType.equals(Sort.TIME)) {
						MenuItem item = popupMenu.getMenu().findItem(
								R.id.sort_order_time_ascending);
						item.setChecked(true);

						String typeLabel = getResources().getString(
								R.string.sort_order_time);
						item.setTitle(currentOrderLabel + " " + typeLabel);
					}
				}

				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem menuItem) {

								// Choosing a different item calls changeOrder here and again
								// below, two steps in all. Choosing the item already checked calls
								// it only once, below. The direction applied is read from
								// getSortOrder after these steps.
								if (!menuItem.isChecked())
									sortChange.changeOrder();

								switch (menuItem.getItemId()) {
								case R.id.sort_order_time_ascending:
									sortType = Sort.TIME;
									break;
								case R.id.sort_order_amount_ascending:
									sortType = Sort.AMOUNT;
									break;
								case R.id.sort_order_customer_name:
									sortType = Sort.ALPHABET;
									break;

								}
								sortChange.changeOrder();

								// Sets the direction before sorting so that sort uses it. This
								// only reorders the rows already loaded and does not query the
								// database.
								ordersAdapter.setSortOrder(sortChange
										.getSortOrder());
								ordersAdapter.sort(sortType);

								return true;
							}
						});
				popupMenu.show();

			}
		});

		// radio's
		radio_return_order = (RadioButtonAwesome) view
				.findViewById(R.id.radio_return_order);
		radio_return_order.setLabelView(view
				.findViewById(R.id.radio_return_order_label));
		radio_payments = (RadioButtonAwesome) view
				.findViewById(R.id.radio_payments);
		radio_payments.setLabelView(view.findViewById(R.id.radio_payments_label));
		radio_order = (RadioButtonAwesome) view.findViewById(R.id.radio_order);
		radio_order.setLabelView(view.findViewById(R.id.radio_order_label));		
		// tools
		layout_tools_orders = view.findViewById(R.id.layout_tools_orders);
		layout_tools_orders.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				typeOrder = 1;
				fillList();
			}
		});
		layout_tools_orders_return = view
				.findViewById(R.id.layout_tools_orders_return);
		layout_tools_orders_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeOrder = 2;
				fillList();
			}
		});
		layout_tools_payments = view.findViewById(R.id.layout_tools_payments);
		layout_tools_payments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typeOrder = 3;
				fillList();
			}
		});

		p("sortType = " + sortType);

		TextView emptyView = (TextView) view
				.findViewById(R.id.empty_list_item);
		ordersList.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onResume() {
		setTitle();
		// Reloads on every resume, so changes made on the order or payment screens appear on
		// return.
		fillList();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Clears this preference flag every time the screen stops, so it reads false until
		// something sets it again.
		SharedPreferencesHelper.putBooleanData(SPKEYS.ORDER_toggle_select_sended, false);
		super.onStop();
	}

	private void fillList() {
		new fillListTask().execute();
	}

	@Override
	public void onDateValueChanged(Date pickedDate) {
	}

	@Override
	public void repaint() {

		fillList();
	}

	@Override
	public void action_save() {
	}

	@Override
	public void action_delete() {
	}

	/**
	 * Adds getTotalAmount over the adapter's current orders and shows the sum formatted, so an
	 * empty list shows a formatted zero. It must run after setOrders to count the newly loaded
	 * list.
	 */
	public void calcTotal() {
		double total = 0;
		List<MyOrder> list = ordersAdapter.getOrders();
		for (MyOrder obj : list) {
			total += obj.getTotalAmount();
		}
		total_textView.setText(FormatUtils.formatAmount(total));
	}

	@Override
	public void setTitle() {

		if (typeOrder == 3) {
			activity.setTitle(getActivity().getResources().getString(
					R.string.Entasig_Payments));
		} else {
			activity.setTitle(getActivity().getResources().getString(
					R.string.Entasig_orders));
		}

	}

	private class fillListTask extends AsyncTask<String, Void, Void> {

		/**
		 * Built on the background thread and read in onPostExecute. Each run of the task makes a
		 * new list.
		 */
		private List<MyOrder> li;

		@Override
		protected void onPreExecute() {

			// Checks exactly one radio to match typeOrder and updates the title on the UI thread
			// before loading starts.
			if (typeOrder == 2) {
				radio_return_order.setChecked(true);
				radio_order.setChecked(false);
				radio_payments.setChecked(false);
			} else if (typeOrder == 3) {
				radio_return_order.setChecked(false);
				radio_order.setChecked(false);
				radio_payments.setChecked(true);
			} else {
				radio_return_order.setChecked(false);
				radio_order.setChecked(true);
				radio_payments.setChecked(false);
			}
			setTitle();
			
			// Each show here is paired with a waitDialogClose on both exits of onPostExecute.
			waitDialogShow();
		}

		@Override
		protected void onPostExecute(Void result) {

			// The screen may have been left while loading; it then has no activity to show the list.
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Replaces the rows and sorts them by the current sortType, then computes the
					// total from that same list.
					ordersAdapter.setOrders(li, sortType);
					calcTotal();// total_textView
					activity.makeLog("Show All Orders Not Sended Orders List Count "
							+ ordersAdapter.getCount());
				}
			});
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {

			li = new ArrayList<MyOrder>();
			// Reads typeOrder at this moment. A tool click during loading starts its own task with
			// the new value.
			li.addAll(DBManager.getInstance()
					.fillOrdersNotDeletedAndNotSeded(typeOrder));

			return null;
		}
	}

}
