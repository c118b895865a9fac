package com.belvira;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvira.GCM.GCMMessageView;
import com.belvira.dao.Message;
import com.belvira.db.DBManager;
import com.belvira.sync.URLGCM;
import com.belvira.ui.FragmentMessagesList;
import com.belvira.ui.MainActivity;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives pushes from GCMBroadcastReceiver on a worker thread: each "message" extra is stored as
 * an unread Message, shown as a notification that opens GCMMessageView, and the badge and the open
 * message list of MainActivity are refreshed. A new registration id is sent to the server.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Messages live in the logged-in user's database, which is not open before login.
		if (DBManager.getInstance() == null)
			return;
		Message msg = Message.createMessage(intent.getStringExtra("message"));
		msg.save();
		showNotification(context, msg);

		final MainActivity main = MainActivity.getInstance();
		if (main != null) {
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					main.refreshMessages();
					if (FragmentMessagesList.getInstance().isVisible())
						FragmentMessagesList.getInstance().repaint();
				}
			});
		}
	}

	private void showNotification(Context context, Message msg) {
		Intent open = new Intent(context, GCMMessageView.class);
		open.putExtra("message", msg.getNote());
		open.putExtra("messageID", msg.getSystemID());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One request code per message, so each notification keeps its own extras.
		int id = (int) msg.getSystemID();
		PendingIntent pending = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getString(R.string.Messages);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(msg.getNote())
				.setContentIntent(pending).setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		try {
			URLGCM.getInstance().sendDeviceID(regId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		DBManager.p("GCM unregistered = " + regId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		DBManager.p("GCM error = " + errorId);
	}

}
