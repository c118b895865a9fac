/*
 * Shows a list of recent orders, returns, payments or balance figures for a chosen date range,
 * grouped by customer, by order or by product, with a running total underneath. onCreateView wires
 * the radio rows, date fields, search and sort popup, and every control that changes the filter
 * ends in fillList. fillList turns the checked radios into the typeOrder code and starts one of
 * three AsyncTasks, which read DBManager off the UI thread and swap the list adapter in
 * onPostExecute. calcTotal then sums the loaded rows on a worker thread and posts the text back.
 * onResume calls repaint, so each return to the screen reloads the list.
 */
package com.belvira.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvira.Connectivity;
import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrderChanger;
import com.belvira.adapters.CustomerListRecentAdapter;
import com.belvira.adapters.OrderListRecentAdapter;
import com.belvira.adapters.ProductListRecentAdapter;
import com.belvira.dao.Customer;
import com.belvira.dao.Product;
import com.belvira.db.DBManager;
import com.fontawesome.ButtonAwesome;
import com.fontawesome.RadioButtonAwesome;
import com.fontawesome.ToggleButtonAwesome;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentRecent extends MyFragment {

	private ListView ListValues;

	private ProductListRecentAdapter recentAdapterProduct;
	private OrderListRecentAdapter recentAdapterOrder;
	private CustomerListRecentAdapter recentAdapterCustomer;
	private EditText edittext_select_date_from;
	private EditText edittext_select_date_to;
	private ButtonAwesome button_select_date_from;
	private ButtonAwesome button_select_date_to;
	private View layout_tools_payments;
	private View layout_tools_orders_return;
	private View layout_tools_orders;
	private View layout_tools_Balance;
	private RadioButtonAwesome radio_payments;
	private RadioButtonAwesome radio_orders_return;
	private RadioButtonAwesome radio_orders;
	private RadioButtonAwesome radio_Balance;
	private ToggleButtonAwesome toggle_date_type;
	/**
	 * Query code passed to DBManager: 1 orders, 2 returns, 3 payments, and -3 to -6 for the four
	 * balance filters; fillList rewrites it before each load.
	 */
	private int typeOrder = 1;
	private View linear_layout_date;
	private View line_date;
	private RadioButtonAwesome RadioButton_Knort;
	private RadioButtonAwesome RadioButton_Order;
	private RadioButtonAwesome RadioButton_Product;
	private View layout_tools_knort;
	private View layout_tools_order;
	private View layout_tools_Product;
	private View layout_tools_balance_all;
	private View layout_tools_balance_cash;
	private View layout_tools_balance_transfer;
	private View layout_tools_balance_other;
	private RadioButtonAwesome RadioButton_Balance_All;
	private RadioButtonAwesome RadioButton_Balance_Cash;
	private RadioButtonAwesome RadioButton_Balance_Transfer;
	private RadioButtonAwesome RadioButton_Balance_Other;
	private TextView total_textView;
	private View layout_tool_sort;
	/**
	 * Current sort criterion, handed to each adapter when rows are loaded and changed only from
	 * the sort popup.
	 */
	private Sort sortType;
	private SortOrderChanger sortChange;

	private SearchView mSearchView;	
	private View layout_tool_search_ic;

	public FragmentRecent() {
		isMainLevel = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads an optional typeOrder from the arguments; the initial radio state set at the end
		// of this method still makes the first fillList pick code 1.
		super.onCreate(savedInstanceState);

		view = inflater.inflate(R.layout.activity_recent, container,false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			if(bundle.containsKey("typeOrder")){
				typeOrder = bundle.getInt("typeOrder");
			}
		}
		ListValues = (ListView) view.findViewById(R.id.list_values);
		// The product adapter is built once here and reused by every product load, while the order
		// and customer adapters are rebuilt on each load.
		recentAdapterProduct = new ProductListRecentAdapter(activity);

		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
		ListValues.setEmptyView(emptyView);
		
		mSearchView = (SearchView) view.findViewById(R.id.search_view);		
		// Closing the search hides the view again; returning false lets the SearchView run its own
		// close handling too.
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				mSearchView.setVisibility(View.GONE);
				return false;
			}
		});

		layout_tool_search_ic =  view.findViewById(R.id.layout_tool_search_ic);
		layout_tool_search_ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchView.setVisibility(View.VISIBLE);
				// setIconified(false) expands the field as soon as it is shown, so one tap on the
				// icon opens it ready for input.
				mSearchView.setIconified(false);
			}
		});

		ListValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				// Rows can be customers or orders depending on which adapter is set; product rows
				// match neither branch and the tap does nothing.
				Object obj = parent.getItemAtPosition(position);
				p("ListValues Clicked On Object : " + obj.getClass().getSimpleName());
				if (obj instanceof Customer) {
					Customer cust = (Customer)obj;
					FragmentCustomerInfo fr_info = new FragmentCustomerInfo();
					Bundle bundle = new Bundle();
					// The bundle is attached before it is filled, which works because the fragment
					// keeps the same Bundle object.
					fr_info.setArguments(bundle);
					bundle.putSerializable("Customer_Object", cust);
					activity.selectFragment(fr_info);
				}else if (obj instanceof MyOrder) {
					MyOrder ord = (MyOrder)obj;
					MyFragment fr;

					// type 3 is a payment
					if(ord.getType().intValue() == 3){

						fr = new FragmentCustomerPayment();

					}else{
						fr = new FragmentNewOrderFinalStep();
					}
					Bundle bu = new Bundle();
					bu.putSerializable("Order_Object", ord);
					fr.setArguments(bu);
					// Opened for a result with request code 1; onResume reloads the list when this
					// screen comes back.
					activity.selectFragmentForResult(fr,FragmentRecent.this,1);

				}

			}


		});

		toggle_date_type = (ToggleButtonAwesome) view.findViewById(R.id.toggle_date_type);
		// The toggle's checked state goes straight to the DBManager queries as a boolean, so any
		// change reloads the list.
		toggle_date_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				FragmentRecent.this.fillList();
			}
		});
		total_textView = (TextView) view.findViewById(R.id.total_textView);

		edittext_select_date_from = (EditText) view.findViewById(R.id.edittext_select_date_from);
		edittext_select_date_to = (EditText) view.findViewById(R.id.edittext_select_date_to);
		// Index 0 seeds the from field and index 1 the to field; the Date in each tag is what
		// getDate later reads, and the text is only its formatted display.
		Date[] dd = getDateStartMonthAndTomorow();
		DBManager.p("Alo Passed On CreateView");
		DBManager.p("Alo A edittext_select_date_from = " +edittext_select_date_from.getText() + " edittext_select_date_from = " + edittext_select_date_from.getTag());
		edittext_select_date_from.setTag(dd[0]);
		edittext_select_date_from.setText(FormatUtils.formatDate(dd[0]));
		DBManager.p("Alo B edittext_select_date_from = " +edittext_select_date_from.getText() + " edittext_select_date_from = " + edittext_select_date_from.getTag());
		edittext_select_date_to.setTag(dd[1]);
		edittext_select_date_to.setText(FormatUtils.formatDate(dd[1]));

		button_select_date_from = (ButtonAwesome) view.findViewById(R.id.button_select_date_from);
		button_select_date_to = (ButtonAwesome) view.findViewById(R.id.button_select_date_to);
		


		// Both the field and its button open the same picker bound to that field; a picked date
		// comes back through onDateValueChanged.
		View.OnClickListener clickFrom = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialogFragment datepicker = new DateDialogFragment(edittext_select_date_from);
				datepicker.show();
			}
		};
		edittext_select_date_from.setOnClickListener(clickFrom);
		button_select_date_from.setOnClickListener(clickFrom);

		View.OnClickListener clickTo = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateDialogFragment datepicker = new DateDialogFragment(edittext_select_date_to);
				datepicker.show();
			}
		};
		edittext_select_date_to.setOnClickListener(clickTo);
		button_select_date_to.setOnClickListener(clickTo);


		layout_tools_payments = view.findViewById(R.id.layout_tools_payments);
		layout_tools_orders_return = view.findViewById(R.id.layout_tools_orders_return);
		layout_tools_orders = view.findViewById(R.id.layout_tools_orders);
		layout_tools_Balance = view.findViewById(R.id.layout_tools_Balance);
		linear_layout_date = view.findViewById(R.id.linear_layout_date);
		line_date = view.findViewById(R.id.line_date);
		radio_payments = (RadioButtonAwesome) view.findViewById(R.id.radio_payments);
		radio_orders_return = (RadioButtonAwesome) view.findViewById(R.id.radio_orders_return);
		radio_orders = (RadioButtonAwesome) view.findViewById(R.id.radio_orders);
		radio_Balance = (RadioButtonAwesome) view.findViewById(R.id.radio_Balance);

		radio_payments.setLabelView(view.findViewById(R.id.radio_payments_label));
		radio_orders_return.setLabelView(view.findViewById(R.id.radio_orders_return_label));
		radio_orders.setLabelView(view.findViewById(R.id.radio_orders_label));
		radio_Balance.setLabelView(view.findViewById(R.id.radio_balance_label));

		layout_tools_knort = view.findViewById(R.id.layout_tools_knort);

		layout_tools_balance_all = view.findViewById(R.id.layout_tools_balance_all);
		layout_tools_balance_cash = view.findViewById(R.id.layout_tools_balance_cash);
		layout_tools_balance_transfer = view.findViewById(R.id.layout_tools_balance_transfer);
		layout_tools_balance_other = view.findViewById(R.id.layout_tools_balance_other);

		layout_tools_order = view.findViewById(R.id.layout_tools_order);
		layout_tools_Product = view.findViewById(R.id.layout_tools_Product);


		RadioButton_Knort = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Knort);
		RadioButton_Knort.setLabelView(view.findViewById(R.id.RadioButton_Knort_label));
		RadioButton_Order = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Order);
		RadioButton_Order.setLabelView(view.findViewById(R.id.RadioButton_Order_label));
		RadioButton_Product = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Product);
		RadioButton_Product.setLabelView(view.findViewById(R.id.RadioButton_Product_label));

		RadioButton_Balance_All = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Balance_All);
		RadioButton_Balance_All.setLabelView(view.findViewById(R.id.RadioButton_Balance_All_label));
		RadioButton_Balance_Cash = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Balance_Cash);
		RadioButton_Balance_Cash.setLabelView(view.findViewById(R.id.RadioButton_Balance_Cash_label));
		RadioButton_Balance_Transfer = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Balance_Transfer);
		RadioButton_Balance_Transfer.setLabelView(view.findViewById(R.id.RadioButton_Balance_Transfer_label));
		RadioButton_Balance_Other = (RadioButtonAwesome) view.findViewById(R.id.RadioButton_Balance_Other);
		RadioButton_Balance_Other.setLabelView(view.findViewById(R.id.RadioButton_Balance_Other_label));


		// Handles both the grouping rows and the balance filter rows: all seven radios are cleared
		// first so exactly one of them ends up checked, then the list reloads.
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RadioButton_Knort.setChecked(false);
				RadioButton_Order.setChecked(false);
				RadioButton_Product.setChecked(false);

				RadioButton_Balance_All.setChecked(false);
				RadioButton_Balance_Cash.setChecked(false);
				RadioButton_Balance_Transfer.setChecked(false);
				RadioButton_Balance_Other.setChecked(false);
				switch (v.getId()) {
				case R.id.layout_tools_knort:
					RadioButton_Knort.setChecked(true);
					break;
				case R.id.layout_tools_order:
					RadioButton_Order.setChecked(true);
					break;
				case R.id.layout_tools_Product:
					RadioButton_Product.setChecked(true);
					break;
				case R.id.layout_tools_balance_all:
					RadioButton_Balance_All.setChecked(true);
					break;	
				case R.id.layout_tools_balance_cash:
					RadioButton_Balance_Cash.setChecked(true);
					break;
				case R.id.layout_tools_balance_transfer:
					RadioButton_Balance_Transfer.setChecked(true);
					break;	
				case R.id.layout_tools_balance_other:
					RadioButton_Balance_Other.setChecked(true);
					break;	
				default:
					break;
				}
				fillList();				
			}
		};

		layout_tools_knort.setOnClickListener(clickListener);
		layout_tools_order.setOnClickListener(clickListener);
		layout_tools_Product.setOnClickListener(clickListener);

		layout_tools_balance_all.setOnClickListener(clickListener);
		layout_tools_balance_cash.setOnClickListener(clickListener);
		layout_tools_balance_transfer.setOnClickListener(clickListener);
		layout_tools_balance_other.setOnClickListener(clickListener);

		// Handles the four type rows; clearing all four first keeps a single type checked, which
		// fillList relies on because it tests them in a fixed order.
		View.OnClickListener clickListenerType = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				radio_payments.setChecked(false);
				radio_orders_return.setChecked(false);
				radio_orders.setChecked(false);
				radio_Balance.setChecked(false);

				// Every type change starts with the customer grouping.
				RadioButton_Knort.setChecked(true);
				RadioButton_Order.setChecked(false);
				RadioButton_Product.setChecked(false);

				switch (v.getId()) {
				case R.id.layout_tools_payments:
					radio_payments.setChecked(true);
					break;
				case R.id.layout_tools_orders_return:
					radio_orders_return.setChecked(true);
					break;	
				case R.id.layout_tools_orders:
					radio_orders.setChecked(true);					
					break;	
				case R.id.layout_tools_Balance:
					radio_Balance.setChecked(true);
					// The other balance filters are not cleared here, so if Cash was checked
					// before, both All and Cash are set; fillList tests All first and picks -3.
					RadioButton_Balance_All.setChecked(true);

					break;	
				default:
					break;
				}
				fillList();				
			}
		};

		layout_tools_payments.setOnClickListener(clickListenerType);
		layout_tools_orders_return.setOnClickListener(clickListenerType);
		layout_tools_orders.setOnClickListener(clickListenerType);
		layout_tools_Balance.setOnClickListener(clickListenerType);

		// Amounts are the default sort criterion until the popup changes it.
		sortType = Sort.AMOUNT;
		sortChange = new SortOrderChanger(R.string.sort_ascending,R.string.sort_descending,R.string.sort_a_d_default);		

		layout_tool_sort = view.findViewById(R.id.layout_tool_sort);

		layout_tool_sort.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PopupMenu popupMenu = new PopupMenu(getActivity(),layout_tool_sort);

				// Only the order grouping offers the menu with a date entry; the customer and
				// product groupings use the menu without it.
				if(RadioButton_Order.isChecked()){
					popupMenu.inflate(R.menu.sort_orders_recent);
				}else{
					popupMenu.inflate(R.menu.sort_orders_recent_without_date);
				}
				// Marks the active criterion and prefixes its title with the current direction
				// text, for example the ascending string followed by the amount label.
				if( sortType != null ){
					String sortDirection = getResources().getString(sortChange.getCurrentResId());

					if(sortType.equals(Sort.ALPHABET)){
						MenuItem item=popupMenu.getMenu().findItem(R.id.sort_order_customer_name);
						item.setChecked(true);
						String sortName = getResources().getString(R.string.sort_order_name);
						item.setTitle(sortDirection + " " + sortName);
					}else if(sortType.equals(Sort.DATE)){
						MenuItem item=popupMenu.getMenu().findItem(R.id.sort_order_date);
						item.setChecked(true);
						String sortName = getResources().getString(R.string.label_date);
						item.setTitle(sortDirection + " " + sortName);
					}else if(sortType.equals(Sort.AMOUNT)){
						MenuItem item=popupMenu.getMenu().findItem(R.id.sort_order_amount_ascending);
						item.setChecked(true);
						String sortName = getResources().getString(R.string.sort_order_amount);
						item.setTitle(sortDirection + " " + sortName);
					}
				}

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// Re-tapping the already checked criterion advances the order once,
						// through the call below; picking a different one advances it twice, here
						// and below.
						if(!menuItem.isChecked()){
							sortChange.changeOrder();														
						}

						switch(menuItem.getItemId()){
						case R.id.sort_order_amount_ascending:
							sortType = Sort.AMOUNT;
							break;
						case R.id.sort_order_customer_name:
							sortType = Sort.ALPHABET;
							break;							
						case R.id.sort_order_date:
							sortType = Sort.DATE;
							break;
						}

						sortChange.changeOrder();
						// The adapter is chosen as fillList chose it: customers unless Order or
						// Product is checked (a balance filter tap clears all three).
						if(!RadioButton_Order.isChecked() && !RadioButton_Product.isChecked()){
							recentAdapterCustomer.setSortOrder(sortChange.getSortOrder());
							recentAdapterCustomer.sort(sortType);	
						}else if(RadioButton_Order.isChecked()){
							recentAdapterOrder.setSortOrder(sortChange.getSortOrder());
							recentAdapterOrder.sort(sortType);	
						}else if(RadioButton_Product.isChecked()){
							recentAdapterProduct.setSortOrder(sortChange.getSortOrder());
							recentAdapterProduct.sort(sortType);	
						}
						return true;

					}
				});

				popupMenu.show();

			}});


		// Starting state: orders by customer, so the first load from onResume queries code 1
		// through fillByCustomers.
		RadioButton_Knort.setChecked(true);
		radio_orders.setChecked(true);

		setupSearchView(mSearchView, ListValues);

		return view;
	}


	/**
	 * Balance mode hides the grouping rows and the date range and shows the four balance filters;
	 * showByType is its exact reverse.
	 */
	public void showBalance(){
		layout_tools_Product.setVisibility(View.GONE);
		layout_tools_order.setVisibility(View.GONE);
		layout_tools_knort.setVisibility(View.GONE);

		linear_layout_date.setVisibility(View.GONE);
		line_date.setVisibility(View.GONE);

		layout_tools_balance_all.setVisibility(View.VISIBLE);
		layout_tools_balance_cash.setVisibility(View.VISIBLE);
		layout_tools_balance_transfer.setVisibility(View.VISIBLE);
		layout_tools_balance_other.setVisibility(View.VISIBLE);
	}

	public void showByType(){

		layout_tools_Product.setVisibility(View.VISIBLE);
		layout_tools_order.setVisibility(View.VISIBLE);
		layout_tools_knort.setVisibility(View.VISIBLE);

		linear_layout_date.setVisibility(View.VISIBLE);
		line_date.setVisibility(View.VISIBLE);

		layout_tools_balance_all.setVisibility(View.GONE);
		layout_tools_balance_cash.setVisibility(View.GONE);
		layout_tools_balance_transfer.setVisibility(View.GONE);
		layout_tools_balance_other.setVisibility(View.GONE);

	}


	/**
	 * Step one maps the checked type radio to typeOrder and the matching toolbar; step two picks
	 * the loader from the grouping radios, falling back to customers when neither Order nor
	 * Product is checked, as happens in balance mode.
	 */
	private void fillList(){
		if (radio_payments.isChecked()) {
			showByType();
			typeOrder = 3;
			// Payments have no product grouping, so the row is hidden and a checked Product choice
			// is moved to Order before the loader is chosen.
			layout_tools_Product.setVisibility(View.GONE);

			if(RadioButton_Product.isChecked()){
				RadioButton_Product.setChecked(false);
				RadioButton_Order.setChecked(true);
			}
		} else if (radio_orders_return.isChecked()) {
			showByType();
			typeOrder = 2;
		} else if (radio_orders.isChecked()) {
			showByType();
			typeOrder = 1;
		} else if (radio_Balance.isChecked()) {
			showBalance();
			// If none of the four filters were checked, typeOrder would keep its previous value;
			// the type handler always checks All to avoid that.
			if(RadioButton_Balance_All.isChecked()){
				typeOrder = -3;
			}else if(RadioButton_Balance_Cash.isChecked()){
				typeOrder = -4;
			}else if(RadioButton_Balance_Transfer.isChecked()){
				typeOrder = -5;
			}else if(RadioButton_Balance_Other.isChecked()){
				typeOrder = -6;
			}
		}
		if(RadioButton_Order.isChecked()){
			fillByOrders();
		}else if(RadioButton_Product.isChecked()){
			fillByProducts();
		}else{
			fillByCustomers();
		}
	}

	/**
	 * Sums the loaded rows of whichever adapter matches the checked grouping: order total amounts,
	 * product prices, or each customer's last order amount.
	 */
	public void calcTotal(){
		(new Thread(new Runnable() {
			// Each call creates a new Runnable, so the sum always starts from zero; for example
			// two orders of 10.5 and 4.5 give 15.0 on the total line.
			private double total = 0;
			@Override
			public void run() {
				if(RadioButton_Order.isChecked()){
					List<MyOrder> list = recentAdapterOrder.getOrders();
					for (MyOrder obj : list) {
						total += obj.getTotalAmount();
					}
				}else if(RadioButton_Product.isChecked()){
					List<Product> list = recentAdapterProduct.getProducts();
					for (Product obj : list) {
						total += obj.getPrice();
					}
				}else{
					List<Customer> list = recentAdapterCustomer.getCustomers();
					for (Customer obj : list) {
						total += obj.getLastOrderAmount();
					}
				}
				// The sum is computed off the UI thread, but the TextView may only be changed on
				// it, hence the post back.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						total_textView.setText(FormatUtils.formatAmount(total));						
					}
				});
			}
		})).start();

	}

	@Override
	public void onDateValueChanged(Date dd) {
		repaint();
	}

	private void fillByCustomers(){
		(new fillByCustomersTask()).execute();
	}


	private void fillByOrders(){
		new fillByOrdersTask().execute();
	}

	private void fillByProducts(){
		new fillByProductsTask().execute();
	}	

	/**
	 * Same shape as the other two loaders: read dates and check archive coverage in onPreExecute,
	 * query in doInBackground, install rows in onPostExecute.
	 */
	private class fillByProductsTask extends AsyncTask<String,Void,Void> {
		private List<Product> mlist;
		Date[] dd = null;

		@Override
		protected void onPreExecute() {
			waitDialogShow();
			dd = getDate();
			// When DBManager reports that the from date would need history from the server and
			// there is no connection, the range is clamped to the oldest archived date instead.
			boolean requestToServer = DBManager.getInstance().checkToRequestToServerOrderHist(dd[0]);
			Date firstDate = DBManager.getInstance().getOrderArchiveMinDate();
			DBManager.p("Alouuu b = "+requestToServer);
			if (requestToServer && ! Connectivity.isConnected()) {
				showMSG(firstDate);
				dd[0] = DBManager.getInstance().getOrderArchiveMinDate();
				edittext_select_date_from.setTag(dd[0]);
				edittext_select_date_from.setText(FormatUtils.formatDate(dd[0]));
				waitDialogClose();
				// A task cancelled here gets onCancelled rather than onPostExecute under
				// AsyncTask's contract, so the old list stays; the clamped date stays in the field
				// for the next load.
				cancel(true);
			}
		}


		@Override
		protected void onPostExecute(Void result) {
			// The screen may have been left while loading; it then has no activity to show the list.
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			// onPostExecute already runs on the UI thread, so this Runnable runs at once and the
			// total is started after the new adapter is set.
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					recentAdapterProduct.setProducts(mlist,sortType);
					ListValues.setAdapter(recentAdapterProduct);
					calcTotal();
				}
			});
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {		
			// Runs on a background thread and only writes mlist, which onPostExecute reads after
			// this returns.
			mlist = DBManager.getInstance().fillByProducts(dd[0],dd[1], toggle_date_type.isChecked(),typeOrder);

			return null;
		}
	}

	private class fillByOrdersTask extends AsyncTask<String,Void,Void> {
		private List<MyOrder> mlist;
		Date[] dd = null;

		@Override
		protected void onPreExecute() {
			waitDialogShow();
			dd = getDate();
			boolean requestToServer = DBManager.getInstance().checkToRequestToServerOrderHist(dd[0]);
			Date firstDate = DBManager.getInstance().getOrderArchiveMinDate();

			DBManager.p("Alouuu b = "+requestToServer + " Date : " + FormatUtils.formatDateTime(firstDate));
			if (requestToServer && ! Connectivity.isConnected()) {
				showMSG(firstDate);
				dd[0] = DBManager.getInstance().getOrderArchiveMinDate();
				edittext_select_date_from.setTag(dd[0]);
				edittext_select_date_from.setText(FormatUtils.formatDate(dd[0]));
				waitDialogClose();
				cancel(true);
			}
		}


		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// A fresh adapter per load; the sort popup then sorts whichever instance was
					// set here last.
					recentAdapterOrder = new OrderListRecentAdapter(activity);
					recentAdapterOrder.setOrders(mlist,sortType);
					ListValues.setAdapter(recentAdapterOrder);
					calcTotal();
				}
			});
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {
			mlist = new ArrayList<MyOrder>();
			// The query result is copied into a new ArrayList that this task owns before it
			// reaches the adapter.
			mlist.addAll(DBManager.getInstance().fillByOrders(dd[0],dd[1],toggle_date_type.isChecked(),typeOrder));
			return null;
		}
	}

	private class fillByCustomersTask extends AsyncTask<String,Void,Void> {
		private List<Customer> mlist;
		Date[] dd;

		@Override
		protected void onPreExecute() {
			waitDialogShow();
			dd = getDate();
			boolean requestToServer = DBManager.getInstance().checkToRequestToServerOrderHist(dd[0]);
			// The archive start date is read on every load because showMSG needs it for the
			// message even before any clamping happens.
			Date firstDate = DBManager.getInstance().getOrderArchiveMinDate();
			DBManager.p("Alouuu b = "+requestToServer + " firstDate = "+firstDate);
			if (requestToServer && ! Connectivity.isConnected()) {
				showMSG(firstDate);	    			
				dd[0] = DBManager.getInstance().getOrderArchiveMinDate();
				edittext_select_date_from.setTag(dd[0]);
				edittext_select_date_from.setText(FormatUtils.formatDate(dd[0]));
				waitDialogClose();
				cancel(true);
			}

		}


		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				waitDialogClose();
				return;
			}
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Replaces the customer adapter each load, with sortType applied as the rows
					// are set.
					recentAdapterCustomer = new CustomerListRecentAdapter(activity);
					recentAdapterCustomer.setCustomers(mlist,sortType);
					ListValues.setAdapter(recentAdapterCustomer);
					calcTotal();
				}
			});
			waitDialogClose();
		}

		@Override
		protected Void doInBackground(String... urls) {

			mlist = DBManager.getInstance().fillByCustomers(dd[0],dd[1], toggle_date_type.isChecked(),typeOrder);

			return null;
		}
	}

	@Override
	public void onResume() {
		setTitle();
		repaint();

		super.onResume();
	}


	@Override
	public void repaint() {
		fillList();
	}

	@Override
	public void action_delete() {
	}
	@Override
	public void action_save() {
	}

	/**
	 * Returns the from and to dates held in the field tags; a missing tag becomes new Date(0), the
	 * epoch, so callers always get two non-null dates.
	 */
	public Date[] getDate(){
		Date[] dat = new Date[2];
		dat[0] = (Date) edittext_select_date_from.getTag();
		dat[1] = (Date) edittext_select_date_to.getTag();
		if (dat[0] == null) { dat[0] = new Date(0); }
		if (dat[1] == null) { dat[1] = new Date(0); }
		return dat;
	}

	/**
	 * The message puts the archive start date between the two resource strings, with a line break
	 * after the first.
	 */
	private void showMSG(Date firstDate){
		activity.showErrorDialog
		(getResources().getString(R.string.Available_data_is_till) + " \n "
				+ FormatUtils.formatDate(firstDate) + getResources().getString(R.string.Go_online_to_get_more_result));
	}
	
	@Override
	public void setTitle() {
		// The title is read through getActivity() here, but it is set on the activity field.
		activity.setTitle(getActivity().getResources().getString(R.string.title_recent));
	}

}
