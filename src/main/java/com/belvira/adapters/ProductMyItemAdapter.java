/*
 * Feeds a list or grid view with a mix of folders and products, marking those present in the
 * current order. Each row looks up its item's system id in the shared orderItems map. A hit shows
 * the ordered quantity, price and line total, and a miss shows the catalogue price and stock.
 * Folders get a basket mark when the folder map holds their id. The list given to setProducts is
 * both the displayed list and the filter source; it is sorted in place, and a filter swaps in a
 * separate list of matches. mcanChange gates every basket mark, and sortOrder is read at compare
 * time, so it must be set before sorting.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.MyProduct;
import com.belvira.R;
import com.belvira.RoundedImageView;
import com.belvira.Sort;
import com.belvira.SortOrder;
import com.belvira.dao.Folder;
import com.belvira.dao.OrderItem;
import com.belvira.dao.Product;
import com.belvira.db.DBManager;
import com.belvira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ProductMyItemAdapter extends MyAdapter {

	/**
	 * These fields are static, so each new adapter overwrites the round icons for all instances;
	 * decoding them calls getResources on MainActivity.getInstance().
	 */
	public static Bitmap fileiconNoImage = null;
	public static Bitmap fileiconFolder = null;
	public List<MyProduct> originalData = null;
	/**
	 * When false, no basket mark is drawn for folders or for ordered products.
	 */
	public boolean mcanChange = true;
	public LayoutInflater inflater;
	public List<MyProduct> products;
	/**
	 * Keyed by item system id and read on every bind, so changes show only after the next
	 * notifyDataSetChanged.
	 */
	public HashMap<String, OrderItem> orderItems;
	public SortOrder sortOrder;
	private boolean isGrid = false;
	/**
	 * Only key presence matters: a folder whose system id is a key gets the basket mark.
	 */
	private HashMap<String, Folder> map_tmp_folders;

	public ProductMyItemAdapter(Activity activity, HashMap<String, OrderItem> orderItems, HashMap<String, Folder> map_tmp_fol, boolean isGrid) {
		fileiconNoImage = RoundedImageView.createRoundImage(BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.ic_no_image));
		fileiconFolder = RoundedImageView.createRoundImage(BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.ic_folder));
		map_tmp_folders = map_tmp_fol;
		this.isGrid = isGrid;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		products = new ArrayList<MyProduct>();
		// Empty lists keep getCount and the filter working before setProducts is called.
		originalData = new ArrayList<MyProduct>();
		this.orderItems = orderItems;

	}

	public void setCanChange(boolean canChange) {
		mcanChange = canChange;
	}

	/**
	 * Rows that were already inflated keep their old layout, because getView picks the grid or
	 * list layout only when it inflates a new row.
	 */
	public void setisGridView(boolean isGrid) {
		this.isGrid = isGrid;
		notifyDataSetChanged();
	}

	public void setProducts(List<MyProduct> products, Sort sortType) {
		this.products = products;
		originalData = products;
		sort(sortType);
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Sort values other than ALPHABET and TYPE leave the order unchanged but still notify
	 * observers.
	 */
	public void sort(Sort sortType) {
		switch (sortType) {
		case ALPHABET:
			sortByAlphabet();
			break;
		case TYPE:
			sortByType();
			break;

		}
		notifyDataSetChanged();
	}

	private void sortByType() {

		Collections.sort(products, new Comparator<MyProduct>() {
			@Override
			public int compare(MyProduct lhs, MyProduct rhs) {
				Boolean left = lhs.isFolder();
				Boolean right = rhs.isFolder();

				// Boolean ordering puts false before true, so ascending lists products before
				// folders, while any other sortOrder, null included, lists folders first.
				return sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
			}
		});
		notifyDataSetChanged();
	}

	private void sortByAlphabet() {
		Collections.sort(products, new Comparator<MyProduct>() {
			@Override
			public int compare(MyProduct lhs, MyProduct rhs) {
				int res;
				try {
					// Null items and null names compare as empty strings, so in ascending order
					// they come first.
					String left = lhs != null && lhs.getName() != null ? lhs.getName() : "";
					String right = rhs != null && rhs.getName() != null ? rhs.getName() : "";
					res = sortOrder == SortOrder.ASCENDING ? left.compareTo(right) : right.compareTo(left);
				} catch (Exception e) {
					// On any failure the pair is logged and ranked as -1.
					DBManager.p("lhs = " + lhs + " rhs = " + rhs);
					res = -1;
				}
				return res;
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public MyProduct getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			int resid = isGrid ? R.layout.list_row_product_grid : R.layout.list_row_product;
			convertView = inflater.inflate(resid, parent, false);
			holder = new ViewHolder();
			holder.textView_product_name = (TextView) convertView.findViewById(R.id.textView_product_name);
			holder.textView_item_price = (TextView) convertView.findViewById(R.id.textView_item_price);
			holder.textView_item_avelable = (TextView) convertView.findViewById(R.id.textView_item_avelable);
			holder.label_unit = (TextView) convertView.findViewById(R.id.label_unit);
			holder.imageView_Logo = (ImageView) convertView.findViewById(R.id.imageView_Logo);
			holder.view_basket = convertView.findViewById(R.id.view_basket);

			holder.layout_price_quantity_store = convertView.findViewById(R.id.layout_price_quantity_store);
			holder.quantity_textView = (TextView) convertView.findViewById(R.id.quantity_textView);
			holder.price_editText = (TextView) convertView.findViewById(R.id.price_editText);
			holder.total_textView = (TextView) convertView.findViewById(R.id.total_textView);
			holder.layout_order_pricing = convertView.findViewById(R.id.layout_order_pricing);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row keeps the state of its last item, so every conditional view is hidden
		// first and shown again only by the branch that needs it.
		holder.textView_item_price.setVisibility(View.INVISIBLE);
		holder.view_basket.setVisibility(View.GONE);
		holder.layout_price_quantity_store.setVisibility(View.GONE);// price

		// The stock text view may be absent from the inflated layout, so it is null-checked here
		// and below.
		if (holder.textView_item_avelable != null) {
			holder.textView_item_avelable.setVisibility(View.INVISIBLE);
		}

		final MyProduct product = products.get(position);

		if (product == null) {

			// A null slot only gets this text; the logo and other fields keep whatever the reused
			// row last showed.
			holder.textView_product_name.setText("Item Not Found");
		} else {
			final String name = product.getName();
			final Bitmap logoImage = product.getLogoImage();

			if (isGrid) {
				// INVISIBLE keeps the pricing block's space in grid cells, while GONE removes it
				// from list rows.
				holder.layout_order_pricing.setVisibility(View.INVISIBLE);
			} else {
				holder.layout_order_pricing.setVisibility(View.GONE);
			}

			holder.textView_product_name.setText(name);
			holder.imageView_Logo.setImageBitmap(logoImage);

			if (product.isFolder()) {
				boolean hasOrderedProducts = false;
				if (mcanChange) {
					hasOrderedProducts = map_tmp_folders.containsKey(product.getSystemID());
					if (hasOrderedProducts) {
						holder.view_basket.setVisibility(View.VISIBLE);
					}
				}

			} else {
				holder.textView_item_price.setVisibility(View.VISIBLE);

				// An order item found by system id takes precedence over the catalogue price.
				OrderItem orderItem = orderItems.get(product.getSystemID());
				double quantity = 0;
				double total, price;
				if (orderItem != null) {
					Product pp = orderItem.getProduct();
					String n = pp != null ? pp.getName() : "null";

					if (mcanChange) {
						holder.view_basket.setVisibility(View.VISIBLE); // basket
					}
					holder.layout_order_pricing.setVisibility(View.VISIBLE);
					quantity = orderItem.getQuantity();
					price = orderItem.getPrice();
					// The line total is the order price times the quantity, so a price of 2.5 at
					// quantity 4 gives 10.
					total = price * quantity;
					holder.quantity_textView.setText(FormatUtils.formatQuantity(quantity));
					holder.price_editText.setText(FormatUtils.formatAmount(price));
					holder.total_textView.setText(FormatUtils.formatAmount(total));

				} else {
					// A non-folder item without an order item must be a Product instance, or this
					// cast fails.
					Product pp = (Product) product;
					double pprice = pp.getPrice();

					holder.layout_price_quantity_store.setVisibility(View.VISIBLE);
					holder.textView_item_price.setText(FormatUtils.formatAmount(pprice));
					// Stock and unit are filled in only when the layout has the stock text view.
					if (holder.textView_item_avelable != null) {
						holder.textView_item_avelable.setVisibility(View.VISIBLE);
						holder.textView_item_avelable.setText(FormatUtils.formatQuantity(pp.getAvailableQuantity()));

						if (pp != null && pp.getUnit() != null) {
							final String label = pp.getUnit().getNameByLanguage();
							holder.label_unit.setText(label);
						} else {
							holder.label_unit.setText("");
						}
					}
				}
			}
		}

		return convertView;
	}

	private class ViewHolder {

		public TextView textView_product_name;
		public TextView textView_item_price;
		public TextView textView_item_avelable;
		public TextView label_unit;
		public ImageView imageView_Logo;
		public View view_basket;

		public TextView quantity_textView;
		public TextView price_editText;
		public TextView total_textView;
		public View layout_price_quantity_store;
		public View layout_order_pricing;

	}

	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Replaces the displayed list with the new list of matches; originalData stays as
				// setProducts set it.
				products = (ArrayList<MyProduct>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// Matching is a case-insensitive substring test, so "fol" matches "Folder A".
				constraint = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();

				// Searches the full source each time and skips null entries, so results never
				// build on earlier queries.
				final List<MyProduct> list = originalData;

				int count = list.size();
				final ArrayList<MyProduct> nlist = new ArrayList<MyProduct>(count);

				MyProduct obj = null;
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
