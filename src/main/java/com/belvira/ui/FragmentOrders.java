/*
 * Shows one customer's orders or payments in a list, switching between not-sent entries and the
 * sent history within a date range. onResume reads the customer and typeOrder from the arguments
 * through editCustomer, and checking either filter radio button runs one shared listener, which
 * stores the choice in shared preferences and starts fillListTask. That task reads the date range
 * from the date fields' tags, loads the matching list off the main thread, then hands it to the
 * adapter, applies the current sort and recomputes the total. typeOrder also picks the title, the
 * plus tool's label and which screen an item or the plus tool opens.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.Connectivity;
import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.Sort;
import com.belvira.SortOrderChanger;
import com.belvira.adapters.OrderListAdapter;
import com.belvira.dao.Customer;
import com.belvira.db.DBManager;
import com.fontawesome.ButtonAraqich;
import com.fontawesome.ButtonAwesome;
import com.fontawesome.RadioButtonAwesome;
import com.evrono.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FragmentOrders extends MyFragment {
    // Layout Plus
    private View layout_tool_plus;
    private TextView layout_tool_plus_label;
    // Layout Sort
    private View layout_tool_sort;
    /**
     * Holds the sort direction; its current string resource prefixes the checked menu item's title
     * and its order is passed to the adapter.
     */
    private SortOrderChanger sortChange;
    /**
     * Current sort key; starts as TIME in onCreateView and is reapplied after every list load.
     */
    private Sort sortType;
    // Layout Filter Sended
    private View layout_tools_filter_Sended;
    // Layout Filter not Sended
    private View layout_tools_filter_notSended;

    private RadioButtonAwesome filter_notSended;
    private RadioButtonAwesome filter_Sended;
    private View linear_layout_date;
    private EditText edittext_select_date_from;
    private EditText edittext_select_date_to;
    private ButtonAwesome button_select_date_from;
    private ButtonAwesome button_select_date_to;
    private TextView total_textView;
    private TextView button_new_payment_and_return;

    private ListView ordersList;
    private OrderListAdapter ordersAdapter;

    private Customer customer;
    /**
     * Screen mode: 3 shows payments, 1 hides the plus tool, other values are handled as orders;
     * stays 1 when the arguments have no "typeOrder".
     */
    private int typeOrder = 1;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.activity_orders, container, false);
        linear_layout_date = view.findViewById(R.id.linear_layout_date);
        edittext_select_date_from = ((EditText) view.findViewById(R.id.edittext_select_date_from));
        edittext_select_date_to = ((EditText) view.findViewById(R.id.edittext_select_date_to));
        button_select_date_from = ((ButtonAwesome) view.findViewById(R.id.button_select_date_from));
        button_select_date_to = ((ButtonAwesome) view.findViewById(R.id.button_select_date_to));
        total_textView = (TextView) view.findViewById(R.id.total_textView);
        layout_tool_plus_label = (TextView) view.findViewById(R.id.layout_tool_plus_label);
        button_new_payment_and_return = (ButtonAraqich) view.findViewById(R.id.button_new_payment_and_return);
        ordersList = (ListView) view.findViewById(R.id.list_orders);

        ordersAdapter = new OrderListAdapter(activity);
        ordersList.setAdapter(ordersAdapter);

        ordersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Payments (typeOrder 3) open in FragmentCustomerPayment and everything else in
                // FragmentNewOrderFinalStep; both get the tapped order under "Order_Object".
                if (typeOrder == 3) {
                    FragmentCustomerPayment fr = new FragmentCustomerPayment();
                    Bundle bu = new Bundle();
                    bu.putSerializable("Order_Object", ordersAdapter.getItem(position));
                    fr.setArguments(bu);
                    // Not-sent entries open with selectFragment, while history entries go through
                    // selectFragmentForResult with this fragment and request code 1.
                    if (filter_notSended.isChecked()) {
                        activity.selectFragment(fr);
                    } else {
                        activity.selectFragmentForResult(fr, FragmentOrders.this, 1);
                    }
                } else {
                    FragmentNewOrderFinalStep fr = new FragmentNewOrderFinalStep();
                    Bundle bu = new Bundle();
                    bu.putSerializable("Order_Object", ordersAdapter.getItem(position));
                    fr.setArguments(bu);
                    if (filter_notSended.isChecked()) {
                        activity.selectFragment(fr);
                    } else {
                        activity.selectFragmentForResult(fr, FragmentOrders.this, 1);
                    }
                }
            }
        });

        sortType = Sort.TIME;
        sortChange = new SortOrderChanger(R.string.sort_ascending, R.string.sort_descending, R.string.sort_a_d_default);
        layout_tools_filter_Sended = view.findViewById(R.id.layout_tools_filter_Sended);
        // Tapping the whole tool area checks the matching radio button, which runs the check
        // listener set up in setFilteringListeners.
        layout_tools_filter_Sended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_notSended.setChecked(false);
                filter_Sended.setChecked(true);
            }
        });

        layout_tools_filter_notSended = view.findViewById(R.id.layout_tools_filter_notSended);
        layout_tools_filter_notSended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_Sended.setChecked(false);
                filter_notSended.setChecked(true);
            }

        });
        layout_tool_sort = view.findViewById(R.id.layout_tool_sort);
        layout_tool_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), layout_tool_sort);
                popupMenu.inflate(R.menu.sort_orders_time_amount);

                // Only the item for the current sort is checked and retitled, as the direction
                // string, a space, then the sort label; the other item keeps its menu title.
                if (sortType != null) {
                    String sortDirection = getResources().getString(sortChange.getCurrentResId());
                    if (sortType.equals(Sort.AMOUNT)) {
                        MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_amount_ascending);
                        item.setChecked(true);
                        String sortName = getResources().getString(R.string.sort_order_amount);
                        item.setTitle(sortDirection + " " + sortName);
                    } else if (sortType.equals(Sort.TIME)) {
                        MenuItem item = popupMenu.getMenu().findItem(R.id.sort_order_time_ascending);
                        item.setChecked(true);
                        String sortName = getResources().getString(R.string.sort_order_time);
                        item.setTitle(sortDirection + " " + sortName);
                    }
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // direction flips only when the already selected sort is picked again
                        if (!menuItem.isChecked()) {
                            sortChange.changeOrder();
                        }
                        switch (menuItem.getItemId()) {
                            case R.id.sort_order_time_ascending:
                                sortType = Sort.TIME;
                                break;
                            case R.id.sort_order_amount_ascending:
                                sortType = Sort.AMOUNT;
                                break;
                            default:
                                break;
                        }
                        // Unconditional flip that pairs with the one above: choosing the other
                        // sort flips twice so the direction stays, while picking the checked sort
                        // again flips once. The adapter gets the resulting direction before it
                        // sorts.
                        sortChange.changeOrder();
                        ordersAdapter.setSortOrder(sortChange.getSortOrder());
                        ordersAdapter.sort(sortType);
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        layout_tool_plus = view.findViewById(R.id.layout_tool_plus);
        layout_tool_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus tool is visible only when typeOrder is not 1 (see onResume), so the
                // else branch starts a new order with typeOrder 2 for the same customer.
                if (typeOrder == 3) { // Add
                    // New
                    // Payment
                    FragmentCustomerPayment fr = new FragmentCustomerPayment();
                    Bundle bb = new Bundle();
                    bb.putSerializable("Customer_Object", customer);
                    bb.putInt("typeOrder", 3);
                    fr.setArguments(bb);
                    activity.selectFragment(fr);
                } else {
                    FragmentNewOrder fr = new FragmentNewOrder();
                    Bundle bb = new Bundle();
                    bb.putSerializable("Customer_Object", customer);
                    bb.putInt("typeOrder", 2);
                    fr.setArguments(bb);
                    activity.selectFragment(fr);
                }
            }
        });

        // Assigns filter_notSended and filter_Sended, which the tool listeners above and
        // editCustomer in onResume use.
        setFilteringListeners();

        p("sortType = " + sortType);

        TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
        ordersList.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        // Runs first so the typeOrder from the arguments decides the plus tool and the title
        // below.
        editCustomer();
        if (typeOrder == 1) {
            layout_tool_plus.setVisibility(View.GONE);
        } else if (typeOrder == 3) {
            layout_tool_plus.setVisibility(View.VISIBLE);
            layout_tool_plus_label.setText(R.string.Payment);
            button_new_payment_and_return.setText(R.string.new_Payment);
        } else {
            layout_tool_plus.setVisibility(View.VISIBLE);
            layout_tool_plus_label.setText(R.string.order_veratarsnel);
            button_new_payment_and_return.setText(R.string.ar_plus);
        }
        setTitle();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Clears the stored history choice, so the next editCustomer call falls back to the
        // not-sent filter unless the history filter is checked in between.
        SharedPreferencesHelper.putBooleanData(SPKEYS.ORDER_toggle_select_sended, false);
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Arguments replace customer and typeOrder only when present, so values from an earlier call
     * stay otherwise. Without a customer no filter is checked here and the list is not loaded.
     * Payments always start on the not-sent filter; orders restore the filter stored under
     * ORDER_toggle_select_sended, not-sent by default.
     */
    public void editCustomer() {
        p("filter_notSended editCustomer");
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable customerObject = bundle.getSerializable("Customer_Object");
            if (customerObject != null) {
                customer = (Customer) customerObject;
            }
            if (bundle.containsKey("typeOrder")) {
                typeOrder = bundle.getInt("typeOrder");
            }
        }

        if (customer != null) {
            customer.refresh();
            if (typeOrder == 3) {
                filter_notSended.setChecked(true);
            } else {
                boolean toggle_select_sended = SharedPreferencesHelper.getBooleanData(SPKEYS.ORDER_toggle_select_sended,false);
                if (toggle_select_sended) {
                    filter_Sended.setChecked(true);
                } else {
                    filter_notSended.setChecked(true);
                }
            }
        }
    }

    private void setFilteringListeners() {
        // Shared by both radio buttons: it clears both and rechecks only the one that was turned
        // on, so at most one filter stays selected. Only an event with isChecked true stores the
        // choice and loads the list.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_notSended.setChecked(false);
                filter_Sended.setChecked(false);
                switch (buttonView.getId()) {
                    case R.id.filter_notSended: // not sended orders
                        if (isChecked) {
                            SharedPreferencesHelper.putBooleanData(SPKEYS.ORDER_toggle_select_sended, false);
                            filter_notSended.setChecked(true);
                            // The date range is hidden because the not-sent query in fillListTask
                            // uses no dates.
                            linear_layout_date.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.filter_Sended: // History
                        if (isChecked) {
                            SharedPreferencesHelper.putBooleanData(SPKEYS.ORDER_toggle_select_sended, true);

                            filter_Sended.setChecked(true);
                            // History starts with the two dates from getDateStartMonthAndTomorow;
                            // the Date objects go into the fields' tags, which fillListTask reads,
                            // while the text only displays them.
                            Date dates[] = getDateStartMonthAndTomorow();
                            edittext_select_date_from.setTag(dates[0]);
                            edittext_select_date_from.setText(FormatUtils.formatDate(dates[0]));
                            edittext_select_date_to.setTag(dates[1]);
                            edittext_select_date_to.setText(FormatUtils.formatDate(dates[1]));
                            linear_layout_date.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                if (isChecked) {
                    fillList();
                }
            }
        };
        filter_notSended = (RadioButtonAwesome) view.findViewById(R.id.filter_notSended);
        filter_notSended.setOnCheckedChangeListener(checkListener);
        filter_notSended.setLabelView(view.findViewById(R.id.filter_notSended_label));

        filter_Sended = (RadioButtonAwesome) view.findViewById(R.id.filter_Sended);
        filter_Sended.setOnCheckedChangeListener(checkListener);
        filter_Sended.setLabelView(view.findViewById(R.id.filter_Sended_label));

        View.OnClickListener clickFrom = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the text field share this listener, so both open a picker bound
                // to the "from" field.
                MyFragment.DateDialogFragment datepicker = new MyFragment.DateDialogFragment(edittext_select_date_from);
                datepicker.show();
            }
        };
        button_select_date_from.setOnClickListener(clickFrom);
        edittext_select_date_from.setOnClickListener(clickFrom);

        View.OnClickListener clickTo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the "to" field.
                MyFragment.DateDialogFragment datepicker = new MyFragment.DateDialogFragment(edittext_select_date_to);
                datepicker.show();
            }
        };
        button_select_date_to.setOnClickListener(clickTo);
        edittext_select_date_to.setOnClickListener(clickTo);
    }

    private void fillList() {
        new fillListTask().execute();
    }

    /**
     * li stays null when there is no customer or neither filter is checked; dd0 and dd1 are
     * captured in onPreExecute before the background query runs.
     */
    private class fillListTask extends AsyncTask<String, Void, Void> {
        private List<MyOrder> li;
        Date dd0 = null;
        Date dd1 = null;

        @Override
        protected void onPreExecute() {
            waitDialogShow();
            dd0 = ((Date) edittext_select_date_from.getTag());
            dd1 = ((Date) edittext_select_date_to.getTag());
            // The archive check and the earliest archived date are both taken from the start date
            // read above, before the offline test below.
            boolean hasArchiveRequest = DBManager.getInstance().checkToRequestToServerOrderHist(dd0);
            Date firstDate = DBManager.getInstance().getOrderArchiveMinDate();
            // When the history filter's start date needs server archive data and there is no
            // connection, the start date is clamped to the earliest archived date and the load is
            // cancelled. A cancelled AsyncTask skips onPostExecute, so the current list stays and the
            // wait dialog must be closed here. The not-sent filter reads no dates.
            if (filter_Sended.isChecked() && hasArchiveRequest && (!Connectivity.isConnected())) {
                activity.showErrorDialog(getResources().getString(R.string.Available_data_is_till) + " \n " + FormatUtils.formatDate(firstDate)
                        + getResources().getString(R.string.Go_online_to_get_more_result));
                dd0 = DBManager.getInstance().getOrderArchiveMinDate();
                edittext_select_date_from.setTag(dd0);
                edittext_select_date_from.setText(FormatUtils.formatDate(dd0));
                waitDialogClose();
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The screen may have been left while loading; it then has no activity to show the list.
            if (getActivity() == null) {
                waitDialogClose();
                return;
            }
            // Order matters: the list is set, sorted with the current sortType and redrawn before
            // calcTotal sums the adapter's rows.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    setTitle();
                    ordersAdapter.setOrders(li);
                    ordersAdapter.sort(sortType);
                    ordersAdapter.notifyDataSetChanged();
                    calcTotal();
                }
            });
            waitDialogClose();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The not-sent query takes only typeOrder; the history query also uses the range
            // captured in onPreExecute.
            if (customer != null) {
                if (filter_notSended.isChecked()) {
                    li = customer.getOrderListNotSended(typeOrder);
                    activity.makeLog("Show Customer Orders : " + customer.getName() + " - Not Sended Orders List Count " + li.size());
                } else if (filter_Sended.isChecked()) {
                    li = customer.getOrderListSended(dd0, dd1, typeOrder);
                    activity.makeLog("Show Customer Orders : " + customer.getName() + " - Sended Orders (History) From : " + FormatUtils.formatDate(dd0) + " To :"
                            + FormatUtils.formatDate(dd1) + " List Size " + li.size());
                }
            }
            return null;
        }
    }

    @Override
    public void onDateValueChanged(Date dd) {
        // Date changes affect only the history list, so the not-sent list is not reloaded.
        if (filter_Sended.isChecked()) {
            fillList();
        }
    }

    @Override
    public void repaint() {
        p("Repaint filter_notSended");
        // Reloads with whichever filter is currently checked.
        fillList();
    }

    @Override
    public void action_save() {

    }

    @Override
    public void action_delete() {

    }

    /**
     * Sums getTotalAmount over the adapter's current rows, e.g. two orders of 10.5 and 4.5 give
     * 15.0, shown through FormatUtils.formatAmount; an empty list shows the formatted 0.
     */
    public void calcTotal() {
        double total = 0;
        List<MyOrder> list = ordersAdapter.getListDate();
        for (MyOrder obj : list) {
            total += obj.getTotalAmount();
            p("getTotalAmount = " + obj.getTotalAmount());
        }
        p("getTotalAmount total = " + total);
        total_textView.setText(FormatUtils.formatAmount(total));
    }

    @Override
    public void setTitle() {
        // typeOrder 1 and any value other than 2 or 3 fall to the generic orders title.
        if (typeOrder == 2) {
            activity.setTitle(getActivity().getResources().getString(R.string.order_veratarsnel));
        } else if (typeOrder == 3) {
            activity.setTitle(getActivity().getResources().getString(R.string.Payments));
        } else {
            activity.setTitle(getActivity().getResources().getString(R.string.title_orders));
        }
    }

}
