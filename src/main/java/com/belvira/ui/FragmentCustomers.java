/*
 * Shows the customers of one route in a list, with a search field, a sort popup, a route picker
 * and an add-customer button. On resume, repaint reloads the current route, or the route id last
 * stored in shared preferences, through setRouteTask. That task loads the customers off the UI
 * thread and then installs a fresh adapter sorted by the shared sortType and sortChange state. A
 * tapped row either hands the customer back to the fragment that opened this list, by putting it
 * into that fragment's arguments and popping the back stack, or opens the customer's info screen.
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
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.Sort;
import com.belvira.SortOrderChanger;
import com.belvira.adapters.CustomerListAdapter;
import com.belvira.dao.Customer;
import com.belvira.dao.Route;
import com.belvira.db.DBManager;
import com.evrono.SharedPreferencesHelper;

import java.util.List;

public class FragmentCustomers extends MyFragment {


	private ListView contractorsListView;
	private CustomerListAdapter adapter;
	private SearchView mSearchView;
	/**
	 * Current sort key, read by the popup to mark its checked item and by setRouteTask to sort
	 * freshly loaded lists; set to ALPHABET in onCreateView.
	 */
	private Sort sortType;
	private View layout_tool_add_customer, layout_tool_search_ic, layout_tool_sort, layout_tool_route;

	private TextView textviwe_choose_route_name;
	/**
	 * Holds the ascending or descending state, so a reload by setRouteTask keeps the order last
	 * chosen in the popup.
	 */
	private SortOrderChanger sortChange;
	
	private FragmentRoute fr_route;
	/**
	 * Route whose customers are listed; null until the first repaint resolves one through
	 * setRoute().
	 */
	private Route route;


	
	/**
	 * Flags read by MyFragment or MainActivity to treat this screen as a top-level and home page.
	 */
	public FragmentCustomers() {
		isMainLevel = true;
		isHomePage = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_customers, container, false);

		mSearchView = (SearchView) view.findViewById(R.id.search_view);
		layout_tool_sort = view.findViewById(R.id.layout_tool_sort);
		mSearchView.setOnCloseListener( new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning false after hiding keeps SearchView's own close handling.
				mSearchView.setVisibility(View.GONE);	 

				return false;
			}
		});

		layout_tool_search_ic = view.findViewById(R.id.layout_tool_search_ic);
		layout_tool_search_ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mSearchView.setVisibility(View.VISIBLE);
				// Expanding the view puts it in its editable state, not just showing the icon.
				mSearchView.setIconified(false);
			}
		});


		contractorsListView = (ListView) view.findViewById(R.id.list_contractors);
		sortChange = new SortOrderChanger(R.string.sort_ascending, R.string.sort_descending, R.string.sort_a_d_default);
		layout_tool_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), layout_tool_sort);
				popupMenu.inflate(R.menu.sort_customer);
				if (sortType != null) {

					// The order label becomes a prefix on the checked item's title, so the popup
					// shows the active key and direction together.
					String orderLabel = getResources().getString(sortChange.getCurrentResId());

					if (sortType.equals(Sort.ALPHABET)) {
						MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_name);
						item.setChecked(true);
						String sortLabel = getResources().getString(R.string.sort_order_name);
						item.setTitle(orderLabel + " " + sortLabel);
					} else if (sortType.equals(Sort.DISCOUNT)) {
						MenuItem item = popupMenu.getMenu().findItem(R.id.sort_discount);
						item.setChecked(true);
						String sortLabel = getResources().getString(R.string.sort_discount);
						item.setTitle(orderLabel + " " + sortLabel);
					} else if (sortType.equals(Sort.DATE)) {
						MenuItem item = popupMenu.getMenu().findItem(R.id.sort_date);
						item.setChecked(true);
						String sortLabel = getResources().getString(R.string.sort_date);
						item.setTitle(orderLabel + " " + sortLabel);
					}
				}
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// a newly chosen sort type keeps the current order, the checked one toggles it
						if (!menuItem.isChecked()) {
							// This call pairs with the one after the switch: a new sort type goes
							// through two changeOrder calls, the already checked one through only
							// one.
							sortChange.changeOrder();
						}
						switch (menuItem.getItemId()) {
							case R.id.sort_order_name:
								sortType = Sort.ALPHABET;
								break;
							case R.id.sort_date:
								sortType = Sort.DATE;
								break;
							case R.id.sort_discount:
								sortType = Sort.DISCOUNT;
								break;
						}
						// The adapter gets the order before sort runs, so the sort uses the
						// direction just settled.
						sortChange.changeOrder();
						adapter.setSortOrder(sortChange.getSortOrder());
						adapter.sort(sortType);
						return true;
					}
				});
			
				popupMenu.show();
			}
		});

		adapter = new CustomerListAdapter(view.getContext());
		contractorsListView.setAdapter(adapter);

		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
		contractorsListView.setEmptyView(emptyView);
        contractorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        final View itemView,
                        final int position,
                        final long id) {
         // A target fragment is present when another screen opened this list to pick a customer;
         // the picked customer goes into that screen's own argument bundle under Customer_Object.
         if (getTargetFragment() != null) {
				 if (getTargetFragment() instanceof FragmentNewOrder) {
					 FragmentNewOrder fr_n = (FragmentNewOrder) getTargetFragment();
					 Bundle bundle = fr_n.getArguments();
					 bundle.putSerializable("Customer_Object", adapter.getItem(position));
					 fr_n.editCustomer();
				 }
				 else if (getTargetFragment() instanceof FragmentNewOrderFinalStep) {
					 FragmentNewOrderFinalStep fr_n = (FragmentNewOrderFinalStep) getTargetFragment();
					 Bundle bundle = fr_n.getArguments();
					 bundle.putSerializable("Customer_Object", adapter.getItem(position));
					 fr_n.editCustomer();
					 fr_n.refresh();
				 }
				 else if (getTargetFragment() instanceof FragmentCustomerPayment) {
					 FragmentCustomerPayment fr_n = (FragmentCustomerPayment) getTargetFragment();
					 Bundle bundle = fr_n.getArguments();
					 bundle.putSerializable("Customer_Object", adapter.getItem(position));
					 fr_n.editCustomer();
					 fr_n.refresh();
				 }
                 // The back stack is popped for any target fragment, including one matching none
                 // of the three types.
                 getActivity().getSupportFragmentManager().popBackStack();

            } else {
				 MainActivity mainActivity = ((MainActivity) getActivity());
				 if(mainActivity != null) {
					 // The row index is kept on the activity so repaint can select and scroll back
					 // to it on return from the info screen.
					 mainActivity.indexCustomerList = position;
				 }
                    FragmentCustomerInfo fr_info = new FragmentCustomerInfo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Customer_Object", adapter.getItem(position));
                    fr_info.setArguments(bundle);
                    activity.selectFragment(fr_info);
                }
                // Runs on both paths, so a later visit does not start filtered.
                clearSearchView(mSearchView);

            }
        });

		
		textviwe_choose_route_name = (TextView) view.findViewById(R.id.textviwe_choose_route_name);
		layout_tool_route = view.findViewById(R.id.layout_tool_route);
		layout_tool_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				open_route_fr();
			}
		});
		
		layout_tool_add_customer = view.findViewById(R.id.layout_tool_add_customer);
		layout_tool_add_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				open_AddCustomer_fr();
			}
		});

		// The add button stays only when the customerCreate preference is true; a missing
		// preference counts as false.
		if(!getCanCustomerCreate())
		layout_tool_add_customer.setVisibility(View.GONE);

		sortType = Sort.ALPHABET;
		setupSearchView(mSearchView, contractorsListView);
		
		return view;
	}

	public boolean getCanCustomerCreate(){
		return SharedPreferencesHelper.getBooleanData(SPKEYS.customerCreate, false);
	}
	private void open_route_fr() {
		fr_route = new FragmentRoute();
		Bundle bundle = new Bundle();
		fr_route.setArguments(bundle);
		bundle.putSerializable("Route_Object", route);
		// Opens the route picker with this fragment as receiver and request code 10; the current
		// route, possibly null, goes along under Route_Object.
		activity.selectFragmentForResult(fr_route, this, 10);
	}

	private void open_AddCustomer_fr() {
		FragmentCustomerAddEdit fr = new FragmentCustomerAddEdit();
		activity.selectFragment(fr);
	}

	@Override
	public void setTitle() {
		MainActivity.getInstance().setTitle( getResources().getString(R.string.title_customers) );
	}
	
	/**
	 * With a null route, doInBackground loads nothing, so the list is rebuilt with null customers
	 * and a null name.
	 */
	public void setRoute(Route rout) {
		setTitle();
		route = rout;
		new setRouteTask().execute();
	}

	public void setRoute() {
		// With no stored id the fallback is the all-customers route. An id the DAO cannot load
		// leaves rot null.
		String routeId = SharedPreferencesHelper.getStringData(SPKEYS.default_route_id, FragmentRoute.idRouteAll);
		Route rot = null;
		if(routeId != null) {
			if (routeId.equals(FragmentRoute.idRouteAll)) {
				rot = FragmentRoute.createAllRoute();
			} else if (routeId.equals(FragmentRoute.idRouteActual)) {

				rot = FragmentRoute.createRouteActual();
			}else{
				// Any id that is neither special value is looked up in the route table.
				rot = DBManager.getInstance().getDefaultSession().getRouteDao().load(routeId);
			}
		}

		DBManager.p("Passed routeId = " + routeId+ " rot = " + rot );
		setRoute(rot);
	}

	@Override
	public void onResume() {
		super.onResume();
		repaint();
		DBManager.p("RouteRouteReload");
	}
	
	/**
	 * Loads the customers of route without blocking the UI, between showing and closing the wait
	 * dialog; the two fields carry the results from doInBackground to onPostExecute.
	 */
	private class setRouteTask extends AsyncTask<String, Void, Void> {

		private String route_name;
		private List<Customer> customers;

		@Override
		protected void onPreExecute() {
			waitDialogShow();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing to show once the screen has been left.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new adapter is built for each load instead of refilling the old one.
					adapter = new CustomerListAdapter(getActivity());
					textviwe_choose_route_name.setText(route_name);
					contractorsListView.setAdapter(adapter);
					// Sort order is set before the customers and the sort, matching the popup's
					// sequence.
					adapter.setSortOrder(sortChange.getSortOrder());
					adapter.setCustomers(customers);
					adapter.sort(sortType);
					adapter.notifyDataSetChanged();
					waitDialogClose();
				}
			});
		}

		@Override
		protected Void doInBackground(String... params) {
			if (route != null) {
			// Storing the id first lets setRoute() restore this route when route is null, on a
			// later repaint.
			SharedPreferencesHelper.putStringData(SPKEYS.default_route_id, route.getSystemID());
				// The two special ids are matched before falling back to the route's own customer
				// list: all customers for idRouteAll, the DAO's actual-route query for
				// idRouteActual.
				if (route.getSystemID().equals(FragmentRoute.idRouteAll)) {
					DBManager.p("RouteRoute = 1");
					customers = DBManager.getInstance().getDefaultSession().getCustomerDao().loadAll();
				} else if (route.getSystemID().equals(FragmentRoute.idRouteActual)) {
					DBManager.p("RouteRoute = 2");
					customers = DBManager.getInstance().fillCustomersActualRoute();
				}else {
					DBManager.p("RouteRoute = 3");
					customers = route.getCustomers();
				}
				route_name = route.getName();
				activity.makeLog("Selected Route : " + route);
			}
			return null;
		}
		
	}

	@Override
	public void repaint() {
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// With no route yet, the stored default is resolved; otherwise the same route
					// is reloaded so the list reflects any changes.
					if (route == null) {
						setRoute();
					} else {
						setRoute(route);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainActivity mainActivity = ((MainActivity) getActivity());
		if (mainActivity != null) {
			// An index of -1 or lower means no row was opened, so the selection is left alone.
			if (mainActivity.indexCustomerList > -1) {
				contractorsListView.setSelection(mainActivity.indexCustomerList);
				adapter.notifyDataSetChanged();
				contractorsListView.setItemChecked(mainActivity.indexCustomerList, true);
				contractorsListView.smoothScrollToPosition(mainActivity.indexCustomerList);
			}
		}
	}

	/**
	 * This screen has no save or delete action, so both overrides do nothing.
	 */
	@Override
	public void action_save() {
		
	}

	@Override
	public void action_delete() {
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
