/*
 * Shows the side menu as rows of a label and an icon glyph, where the glyph is chosen by row
 * position rather than by the label text. Either setListValues overload replaces the labels and
 * asks the list to redraw. getView then inflates or recycles a row, caches its three child views
 * in a holder tag, and sets the label and the glyph. Icon strings are read through
 * MainActivity.getInstance(), so that instance must exist whenever rows are drawn.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvira.R;
import com.belvira.ui.MainActivity;
import com.fontawesome.TextAraqich;
import com.fontawesome.TextAwesome;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list_values;

	public MenuListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		list_values = new ArrayList<String>();
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up at the next redraw; the array
	 * overload below copies into a new list instead.
	 */
	public void setListValues(List<String> val) {
		list_values = val;
		notifyDataSetChanged();
	}

	public void setListValues(String[] val) {
		list_values = new ArrayList<String>();
		for (String item : val) {
			list_values.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_values.size();
	}

	@Override
	public String getItem(int position) {
		return list_values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and stored in the tag; a recycled row
		// hands back its holder, so every field is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_menu, parent,
					false);
			holder = new ViewHolder();

			holder.txt_label = (TextView) convertView
					.findViewById(R.id.list_item_label);
			
			holder.imageView_menu_fontview = (TextAwesome) convertView
					.findViewById(R.id.imageView_menu_fontview);
			
			holder.imageView_menu_fontview_araqich = (TextAraqich) convertView
					.findViewById(R.id.imageView_menu_fontview_araqich);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String label = getItem(position);
		holder.txt_label.setText(label);
		
		String ic_str = null;
		boolean toShowAraqichComponent = false;
		// Positions 0 to 5 each map to one icon string, and any later position keeps ic_str null.
		// Only position 2 uses the second glyph view.
		switch (position) {
		case 0:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.fa_users);
			break;
		case 1:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.fa_tag);
			break;
		case 2:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.basket_text_icon);
			toShowAraqichComponent = true; 
			break;
		case 3:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.fa_info_circle);
			break;
		case 4:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.fa_refresh);
			break;
		case 5:
			ic_str = MainActivity.getInstance().getResources().getString(R.string.fa_sign_out);
			break;
		default:
			break;
		}
		
		// Both glyph views are set on every bind because a recycled row may last have shown the
		// other one; INVISIBLE hides the unused view but keeps its space in the layout.
		if(toShowAraqichComponent){
			holder.imageView_menu_fontview_araqich.setText(ic_str);
			holder.imageView_menu_fontview_araqich.setVisibility(View.VISIBLE);
			holder.imageView_menu_fontview.setVisibility(View.INVISIBLE);
			
		}else{
			holder.imageView_menu_fontview.setText(ic_str);
			holder.imageView_menu_fontview.setVisibility(View.VISIBLE);
			holder.imageView_menu_fontview_araqich.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	private class ViewHolder {
		public TextView txt_label;
		public TextView imageView_menu_fontview;
		public TextAraqich imageView_menu_fontview_araqich;

	}
}
