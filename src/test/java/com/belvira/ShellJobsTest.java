/*
 * Drives the main screen's shell: the side drawer, the log-off question, the options and messages
 * overlays and the back key. Each test logs in through the base class, opens the drawer with its
 * action-bar button and picks menu rows by position. After every step the main looper is settled
 * so fragment swaps and drawer animations finish before anything is asserted. Screen checks poll
 * the visible fragment instead of reading it once, since a swap lands only after queued work runs.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvira.dao.ManagerLogDao;
import com.belvira.dao.Message;
import com.belvira.db.DBManager;
import com.belvira.testutil.JobTestBase;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentMessagesList;
import com.belvira.ui.FragmentNewOrder;
import com.belvira.ui.FragmentOptions;
import com.belvira.ui.FragmentOrdersNotSended;
import com.belvira.ui.FragmentRecent;
import com.belvira.ui.LoginActivity;
import com.belvira.ui.MainActivity;

import java.time.Duration;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class ShellJobsTest extends JobTestBase {

	private boolean drawerOpen() {
		// Reads MainActivity's private mDrawer by reflection, so renaming that field breaks every
		// drawer assertion here.
		return ((MenuDrawer) ReflectionHelpers.getField(main, "mDrawer")).isMenuVisible();
	}

	private static void settle() {
		// Moves the paused looper's clock on by a second so delayed posts, such as the drawer's
		// close animation, run; idle then lets background work land.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle();
	}

	private void toggleDrawer() {
		click(main, R.id.actionbar_menu);
		settle();
	}

	private void pickMenuItem(int position) {
		ListView list = (ListView) main.findViewById(R.id.menulistview);
		// Builds the row from the adapter and clicks it with the position passed also as the row
		// id, reaching the list's item listener as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private boolean shows(final Class<?> type) {
		// Polls for up to ten seconds and needs an exact class match, so a subclass of the type
		// does not count.
		return waitFor(() -> {
			Fragment f = main.getVisibleFragment();
			return f != null && f.getClass() == type;
		}, 10000);
	}

	@Test
	public void drawerOpensItsSixScreens() {
		loginToMain();
		assertTrue(shows(FragmentCustomers.class));
		toggleDrawer();
		assertTrue(drawerOpen());
		ListView list = (ListView) main.findViewById(R.id.menulistview);
		String[] labels = main.getResources().getStringArray(R.array.menu_item_left);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.list_item_label)).getText().toString());
		}
		// Only the first four menu rows open full screens; rows 4 and 5 are checked after the loop
		// by their fragment tag and their dialog.
		Class<?>[] screens = {FragmentCustomers.class, FragmentNewOrder.class, FragmentOrdersNotSended.class, FragmentRecent.class};
		// Going from row 3 down to 0 makes each pick switch away from the screen already showing
		// and ends back on customers.
		for (int i = screens.length - 1; i >= 0; i--) {
			pickMenuItem(i);
			assertTrue("item " + i, shows(screens[i]));
			assertFalse(drawerOpen());
			// Picking a row closes the drawer, so it is reopened before the next pick.
			toggleDrawer();
		}
		pickMenuItem(4);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FragmentSync"));
		pickMenuItem(5);
		assertNotNull(waitForDialog(main.getString(R.string.are_you_sure_to_logoff), 2000));
	}

	@Test
	public void logOffAsksFirst() {
		loginToMain();
		toggleDrawer();
		pickMenuItem(5);
		// The negative button must leave the drawer closed and the main screen running.
		press(waitForDialog(main.getString(R.string.are_you_sure_to_logoff), 2000), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(drawerOpen());
		assertFalse(main.isFinishing());
		toggleDrawer();
		pickMenuItem(5);
		press(waitForDialog(main.getString(R.string.are_you_sure_to_logoff), 2000), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		Intent next = waitForActivity(LoginActivity.class, 2000);
		assertNotNull(next);
		// The login screen must be started with exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		// Polls for exactly one "Log Off" row, since the write can land after the main screen is
		// finishing.
		assertTrue(waitFor(() -> DBManager.getInstance().getDefaultSession().getManagerLogDao().queryBuilder()
				.where(ManagerLogDao.Properties.Log.eq("Log Off")).count() == 1, 5000));
	}

	@Test
	public void overlaysToggleAndMessagesShowTheUnreadCount() {
		loginToMain();
		click(main, R.id.actionbar_options);
		assertTrue(FragmentOptions.getInstance().isAdded());
		click(main, R.id.button_message);
		// Opening messages while options is shown must remove options first.
		assertFalse("options close first", FragmentOptions.getInstance().isAdded());
		assertTrue(FragmentMessagesList.getInstance().isAdded());
		click(main, R.id.button_message);
		assertFalse(FragmentMessagesList.getInstance().isAdded());
		click(main, R.id.actionbar_options);
		// A second press on the same button closes the overlay it opened.
		click(main, R.id.actionbar_options);
		assertFalse(FragmentOptions.getInstance().isAdded());

		DBManager.getInstance().getDefaultSession().getMessageDao().insert(Message.createMessage("Call the office"));
		// The message goes straight into the table, and the badge is read from a newly built main
		// screen made from the same intent.
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		final TextView badge = (TextView) main.findViewById(R.id.textview_messageCount);
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 5000));
	}

	@Test
	public void backClosesTheDrawerFirst() {
		loginToMain();
		toggleDrawer();
		pickMenuItem(3);
		assertTrue(shows(FragmentRecent.class));
		toggleDrawer();
		// With the drawer open, the first back press only closes it and the recent screen stays.
		main.onBackPressed();
		settle();
		assertFalse(drawerOpen());
		assertTrue(shows(FragmentRecent.class));
		main.onBackPressed();
		assertTrue("a main-level screen goes back to customers", shows(FragmentCustomers.class));
		// On customers, back no longer changes screens but raises the log-off question.
		main.onBackPressed();
		assertNotNull(waitForDialog(main.getString(R.string.are_you_sure_to_logoff), 2000));
	}
}
