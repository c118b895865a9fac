/*
 * Lists telephone numbers, labelling each row with a localized abbreviation and its one-based
 * position rather than with anything stored on the Telephone. setListValues swaps in the caller's
 * list and redraws. getView recycles rows through a holder tag and fills both text views.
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
import com.belvira.dao.Telephone;

import java.util.ArrayList;
import java.util.List;

public class PhoneListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String phoneAbbrev;
	private List<Telephone> phones;

	public PhoneListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		phones = new ArrayList<Telephone>();
		// The abbreviation is read once here instead of on every bind.
		phoneAbbrev = activity.getString(R.string.label_phone_abbrev);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so changes to it appear at the next
	 * redraw.
	 */
	public void setListValues(List<Telephone> phones) {
		this.phones = phones;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return phones.size();
	}

	@Override
	public Telephone getItem(int position) {
		return phones.get(position);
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
			convertView = inflater.inflate(R.layout.list_row_phone, parent,
					false);
			holder = new ViewHolder();

			holder.phone_name_textView = (TextView) convertView
					.findViewById(R.id.phone_name_textView);
			holder.phone_number_textView = (TextView) convertView
					.findViewById(R.id.phone_number_textView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Telephone phone = phones.get(position);
		
		// The row at position 0 shows the abbreviation followed by " 1", next to the number from
		// getNumber.
		holder.phone_name_textView.setText(phoneAbbrev + " " + (position + 1));
		holder.phone_number_textView.setText(phone.getNumber());
		return convertView;
	}

	private class ViewHolder {
		public TextView phone_name_textView;
		public TextView phone_number_textView;
	}
}
