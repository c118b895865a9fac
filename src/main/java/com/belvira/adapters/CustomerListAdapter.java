/*
 * Backs a customer list view. It holds the rows to show, sorts them in place by last order date,
 * name or discount, and narrows them with a text filter. Each row shows the name, a coloured
 * discount badge, a basket icon for unsent orders and the last order date. setCustomers stores one
 * list in both customers (shown rows) and originalData (filter source), so sorting reorders both
 * until a filter result gives customers a new list. Sort direction is descending unless
 * setSortOrder was given ASCENDING.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.dao.Customer;
import com.belvira.db.DBManager;
import com.belvira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CustomerListAdapter extends MyAdapter
{
    /**
     * Caches a row's child views and badge drawable in the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder
    {
        public Drawable mDrawable;
        public View view_basket;
        public TextView discount;
        public TextView nameTextView;
        public TextView dateTextView;

        public ViewHolder()
        {
            // This starts as the adapter's shared drawable; getView replaces it with one loaded
            // for each newly inflated row.
            mDrawable = draw_discount;
        }

    }

    private LayoutInflater inflater;
    private List<Customer> customers;
    private List<Customer> originalData = null;
    private Context activity = null;
    /**
     * This is loaded when the adapter is built, so MainActivity.getInstance() must be non-null at
     * that point.
     */
    Drawable draw_discount = MainActivity.getInstance().getResources()
            .getDrawable(R.drawable.shape_discount);

    private SortOrder sortOrder;

    public CustomerListAdapter(Context activity)
    {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customers = new ArrayList<Customer>();
        originalData = new ArrayList<Customer>();
        this.activity = activity;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise both fields hold the given list
     * itself, so later sorts reorder the caller's list.
     */
    public void setCustomers(List<Customer> customers)
    {
        if (customers != null)
        {
            this.customers = customers;
            originalData = customers;
            notifyDataSetChanged();
        }
    }

    public void setSortOrder(SortOrder sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    /**
     * Dispatches to one in-place sort, and each sort notifies the view itself; any other Sort
     * value leaves the order alone and does not notify.
     */
    public void sort(Sort sortType)
    {

        switch (sortType)
        {
            case DATE:
                sortByDate();
                break;
            case ALPHABET:
                sortByAlphabet();
                break;
            case DISCOUNT:
                sortByDiscount();
                break;
            default:
                break;
        }

    }

    /**
     * Compares boxed discount percentages. With ASCENDING, 5.0 comes before 12.5; with any other
     * order, including a null sortOrder, 12.5 comes first.
     */
    private void sortByDiscount()
    {
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs)
            {
                Double left = lhs.getDiscountPer();
                Double right = rhs.getDiscountPer();
                return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right
                        .compareTo(left);
            }
        });

        notifyDataSetChanged();
    }

    /**
     * Date.compareTo orders by millisecond time; the direction follows sortOrder as in the other
     * sorts.
     */
    private void sortByDate()
    {
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs)
            {
                Date left = lhs.getLastOrderDate();
                Date right = rhs.getLastOrderDate();
                return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right
                        .compareTo(left);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * String.compareTo is case-sensitive, so in ascending order "Zeta" sorts before "alpha"
     * because uppercase letters have lower char codes.
     */
    private void sortByAlphabet()
    {
        Collections.sort(customers, new Comparator<Customer>() {

            @Override
            public int compare(Customer lhs, Customer rhs)
            {
                String left = lhs.getName();
                String right = rhs.getName();

                return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right
                        .compareTo(left);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return customers.size();
    }

    /**
     * Returns the full list, not the possibly filtered one that getCount and getItem read.
     */
    public List<Customer> getListValue()
    {
        return originalData;
    }

    @Override
    public Customer getItem(int position)
    {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // IDs are positions, so they change whenever the list is sorted or filtered.
        return position;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder = null;

        // Only new rows are inflated and looked up; recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_row_customer, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date_order_textView);
            holder.discount = (TextView) convertView.findViewById(R.id.per_label_textView);
            holder.view_basket = convertView.findViewById(R.id.view_basket);
            holder.mDrawable = MainActivity.getInstance().getResources()
                    .getDrawable(R.drawable.shape_discount);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        boolean hasOrders;
        Customer customer = getItem(position);

        DBManager.p("customer = " + customer + " position = " + position);
        // INVISIBLE rather than GONE keeps the icon's space, so row layout is the same with or
        // without unsent orders.
        hasOrders = customer.getOrderListNotSendedCount() > 0;

        if (hasOrders)
            holder.view_basket.setVisibility(View.VISIBLE);
        else
            holder.view_basket.setVisibility(View.INVISIBLE);

        String per = convertView.getResources().getString(R.string.persentage);
        // The discount is shown with a minus sign in front and the localized percentage label
        // after it.
        holder.discount.setText("-" + FormatUtils.formatQuantity(customer.getDiscountPer().doubleValue()) + " " + per);

        // Tints this row's badge with the colour getDiscountColor picks for the same discount.
        holder.mDrawable.setColorFilter(new PorterDuffColorFilter(
                getDiscountColor(customer.getDiscountPer().doubleValue()),
                PorterDuff.Mode.SRC));
        holder.discount.setBackgroundDrawable(holder.mDrawable);

        holder.nameTextView.setText(customer.getName());
        String to_visit_date = activity.getString(R.string.to_visit_date);
        // The check compares formatted text, so any date that formats the same as new Date(0) also
        // shows ---.
        String str_date = FormatUtils.formatDate(customer.getLastOrderDate());
        // the epoch date means the customer has no order yet
        if (str_date.equalsIgnoreCase(FormatUtils.formatDate(new Date(0))))
        {
            holder.dateTextView.setText(to_visit_date + "  ---");
        }
        else
        {
            holder.dateTextView.setText(to_visit_date + "  " + str_date);
        }
        return convertView;
    }

    /**
     * Maps the absolute discount into ten bands of width 10, each including its upper bound. For
     * example, -15 becomes 15 and gets the (10, 20] colour, while exactly 10 stays in the first
     * band. Zero, values above 100 and NaN keep the default colour, since every comparison fails
     * for them.
     */
    public int getDiscountColor(double d)
    {
        d = Math.abs(d);
        int color = Color.parseColor("#e7e7e1");
        if (d > 0 && d <= 10)
            color = Color.parseColor("#f3be2e");
        else if (d > 10 && d <= 20)
            color = Color.parseColor("#df6e1a");
        else if (d > 20 && d <= 30)
            color = Color.parseColor("#8bb518");
        else if (d > 30 && d <= 40)
            color = Color.parseColor("#15b437");
        else if (d > 40 && d <= 50)
            color = Color.parseColor("#0da265");
        else if (d > 50 && d <= 60)
            color = Color.parseColor("#0da29d");
        else if (d > 60 && d <= 70)
            color = Color.parseColor("#1082a7");
        else if (d > 70 && d <= 80)
            color = Color.parseColor("#15509f");
        else if (d > 80 && d <= 90)
            color = Color.parseColor("#1d056d");
        else if (d > 90 && d <= 100)
            color = Color.parseColor("#5d056d");

        return color;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Filter getFilter()
    {
        // A new Filter is built on each call. performFiltering runs off the UI thread, and
        // publishResults applies its result on the UI thread.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results)
            {

                // Swaps in the filtered list while originalData keeps the full list, so each later
                // filter searches every customer again.
                customers = (ArrayList<Customer>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // A customer matches when its trimmed, lowercased tax payer ID equals the
                // constraint exactly, or its trimmed, lowercased name contains it. For example,
                // "ab" matches "Abbey", but "ab " does not, since the constraint is not trimmed.
                // An empty constraint matches every name.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<Customer> list = originalData;

                int count = list.size();
                final ArrayList<Customer> nlist = new ArrayList<Customer>(count);

                for (int i = 0; i < count; i++)
                {
                    Customer cust = list.get(i);
                    // Null entries in the source list are skipped, never added to the result.
                    if (cust != null)
                    {
                        if (cust.getTaxPayerID().trim().toLowerCase().equals(filterString))
                        {
                            nlist.add(cust);
                        }

                        else if (cust.getName().trim().toLowerCase().contains(filterString))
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
