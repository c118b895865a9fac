/*
 * Shows the messages stored in the local database and opens one in a GCMMessageViewFragment when
 * it is tapped. A background task reloads the list on every resume and after the clear button
 * deletes all messages; it loads the whole message table and hands it to the adapter, with a wait
 * dialog shown meanwhile. The single shared instance from getInstance is what item clicks and back
 * presses pass to MainActivity.
 */
package com.belvira.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.GCM.GCMMessageViewFragment;
import com.belvira.R;
import com.belvira.adapters.MessagesListAdapter;
import com.belvira.dao.Message;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentMessagesList extends MyFragment {

	private MessagesListAdapter adapter;
	private ListView msgList;
	private View button_clear_message;
	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static FragmentMessagesList instance;

	public static FragmentMessagesList getInstance() {
		if (instance == null)
			instance = new FragmentMessagesList();
		return instance;
	}

	public FragmentMessagesList() {
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_message_list, container, false);
		isMainLevel = false;
		msgList = (ListView) view.findViewById(R.id.list_messages);
		adapter = new MessagesListAdapter(activity);
		msgList.setAdapter(adapter);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				final Message msg = adapter.getItem(position);
				if (msg != null) {
					GCMMessageViewFragment fr = new GCMMessageViewFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("messageObject", msg);
					fr.setArguments(bundle);
					// Passes the shared instance from getInstance as the target, with request code
					// 10.
					MainActivity.getInstance().selectFragmentForResult(fr, getInstance(), 10);
				}

			}
		});

		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_item);
		// The empty text is shown in place of the list while the adapter holds no messages.
		msgList.setEmptyView(emptyView);

		button_clear_message = view.findViewById(R.id.button_clear_message);
		button_clear_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deletes every stored message on the calling thread, then reloads the now-empty
				// list and the unread badge.
				DBManager.getInstance().getDefaultSession().getMessageDao().deleteAll();				
				fillList();
				MainActivity.getInstance().refreshMessages();
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		setTitle();
		fillList();
		super.onResume();
	}

	private void fillList() {
		new fillListTask().execute();
	}

	/**
	 * The loaded list is kept in a field so onPostExecute can hand it to the adapter on the main
	 * thread.
	 */
	private class fillListTask extends AsyncTask<String, Void, Void> {
		private List<Message> items;

		@Override
		protected void onPreExecute() {
			setTitle();
			waitDialogShow();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing to show once the screen has been left.
			if (getActivity() == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setListData(items);
					waitDialogClose();
				}
			});
		}

		@Override
		protected Void doInBackground(String... urls) {

			items = new ArrayList<Message>();
			items.addAll(DBManager.getInstance().getDefaultSession().getMessageDao().loadAll());

			return null;
		}
	}

	@Override
	public void onDateValueChanged(Date date) {
	}

	@Override
	public void repaint() {
		fillList();
	}

	@Override
	public void action_save() {
	}

	@Override
	public void action_delete() {
	}

	@Override
	public void setTitle() {
		activity.setTitle(getActivity().getResources().getString(R.string.Messages));
	}

	@Override
	public boolean onBackPressed() {
		// Asks MainActivity to remove the shared instance; returns false in every case.
		MainActivity.getInstance().selectFragmentRemove(getInstance());
		return false;
	}

}
