/*
 * Backs the recent-customers list. Each row shows the name, last order amount with the app
 * currency and first address, while the date field is hidden. setCustomers puts one list in both
 * customers (shown rows) and originalData (filter source). Sorting by name or last order amount
 * reorders that list in place, and a filter result replaces customers with a new list. Direction
 * is descending unless sortOrder is ASCENDING.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.dao.Address;
import com.belvira.dao.Customer;
import com.belvira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerListRecentAdapter extends MyAdapter
{
    private class ViewHolder
    {
        public TextView nameTextView;
        public TextView addressTextView;
        public TextView textView_total;
        public TextView dateTextView;
    }

    private LayoutInflater inflater;
    private List<Customer> customers;
    private List<Customer> originalData = null;
    protected Context activity = null;

    private SortOrder sortOrder;
    public CustomerListRecentAdapter(Context activity)
    {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customers = new ArrayList<Customer>();
        originalData = new ArrayList<Customer>();
        this.activity = activity;
    }

    public void setCustomers(List<Customer> customers)
    {
        this.customers = customers;
        originalData = customers;
        notifyDataSetChanged();
    }

    /**
     * sort and its helpers already notify, so this call raises several notifications for one
     * update.
     */
    public void setCustomers(List<Customer> customers, Sort sortType)
    {
        this.customers = customers;
        originalData = customers;
        sort(sortType);
        notifyDataSetChanged();
    }

    public List<Customer> getCustomers()
    {
        return customers;
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /**
     * When customers is still the list given to setCustomers, clearing it also empties
     * originalData and the caller's list, so later filtering finds nothing.
     */
    public void deleteAllCustomers()
    {
        customers.clear();
        notifyDataSetChanged();
    }

    /**
     * Only ALPHABET and AMOUNT reorder; any other value just notifies.
     */
    public void sort(Sort sortType)
    {

        switch (sortType)
        {

            case ALPHABET:
                sortByAlphabet();
                break;
            case AMOUNT:
                sortByAmount();
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Compares boxed last order amounts, so in ascending order 20.0 comes before 150.0.
     */
    private void sortByAmount()
    {
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs)
            {
                Double left = lhs.getLastOrderAmount();
                Double right = rhs.getLastOrderAmount();
                return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
            }
        });
        notifyDataSetChanged();
    }

    private void sortByAlphabet()
    {
        // The comparison is case-sensitive, so in ascending order uppercase initials sort before
        // lowercase ones.
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs)
            {
                String left = lhs.getName();
                String right = rhs.getName();

                return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return customers.size();
    }

    @Override
    public Customer getItem(int position)
    {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // IDs are positions, so they shift after any sort or filter.
        return position;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        Customer customer = customers.get(position);
        // A fresh row is inflated on every call and convertView is ignored, so the holder lives
        // only for this call.
        View currentView = inflater.inflate(R.layout.list_row_customer_recent, parent, false);
        holder = new ViewHolder();
        holder.addressTextView = (TextView) currentView.findViewById(R.id.textView_address);
        holder.dateTextView = (TextView) currentView.findViewById(R.id.date_order_textView);
        holder.nameTextView = (TextView) currentView.findViewById(R.id.name_textView);
        holder.textView_total = (TextView) currentView.findViewById(R.id.textView_total);
        // Shows the formatted amount followed by the currency from MainActivity, which must exist
        // while rows are drawn.
        holder.textView_total.setText(FormatUtils.formatAmount(customer.getLastOrderAmount().doubleValue()) + " "
                + MainActivity.getInstance().getCurrency());
        holder.nameTextView.setText(customer.getName());
        List<Address> customerAddresses = customer.getAddressList();
        String s;
        // Only the first stored address is shown; an empty list shows the fixed text instead.
        if (customerAddresses.size() == 0)
            s = "No address";
        else
            s = customerAddresses.get(0).getAddress();

        String label_address = activity.getString(R.string.label_address);
        holder.addressTextView.setText(label_address + ": " + s);
        // The shared row layout has a date field that this list keeps hidden.
        holder.dateTextView.setVisibility(View.GONE);

        return currentView;

    }

    @Override
    @SuppressLint("DefaultLocale")
    public Filter getFilter()
    {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                customers = (ArrayList<Customer>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<Customer> list = originalData;

                int count = list.size();
                final ArrayList<Customer> nlist = new ArrayList<Customer>(count);

                for (int i = 0; i < count; i++)
                {
                    Customer cust = list.get(i);
                    if (cust != null)
                    {
                        // The tax payer ID is matched ignoring case but untrimmed, and a null ID
                        // just fails the test. The name test is not trimmed either.
                        if (filterString.equalsIgnoreCase(cust.getTaxPayerID()))
                        {
                            nlist.add(cust);
                        }
                        else if (cust.getName().toLowerCase().contains(filterString))
                        {
                            nlist.add(cust);
                        }
                    }

                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }
        };
    }
}
