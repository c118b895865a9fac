/*
 * Feeds a list view with products, one row each showing the name, the price and the available
 * quantity with its unit. The list passed to setProducts becomes both the displayed list and the
 * filter source, so sorting reorders that same list in place, and each sort notifies observers.
 * The filter always matches against that source and swaps in a new list of matches, which later
 * sorts reorder without touching the source. The sort direction comes from setSortOrder and is
 * read at compare time, so it must be set before sort is called.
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
import com.belvira.R;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.dao.Product;
import com.belvira.dao.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductListRecentAdapter extends MyAdapter {

	/**
	 * Unfiltered list that the filter searches; it is the same object as products until a filter
	 * result replaces products.
	 */
	private List<Product> originalData = null;
	private LayoutInflater inflater;
	private List<Product> products;
	private SortOrder sortOrder;

	public ProductListRecentAdapter(Activity activity) {

		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		products = new ArrayList<Product>();
	}

	public void setProducts(List<Product> products) {
		this.products = products;
		originalData = products;
		notifyDataSetChanged();
	}

	/**
	 * Sorts right away, using whatever sortOrder was set earlier.
	 */
	public void setProducts(List<Product> products, Sort sortType) {
		this.products = products;
		originalData = products;
		sort(sortType);
		notifyDataSetChanged();
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Sort values other than ALPHABET and AMOUNT leave the order unchanged but still notify
	 * observers.
	 */
	public void sort(Sort sortType) {
		switch (sortType) {
		case ALPHABET:
			sortByAlphabet();
			break;
		case AMOUNT:
			sortByAmount();
			break;

		}
		notifyDataSetChanged();
	}

	private void sortByAmount() {

		Collections.sort(products, new Comparator<Product>() {
			@Override
			public int compare(Product lhs, Product rhs) {
				Double left = lhs.getPrice();
				Double right = rhs.getPrice();

				// Any sortOrder other than ASCENDING, null included, gives descending order, so
				// prices 3.0, 1.5, 2.0 become 3.0, 2.0, 1.5.
				return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}

	private void sortByAlphabet() {
		Collections.sort(products, new Comparator<Product>() {
			@Override
			public int compare(Product lhs, Product rhs) {
				String left = lhs.getName();
				String right = rhs.getName();

				return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow the current sorted or filtered order
		// rather than the product.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated once and then reused, and the holder stored in the view's tag saves
		// repeated findViewById lookups.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_product_recent, parent, false);
			holder = new ViewHolder();
			holder.name_textView = (TextView) convertView.findViewById(R.id.name_textView);
			holder.totals_textView = (TextView) convertView.findViewById(R.id.textView_address);
			holder.textView_amount = (TextView) convertView.findViewById(R.id.textView_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Product product = products.get(position);

		holder.name_textView.setText(product.getName());
		// Without a unit, the quantity text ends with the bare separator space.
		String unitName = "";
		Unit unit = product.getUnit();
		if (unit != null) {
			unitName = unit.getNameByLanguage();
		}
		holder.textView_amount.setText(FormatUtils.formatAmount(product.getPrice()));
		holder.totals_textView.setText(FormatUtils.formatQuantity(product.getAvailableQuantity()) + " " + unitName);

		return convertView;
	}

	private class ViewHolder {
		public TextView name_textView;
		public TextView totals_textView;
		public TextView textView_amount;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				products = (ArrayList<Product>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Matching is a case-insensitive substring test, so "app" matches "Green Apple".
				constraint = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();

				// Reads the full source rather than the current products, so a narrower or wider
				// query never builds on earlier results; null entries are skipped.
				final List<Product> list = originalData;

				int count = list.size();
				final ArrayList<Product> nlist = new ArrayList<Product>(count);

				Product obj = null;
				for (int i = 0; i < count; i++) {
					obj = list.get(i);
					if (obj != null && obj.getName().toLowerCase().contains(constraint)) {
						nlist.add(obj);
					}
				}
				results.values = nlist;
				results.count = nlist.size();
				return results;
			}
		};
	}

}
