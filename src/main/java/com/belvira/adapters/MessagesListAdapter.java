/*
 * Lists messages as rows showing the creation time and two toggle icons, one for type and one for
 * status. setListData copies the incoming list and triggers a redraw. getView recycles rows
 * through a holder tag and fills each row from the message at that position.
 */
package com.belvira.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvira.FormatUtils;
import com.belvira.R;
import com.belvira.dao.Message;
import com.fontawesome.ToggleButtonAwesome;

import java.util.ArrayList;
import java.util.List;

public class MessagesListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Message> messages;

	public MessagesListAdapter(Activity activity) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		messages = new ArrayList<Message>();
	}

	public void setListData(List<Message> newMessages) {
		// A null argument keeps the current messages but still notifies the list.
		if (newMessages != null) {
			messages = new ArrayList<Message>(newMessages);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so changes made through it bypass
	 * notifyDataSetChanged.
	 */
	public List<Message> getListDate() {
		return messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Message getItem(int position) {
		return messages.get(position);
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
			convertView = inflater.inflate(R.layout.list_row_message, parent,
					false);
			holder = new ViewHolder();

			holder.name_textView = (TextView) convertView
					.findViewById(R.id.name_textView);
			holder.image_type = (ToggleButtonAwesome) convertView
					.findViewById(R.id.image_type);
			holder.image_status = (ToggleButtonAwesome) convertView
					.findViewById(R.id.image_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Message message = messages.get(position);

		holder.name_textView.setText(FormatUtils.formatDateTime(message
				.getCreatedAt()));
		// The type icon is checked for any type other than 1, and the status icon only for status
		// 0; both are set on every bind so a recycled row never keeps an old state.
		holder.image_type.setChecked(message.getType() != 1);
		holder.image_status.setChecked(message.getStatus() == 0);
		return convertView;
	}

	private class ViewHolder {
		public TextView name_textView;
		public ToggleButtonAwesome image_type;
		public ToggleButtonAwesome image_status;
	}
}
