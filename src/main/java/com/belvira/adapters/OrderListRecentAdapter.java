/*
 * Lists recent orders with customer name, date, amount, a running number and a status icon, and
 * supports sorting and a search by ID. Two lists are kept: originalData holds the last list passed
 * to setOrders and is what the filter searches, while orders is what the rows show and what
 * sorting rearranges. A filter run replaces orders with its matches, so a later sort applies only
 * to those matches. The next filter run rebuilds from originalData in its unsorted order. Any
 * direction from setSortOrder other than ASCENDING sorts descending.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyOrder;
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.db.DBManager;
import com.fontawesome.ToggleButtonAwesome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OrderListRecentAdapter extends MyAdapter {
	private LayoutInflater inflater;
	private List<MyOrder> orders;
	/**
	 * Holds the caller's list itself, not a copy, so later changes the caller makes to it reach
	 * the next filter run.
	 */
	private List<MyOrder> originalData = null;
	private SortOrder sortOrder;
	public OrderListRecentAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		orders = new ArrayList<MyOrder>();
		originalData = new ArrayList<MyOrder>();
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setOrders(List<MyOrder> newOrders) {
		// Refills the existing orders list rather than replacing it, so a list installed by an
		// earlier filter run is emptied and reused.
		orders.clear();
		orders.addAll(newOrders);
		originalData = newOrders;
		notifyDataSetChanged();
	}

	/**
	 * sort already notifies from its helper, so this overload notifies twice when a sort applies.
	 */
	public void setOrders(List<MyOrder> newOrders, Sort sortType) {
		orders.clear();
		orders.addAll(newOrders);
		originalData = newOrders;
		this.sort(sortType);
		notifyDataSetChanged();
	}

	public List<MyOrder> getOrders() {
		return orders;
	}
	
	/**
	 * Accepts DATE (or TIME, as the not-sent list names it), ALPHABET and AMOUNT; other values
	 * change nothing. Each sort method notifies on its own.
	 */
	public void sort(Sort sortType) {
		switch (sortType) {
		case TIME:
		case DATE:
			sortByTime();
			break;
		case ALPHABET:
			sortByName();
			break;
		case AMOUNT:
			sortByAmount();
			break;
		default:
			break;
		}
	}
	
	/**
	 * nameForSort never returns null, so compareTo gets two strings; if comparing still throws,
	 * the pair is logged and reported as -1.
	 */
	private void sortByName() {
		Collections.sort(orders, new Comparator<MyOrder>() {
			@Override
			public int compare(MyOrder lhs, MyOrder rhs) {
				int val = -1;
				try{
					String left = nameForSort(lhs);
					String right = nameForSort(rhs);
					if (sortOrder == SortOrder.ASCENDING)
						val= left.compareTo(right);
					else
						val= right.compareTo(left);
						
				}catch (Exception e) {
					
					DBManager
					.p("sortByNamesortByNamesortByName lhs = "+ lhs
							+ " rhs = "+ rhs);
				}
				return val;
			}
		});
		notifyDataSetChanged();
	}

	/** The customer name to sort by; a missing or unreadable name sorts as "". */
	private static String nameForSort(MyOrder order) {
		try {
			String name = order.getNameCustomerWithDeleted();
			return name != null ? name : "";
		} catch (Exception e) {
			DBManager.p("sortByName cannot read the customer name of order = " + order);
			return "";
		}
	}

	/**
	 * Puts the earliest creation date first only when sortOrder is ASCENDING; a null sortOrder
	 * sorts newest first.
	 */
	private void sortByTime() {
		Collections.sort(orders, new Comparator<MyOrder>() {
			@Override
			public int compare(MyOrder lhs, MyOrder rhs) {
				Date left = lhs.getCreatedAt();
				Date right = rhs.getCreatedAt();
				if (sortOrder == SortOrder.ASCENDING)
					return left.compareTo(right);
				return right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Ascending puts amounts 3.0, 5.0 and 12.5 in that order; any other direction reverses it.
	 */
	private void sortByAmount() {
		Collections.sort(orders, new Comparator<MyOrder>() {
			@Override
			public int compare(MyOrder lhs, MyOrder rhs) {
				Double left = lhs.getTotalAmount();
				Double right = rhs.getTotalAmount();
				if (sortOrder == SortOrder.ASCENDING)
					return left.compareTo(right);
				return right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public MyOrder getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_order_recent,
					parent, false);
			holder = new ViewHolder();

			holder.name_textView = (TextView) convertView
					.findViewById(R.id.name_textView);
			holder.date_textView = (TextView) convertView
					.findViewById(R.id.date_textView);
			holder.price_textView = (TextView) convertView
					.findViewById(R.id.price_textView);
			holder.text_index = (TextView) convertView
					.findViewById(R.id.text_index);
			
			holder.image_status = (ToggleButtonAwesome) convertView
					.findViewById(R.id.image_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyOrder order = getItem(position);
		
		// Type 3 hides the status icon. Other types show it, checked for status 0, with the return
		// background only for type 2.
		if (order.getType() == 3) {
			holder.image_status.setVisibility(View.GONE);
		} else {
			holder.image_status
					.setVisibility(View.VISIBLE);
			holder.image_status.setChecked(order.getStatus() == 0);
			int drawable = R.drawable.shape_oval_lock_default;
			if (order.getType() == 2) {
				drawable = R.drawable.shape_oval_lock_return;
			}
			holder.image_status.setBackgroundResource(drawable);
		}
		
			// If reading the customer name throws, the row shows a line of dashes and the order's
			// system ID is logged, so one bad order does not stop the list from drawing.
			try {
				holder.name_textView.setText(""
						+ order.getNameCustomerWithDeleted());
			} catch (Exception e) {
				e.printStackTrace();
				holder.name_textView.setText("------------------");
				DBManager
						.p("Error Customer On Order ID : " + order.getSystemID());
			}

		holder.date_textView.setText(FormatUtils.formatDateTime(order
				.getCreatedAt()));
		holder.price_textView.setText(FormatUtils.formatAmount(order
				.getTotalAmount().doubleValue()));

		// Numbering follows the current position, so after filtering or sorting the first shown
		// row still reads 1.
		holder.text_index.setText("" + (position + 1));

		return convertView;
	}

	private class ViewHolder {
		public TextView name_textView;
		public TextView date_textView;
		public TextView price_textView;
		public TextView text_index;
		public ToggleButtonAwesome image_status;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// performFiltering builds the result on a background thread and this method runs
				// on the UI thread. Assigning orders here is what makes the matches visible.
				orders = (ArrayList<MyOrder>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A match needs exact system ID equality, ignoring case, and an empty query keeps
				// every row. Lowercasing uses the default locale.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Searches originalData rather than orders, so each query starts from the full
				// list given to setOrders, and null entries are skipped. With IDs "AB12" and
				// "ab123", the query "Ab12" matches only "AB12".
				final List<MyOrder> list = originalData;

				int count = list.size();
				ArrayList<MyOrder> nlist = new ArrayList<MyOrder>(count);

				MyOrder order;
				for (int i = 0; i < count; i++) {
					order = list.get(i);
					if (order != null && (filterString.isEmpty() || order.getSystemID().toLowerCase().equals(filterString))) {
						nlist.add(order);
					}
				}

				results.values = nlist;
				results.count = nlist.size();

				return results;
			}
		};
	}

}
