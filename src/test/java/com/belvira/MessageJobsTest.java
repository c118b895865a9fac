/*
 * Tests the message inbox on the main screen. Messages come in either as rows saved straight into
 * the database or as push broadcasts. Each test then checks three things: the unread badge, the
 * rows of the messages list and each message's stored status. The unread count is refreshed off
 * the test's call path, so every badge check polls before it asserts. The `push` helper hands the
 * started service's intent to its handler by hand, because Robolectric queues started services
 * instead of running them.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvira.GCM.GCMMessageView;
import com.belvira.GCM.GCMMessageViewFragment;
import com.belvira.dao.Message;
import com.belvira.ui.FragmentMessagesList;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

public class MessageJobsTest extends SalesJobsBase {

	/** A push as the GCM receiver gets it; the started service is run as the system would. */
	private void push(String text) {
		// The action, category and package are what the push receiver matches on, and the
		// "message" extra carries the text that later shows in the list and the notification.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text)
				.addCategory("com.belvira").setPackage("com.belvira");
		app.sendBroadcast(intent);
		idle();
		// The receiver's forwarded intent is taken from Robolectric's queue of started services;
		// null means the broadcast never reached the service.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("GCMIntentService not started", service);
		// `onHandleIntent` is not public, so it is called by reflection on a service built through
		// `create()`, which lets its creation callbacks run first.
		ReflectionHelpers.callInstanceMethod(GCMBaseIntentService.class, Robolectric.buildService(GCMIntentService.class)
				.create().get(), "onHandleIntent", ClassParameter.from(Intent.class, service));
		idle();
	}

	private String badge() {
		View badge = main.findViewById(R.id.textview_messageCount);
		// A hidden badge reads as "", so "no unread messages" is asserted as the empty string
		// rather than "0".
		return badge.getVisibility() == View.VISIBLE ? text(badge, R.id.textview_messageCount) : "";
	}

	/** The unread count is shown once the app has refreshed it. */
	private void assertBadge(String expected) {
		// The result of `waitFor` is ignored; the `assertEquals` after it gives the readable
		// failure if the count never settles within 5000 ms.
		waitFor(() -> badge().equals(expected), 5000);
		assertEquals(expected, badge());
	}

	private ListView openMessages() {
		click(main, R.id.button_message);
		shown(FragmentMessagesList.class);
		return (ListView) main.findViewById(R.id.list_messages);
	}

	private void store(String text, long createdAt) {
		Message msg = Message.createMessage(text);
		msg.setCreatedAt(new java.util.Date(createdAt));
		msg.save();
	}

	@Test
	public void readMessage() {
		openMain();
		long now = System.currentTimeMillis();
		// The two timestamps are a second apart so the list order is fixed; by the asserts below,
		// row 1 is the newer message.
		store("Price list changed", now - 2000);
		store("Visit Ararat Market", now - 1000);
		main.refreshMessages();
		assertBadge("2");
		ListView list = openMessages();
		List<Object> rows = rows(list, 2);
		shadowOf(list).performItemClick(1);
		idle();
		GCMMessageViewFragment view = shown(GCMMessageViewFragment.class);
		assertEquals("Visit Ararat Market", text(view.getView(), R.id.message));
		// Status 1 means read; it is loaded again through the DAO by system id so the stored row
		// is checked, not the adapter's object.
		assertEquals(1, (int) db().getMessageDao().load(((Message) rows.get(1)).getSystemID()).getStatus());
		assertBadge("1");
		main.onBackPressed();
		idle();
		// The rows are fetched again after going back, so the status comes from the reloaded list.
		assertEquals(1, (int) ((Message) rows(list, 2).get(1)).getStatus());
	}

	@Test
	public void deleteAllMessages() {
		openMain();
		store("one", System.currentTimeMillis() - 1000);
		store("two", System.currentTimeMillis());
		main.refreshMessages();
		assertBadge("2");
		ListView list = openMessages();
		rows(list, 2);
		click(main, R.id.button_clear_message);
		assertEquals(0, rows(list, 0).size());
		assertEquals(0, db().getMessageDao().count());
		assertBadge("");
	}

	/** The main screen recreated, e.g. on rotation, while the list still loads. */
	@Test
	public void recreatedWhileListLoads() {
		openMain();
		store("one", System.currentTimeMillis());
		rows(openMessages(), 1);
		// `performClick` is called without idling, so the clearing is still pending when the
		// activity is recreated; the count check shows it still completes.
		main.findViewById(R.id.button_clear_message).performClick();
		mainScreen.recreate();
		main = mainScreen.get();
		idle();
		assertEquals(0, db().getMessageDao().count());
	}

	@Test
	public void pushShownUnreadAndReadFromListOrNotification() {
		openMain();
		push("Stock arrived");
		assertBadge("1");
		ListView list = openMessages();
		Message first = (Message) rows(list, 1).get(0);
		// A pushed message is stored with status 0, unread.
		assertEquals(0, (int) first.getStatus());
		push("Call the office");
		assertBadge("2");
		assertEquals(2, rows(list, 2).size());

		// the second one from its notification
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric does not fix the order of posted notifications, so the one for the second
		// push is picked by its text.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		Notification note = shown.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Call the office") ? shown.get(0) : shown.get(1);
		// The notification's saved intent starts the viewer the same way a tap on the notification
		// would.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		GCMMessageView view = Robolectric.buildActivity(GCMMessageView.class, open).setup().get();
		assertEquals("Call the office", text(view.getWindow().getDecorView(), R.id.message));
		assertBadge("1");

		// the first one from the list
		shadowOf(list).performItemClick(0);
		idle();
		shown(GCMMessageViewFragment.class);
		assertBadge("");
		// No row with status 0 is left, so both paths, the notification and the list, mark their
		// message read.
		assertEquals(0, db().getMessageDao().queryBuilder().where(
				com.belvira.dao.MessageDao.Properties.Status.eq(0)).count());
	}
}
