/*
 * Shows a list of customers loaded from DBManager, with search, a popup menu to sort by name, date
 * or amount, a tap that opens a customer's detail screen, and a total of their last order amounts.
 * Every resume starts fillByCustomersTask, which loads the list off the UI thread and then builds
 * a fresh adapter. That adapter is kept in recentAdapterCustomer, and both the sort menu and
 * calcTotal work on it, so they act on the list from the latest finished load. The chosen sort key
 * lives in sortType and the sort direction in sortChange, so the user's choice is kept across
 * reloads.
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

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrderChanger;
import com.belvira.adapters.CustomerListRecentAdapter;
import com.belvira.dao.Customer;
import com.belvira.db.DBManager;

import java.util.List;

public class FragmentRecentWithEntasik extends MyFragment {

    /**
     * Replaced by a new adapter after each load finishes and null until the first load finishes.
     */
    private CustomerListRecentAdapter recentAdapterCustomer;

    private SearchView mSearchView;
    private TextView total_textView;
    private View layout_tool_search_ic;
    private View layout_tool_sort;

    private ListView ListValues;

    /**
     * The current sort key, which starts as AMOUNT. It is passed to the adapter on each reload and
     * on each menu choice.
     */
    private Sort sortType;
    /**
     * Holds the sort direction as string resource ids: getCurrentResId gives the label used in
     * menu titles, and getSortOrder gives the value passed to the adapter.
     */
    private SortOrderChanger sortChange;

    public FragmentRecentWithEntasik() {
        isMainLevel = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_recent_with_entasik, container, false);
        ListValues = (ListView) view.findViewById(R.id.list_values);

        TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
        ListValues.setEmptyView(emptyView);

        mSearchView = (SearchView) view.findViewById(R.id.search_view);
        // Hides the search view on close; returning false still lets SearchView run its default
        // close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {


            @Override
            public boolean onClose() {
                mSearchView.setVisibility(View.GONE);
                return false;
            }
        });

        layout_tool_search_ic = view.findViewById(R.id.layout_tool_search_ic);

        // Reveals the hidden search view, and setIconified(false) expands it so the user can type
        // at once.
        layout_tool_search_ic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.setIconified(false);

            }

        });

        ListValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // Only Customer items open the detail screen; a tap on any other item type does
                // nothing.
                Object obj = parent.getItemAtPosition(position);
                p("ListValues Clicked On Object : " + obj.getClass().getSimpleName());
                if (obj instanceof Customer) {
                    Customer cust = (Customer) obj;
                    FragmentCustomerInfo fr_info = new FragmentCustomerInfo();
                    Bundle b = new Bundle();
                    fr_info.setArguments(b);
                    b.putSerializable("Customer_Object", cust);
                    activity.selectFragment(fr_info);
                }
            }

        });

        total_textView = (TextView) view.findViewById(R.id.total_textView);

        // The default key matches the amount item, which is the one marked checked the first time
        // the menu opens.
        sortType = Sort.AMOUNT;
        sortChange = new SortOrderChanger(R.string.sort_ascending, R.string.sort_descending, R.string.sort_a_d_default);

        layout_tool_sort = view.findViewById(R.id.layout_tool_sort);
        layout_tool_sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), layout_tool_sort);
                // Before the menu is shown, only the item for the current sortType is checked, and
                // its title is prefixed with the direction label, e.g. "<descending label> <amount
                // label>".
                popupMenu.inflate(R.menu.sort_orders_recent_without_date);

                // TODO fill correctly sub menus
                if (sortType != null) {
                    String sortDirection = FragmentRecentWithEntasik.this.getResources().getString(sortChange.getCurrentResId());
                    if (sortType.equals(Sort.ALPHABET)) {
                        MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_customer_name);
                        item.setChecked(true);
                        String sortName = FragmentRecentWithEntasik.this.getResources().getString(R.string.sort_order_name);
                        item.setTitle(sortDirection + " " + sortName);
                    } else if (sortType.equals(Sort.DATE)) {
                        MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_date);
                        item.setChecked(true);
                        String sortName = FragmentRecentWithEntasik.this.getResources().getString(R.string.label_date);
                        item.setTitle(sortDirection + " " + sortName);
                    } else if (sortType.equals(Sort.AMOUNT)) {
                        MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_amount_ascending);
                        item.setChecked(true);
                        String sortName = FragmentRecentWithEntasik.this.getResources().getString(R.string.sort_order_amount);
                        item.setTitle(sortDirection + " " + sortName);
                    }
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Tapping the item that is already checked calls changeOrder once, at the
                        // call after the switch. Tapping another item calls changeOrder here and
                        // again after the switch, so the order moves on twice. Unknown ids leave
                        // sortType as it is.
                        if (!item.isChecked()) {

                            sortChange.changeOrder();
                        }

                        switch (item.getItemId()) {
                        case R.id.sort_order_customer_name:
                            sortType = Sort.ALPHABET;
                            break;
                        case R.id.sort_order_date:
                            sortType = Sort.DATE;
                            break;
                        case R.id.sort_order_amount_ascending:
                            sortType = Sort.AMOUNT;
                            break;
                        default:
                            break;
                        }

                        sortChange.changeOrder();
                        // The direction is set before sort so the sort uses the new order.
                        recentAdapterCustomer.setSortOrder(sortChange.getSortOrder());
                        recentAdapterCustomer.sort(sortType);

                        return true;
                    }

                });

                popupMenu.show();
            }

        });

        setupSearchView(mSearchView, ListValues);

        return view;
    }

    /**
     * Sums on a plain thread, and the result is posted back because views can only be changed on
     * the UI thread. Each call creates a new Runnable, so total starts at 0; e.g. amounts 120 and
     * 80 give 200, which is passed to formatAmount.
     */
    public void calcTotal() {
        new Thread(new Runnable() {
            long total = 0;

            @Override
            public void run() {
                final List<Customer> list = recentAdapterCustomer.getCustomers();
                for (Customer obj : list) {
                    total += obj.getLastOrderAmount();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        total_textView.setText(FormatUtils.formatAmount(total));
                    }
                });
            }
        }).start();
    }

    private void fillByCustomers() {
        new fillByCustomersTask().execute(new String[0]);
    }

    /**
     * The title is set and the data reloaded on every resume, so changes made on other screens
     * show up when the user comes back.
     */
    @Override
    public void onResume() {
        setTitle();
        repaint();
        super.onResume();
    }

    @Override
    public void repaint() {
        fillByCustomers();
    }

    /**
     * Saving is not used on this screen.
     */
    @Override
    public void action_save() {
    }

    /**
     * Deleting is not used on this screen.
     */
    @Override
    public void action_delete() {
    }

    @Override
    public void setTitle() {
        activity.setTitle(getActivity().getResources().getString(R.string.label_debits));

    }

    /**
     * onPreExecute shows the wait dialog, doInBackground fills mlist, and onPostExecute builds the
     * adapter from it. mlist is the only data passed between these steps.
     */
    private class fillByCustomersTask extends AsyncTask<String, Void, Void> {
        private List<Customer> mlist;

        @Override
        protected void onPreExecute() {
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
                    // A new adapter is built with the current sortType so a sort chosen earlier
                    // holds after a reload. calcTotal runs only after the adapter is set, because
                    // it reads that adapter's customers.
                    recentAdapterCustomer = new CustomerListRecentAdapter(activity);
                    recentAdapterCustomer.setCustomers(mlist, sortType);
                    ListValues.setAdapter(recentAdapterCustomer);
                    calcTotal();
                }
            });
            // The dialog is also closed on the early-return path above, so it closes after each
            // load.
            waitDialogClose();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Runs off the UI thread; the result goes to mlist, and the null return value is not
            // used.
            mlist = DBManager.getInstance().fillByCustomersCurrentBalanceWithEntasik(-3);
            return null;
        }
    }
}
