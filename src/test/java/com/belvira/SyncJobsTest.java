/*
 * Covers the synchronize dialog: opening it from drawer row 4, ticking send, receive and images,
 * and reading each part's result text on the progress fragment. Tests seed local rows through
 * saveOrder and newCustomer, run a sync against the back-end the base starts, and most call
 * db().clear() before reading so results come from the tables and not from entities the session
 * already holds. Results are polled until they read Finished or start with Error.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvira.GCM.LocationFunctions;
import com.belvira.dao.Customer;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.Order;
import com.belvira.dao.Product;
import com.belvira.dao.Telephone;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentOrders;
import com.belvira.ui.FragmentSyncProgress;
import com.belvira.ui.FragmentSyncSelect;
import com.evrono.SharedPreferencesHelper;

import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SyncJobsTest extends SalesJobsBase {

	/** Drawer → Synchronize, tick the parts, Start; returns the progress dialog. */
	private FragmentSyncProgress sync(boolean send, boolean receive, boolean images) {
		// Drawer row 4 adds the select fragment under the tag FragmentSync.
		drawer(4);
		FragmentSyncSelect select = (FragmentSyncSelect) main.getSupportFragmentManager().findFragmentByTag("FragmentSync");
		View v = select.getView();
		// Each click toggles a box; the boxes start unticked, so one click ticks it.
		if (send) {
			v.findViewById(R.id.checkBox_Send).performClick();
		}
		if (receive) {
			v.findViewById(R.id.checkBox_Recive).performClick();
		}
		if (images) {
			v.findViewById(R.id.checkBox_Images).performClick();
		}
		v.findViewById(R.id.button_Start).performClick();
		idle();
		// Waits up to twenty seconds for a resumed progress fragment that has a view.
		return shown(FragmentSyncProgress.class);
	}

	/** Waits until a part's status text shows its end: Finished or an error. */
	private String result(FragmentSyncProgress progress, int textId) {
		// The text is returned even after a timeout, so a stuck part shows up as a mismatch in the
		// caller's assertion instead of failing here.
		waitFor(() -> {
			String s = text(progress.getView(), textId);
			// Checks the app's Finished string, while callers compare with the literal "Finished",
			// so those assertions hold only where the two agree.
			return s.equals(main.getString(R.string.Finished)) || s.startsWith("Error");
		}, 30000);
		return text(progress.getView(), textId);
	}

	/** A customer as the add screen stores it: id from the clock, save type 2. */
	private Customer newCustomer(String name) {
		Customer c = new Customer();
		c.setName(name);
		c.setCategory("Shop");
		c.setDirector("Nare");
		c.setTaxPayerID("09990001");
		c.setNameLegal("");
		c.setBankName("");
		c.setBankNumber("");
		c.setContractNumber("");
		c.setAmountDebt(0.0);
		c.setCashDebt(0.0);
		c.setTransferDebt(0.0);
		c.setOtherDebt(0.0);
		c.setLastOrderAmount(0.0);
		c.setLastOrderDate(new Date(0));
		c.setCreatedAt(new Date());
		c.setDiscountPer(0.0);
		// The id comes from the clock, so two customers made in the same millisecond would get the
		// same id.
		c.setSystemID(System.currentTimeMillis() + "");
		// Save type 2 is the kind the send must clear; sentRowsComeBackUnderServerIds expects none
		// left afterwards.
		c.setSaveType(2);
		db().getCustomerDao().insert(c);
		Telephone tel = new Telephone();
		tel.setType(1);
		tel.setCustomer(c);
		tel.setNumber("+37499111222");
		// The foreign key is set as well as the customer reference, so the phone row points at the
		// customer's id.
		tel.setCustomer_fID(c.getSystemID());
		db().getTelephoneDao().insert(tel);
		return c;
	}

	@Test
	public void startNeedsATickedBox() {
		openMain();
		drawer(4);
		FragmentSyncSelect select = (FragmentSyncSelect) main.getSupportFragmentManager().findFragmentByTag("FragmentSync");
		View v = select.getView();
		View start = v.findViewById(R.id.button_Start);
		// Start stays disabled with no box ticked; ticking images enables it and unticking
		// disables it again.
		assertFalse(start.isEnabled());
		v.findViewById(R.id.checkBox_Images).performClick();
		assertTrue(start.isEnabled());
		v.findViewById(R.id.checkBox_Images).performClick();
		assertFalse(start.isEnabled());
		v.findViewById(R.id.checkBox_Recive).performClick();
		assertTrue(((CheckBox) v.findViewById(R.id.checkBox_Recive)).isChecked());
		v.findViewById(R.id.button_Close).performClick();
		idle();
		// Close must remove the fragment tagged FragmentSync.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("FragmentSync"));
	}

	@Test
	public void sentRowsComeBackUnderServerIds() throws Exception {
		openMain();
		Customer created = newCustomer("Garni Shop");
		Customer edited = db().getCustomerDao().load("2");
		edited.setName("Sevan Foods Plus");
		edited.setSaveType(1);
		edited.update();
		long now = System.currentTimeMillis();
		// Closed order: new customer, type 1, status 0, total 1300, payment "1", product "101"
		// times 2; the open one below has status 1 for customer "1".
		Order closed = saveOrder(created.getSystemID(), 1, 0, 1300, "1", now, "101", 2);
		Order open = saveOrder("1", 1, 1, 400, "1", now, "102", 2);
		Location fix = new Location("gps");
		fix.setLatitude(40.18);
		fix.setLongitude(44.51);
		// A location fix makes log rows; the list is read after it, must not be empty, and every
		// one of those rows must be gone after the send.
		LocationFunctions.getInstance().onLocationChanged(fix);
		List<ManagerLog> logs = db().getManagerLogDao().loadAll();
		assertFalse(logs.isEmpty());

		FragmentSyncProgress progress = sync(true, true, false);
		assertEquals("Finished", result(progress, R.id.checkBox_Send_text));
		assertEquals("Finished", result(progress, R.id.checkBox_Recive_text));
		close(progress);

		// sent: nothing left to send, the closed order is history, the open one came back
		db().clear();
		// No customer of save type 1 or 2 remains, the closed order has become history with its
		// one item, and the open order is back under its own id with one item.
		assertEquals(0, db().getCustomerDao().getCustomerBySaveType(2).size());
		assertEquals(0, db().getCustomerDao().getCustomerBySaveType(1).size());
		assertEquals(1, db().getOrderItemHistDao().count());
		assertEquals(1, db().getOrderDao().count());
		assertEquals(open.getSystemID(), db().getOrderDao().loadAll().get(0).getSystemID());
		assertEquals(1, db().getOrderItemDao().count());
		assertEquals(0, db().getManagerLocationDao().count());
		for (ManagerLog log : logs) {
			assertNull(db().getManagerLogDao().load(log.getSystemID()));
		}
		File[] backups = new File(Environment.getExternalStorageDirectory(), "MobileManagerData/BackUPData").listFiles();
		// Exactly one backup file in that folder, holding the new customer's name.
		assertEquals(1, backups.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(backups[0].toPath()), "UTF-8").contains("Garni Shop"));

		// received: the new customer under its server id, the edit kept
		assertNull(db().getCustomerDao().load(created.getSystemID()));
		String serverId = db().getOrderHistDao().load(closed.getSystemID()).getCustomer_fID();
		Customer back = db().getCustomerDao().load(serverId);
		assertEquals("Garni Shop", back.getName());
		assertEquals(1, back.getTelephoneList().size());
		assertEquals("Sevan Foods Plus", db().getCustomerDao().load("2").getName());

		// the report and the customer's sent orders show the closed order
		drawer(3);
		ListView report = (ListView) main.findViewById(R.id.list_values);
		List<Object> rows = rows(report, 1);
		assertEquals(serverId, ((Customer) rows.get(0)).getSystemID());
		// The report row for that customer carries the closed order's total of 1300.
		assertEquals(1300, ((Customer) rows.get(0)).getLastOrderAmount(), 0.001);
		shadowOf(report).performItemClick(0);
		idle();
		shown(FragmentCustomerInfo.class);
		click(main, R.id.layout_tools_orders);
		shown(FragmentOrders.class);
		click(main, R.id.filter_Sended);
		rows = rows((ListView) main.findViewById(R.id.list_orders), 1);
		// The sent filter lists the closed order under its local id.
		assertEquals(closed.getSystemID(), ((MyOrder) rows.get(0)).getSystemID());
	}

	@Test
	public void sentValuesKeepAmpersandPlusAndPercent() {
		openMain();
		Customer edited = db().getCustomerDao().load("2");
		// Each of these characters has a meaning in a form-encoded body, so the name comes back
		// whole only if the send encodes it.
		edited.setName("Sevan & Sons + 100% = A");
		edited.setSaveType(1);
		edited.update();
		FragmentSyncProgress progress = sync(true, true, false);
		assertEquals("Finished", result(progress, R.id.checkBox_Send_text));
		assertEquals("Finished", result(progress, R.id.checkBox_Recive_text));
		db().clear();
		assertEquals(0, db().getCustomerDao().getCustomerBySaveType(1).size());
		assertEquals("Sevan & Sons + 100% = A", db().getCustomerDao().load("2").getName());
	}

	@Test
	public void backupFolderThatCannotBeListedStillSends() throws Exception {
		openMain();
		saveOrder("1", 1, 0, 650, "1", System.currentTimeMillis(), "101", 1);
		// a plain file where the folder should be: it exists, but listing it gives null
		File backups = new File(Environment.getExternalStorageDirectory(), "MobileManagerData/BackUPData");
		backups.getParentFile().mkdirs();
		// The plain file must be made here, so the send runs with that path taken by a file; it
		// must still finish and remove the order.
		assertTrue(backups.createNewFile());
		assertEquals("Finished", result(sync(true, false, false), R.id.checkBox_Send_text));
		assertEquals(0, db().getOrderDao().count());
	}

	private void close(FragmentSyncProgress progress) {
		// Presses the dialog's Close and idles so its removal and the repaint behind it run.
		progress.getView().findViewById(R.id.button_Close).performClick();
		idle();
	}

	@Test
	public void receiveReplacesMasterDataAndSettings() throws Exception {
		openMain();
		Product juice = db().getProductDao().load("101");
		juice.setName("Renamed locally");
		db().getProductDao().update(juice);
		SharedPreferencesHelper.putStringData(SPKEYS.currency, "");
		SharedPreferencesHelper.putIntData(SPKEYS.orderDueDayCount, 0);
		File icon = new File(Environment.getExternalStorageDirectory(), "AraqichData/ProductLogo/water.png");
		// Local changes that a real download would undo: a renamed product, a blank currency, a
		// due-day count of 0 and a deleted logo file.
		icon.delete();

		// nothing new on the back-end since the login download: quick success, nothing written
		FragmentSyncProgress progress = sync(false, true, false);
		assertEquals("Finished", result(progress, R.id.checkBox_Recive_text));
		// The send part is hidden when only receive is ticked.
		assertEquals(View.GONE, progress.getView().findViewById(R.id.layout_send).getVisibility());
		assertEquals("Renamed locally", db().getProductDao().load("101").getName());
		close(progress);

		// another device sent a sale
		long now = System.currentTimeMillis();
		// Customer "3", type 1, payment "3", total 800, created and due now, product "104" times
		// 8, so serverHistory sends a unit price of 800 / 8 = 100.
		serverHistory(new Object[] {"3", 1, "3", 800, now, now, "104", 8});
		progress = sync(false, true, false);
		assertEquals("Finished", result(progress, R.id.checkBox_Recive_text));
		db().clear();
		assertEquals("Apple juice 1 l", db().getProductDao().load("101").getName());
		// After a receive with new data the product name, customer 3's debt, currency, due days
		// and logo all come back from the back-end.
		assertEquals(800, db().getCustomerDao().load("3").getOtherDebt(), 0.001);
		assertEquals("AMD", SharedPreferencesHelper.getStringData(SPKEYS.currency, ""));
		assertEquals(1, SharedPreferencesHelper.getIntData(SPKEYS.orderDueDayCount, 0));
		assertTrue(icon.length() > 0);
	}

	@Test
	public void offlineSendAndReceiveSayNoNetwork() {
		openMain();
		saveOrder("1", 1, 0, 650, "1", System.currentTimeMillis(), "101", 1);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes both parts end in "Error : " plus the no-network text,
		// the order stays and no backup folder is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentSyncProgress progress = sync(true, true, false);
		String error = "Error : " + main.getString(R.string.No_Network_Available);
		assertEquals(error, result(progress, R.id.checkBox_Send_text));
		assertEquals(error, result(progress, R.id.checkBox_Recive_text));
		assertEquals(1, db().getOrderDao().count());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MobileManagerData/BackUPData").exists());
	}

	@Test
	public void imagesIntoProductFolders() throws Exception {
		openMain();
		File root = new File(Environment.getExternalStorageDirectory(), "AraqichData/productImage");
		// A file in a folder for product "999", which the image download must remove while writing
		// front and back images for the known products.
		File stale = new File(root, "999/old.png");
		stale.getParentFile().mkdirs();
		assertTrue(stale.createNewFile());
		FragmentSyncProgress progress = sync(false, false, true);
		assertEquals("Finished", result(progress, R.id.checkBox_Images_text));
		assertTrue(new File(root, "101/front.png").length() > 0);
		assertTrue(new File(root, "101/back.png").length() > 0);
		assertTrue(new File(root, "102/front.png").length() > 0);
		assertFalse(stale.exists());
	}

	/** Closing the dialog at once leaves the image download running. */
	@Test
	public void imagesGoOnAfterTheDialogIsClosed() {
		openMain();
		drawer(4);
		View select = main.getSupportFragmentManager().findFragmentByTag("FragmentSync").getView();
		select.findViewById(R.id.checkBox_Images).performClick();
		select.findViewById(R.id.button_Start).performClick();
		FragmentManager fm = main.getSupportFragmentManager();
		// Adds the progress fragment at once, without idling the looper, so Close can be pressed
		// right after Start.
		fm.executePendingTransactions();
		fm.findFragmentByTag("FragmentManagerImpl").getView().findViewById(R.id.button_Close).performClick();
		fm.executePendingTransactions();
		File root = new File(Environment.getExternalStorageDirectory(), "AraqichData/productImage");
		// Polls up to ten seconds for all three images after the dialog is gone.
		assertTrue(waitFor(() -> new File(root, "101/front.png").length() > 0 && new File(root, "101/back.png").length() > 0
				&& new File(root, "102/front.png").length() > 0, 10000));
	}

	@Test
	public void imagesReportAnUnreachableBackEnd() {
		openMain();
		// With the back-end stopped, the image part's text must start with Error.
		server.stop();
		assertTrue(result(sync(false, false, true), R.id.checkBox_Images_text).startsWith("Error"));
	}

	@Test
	public void closeRepaintsMainScreen() {
		openMain();
		saveOrder("1", 1, 0, 650, "1", System.currentTimeMillis(), "101", 1);
		drawer(2);
		ListView list = (ListView) main.findViewById(R.id.list_orders);
		// Waits for the one unsent order to show before syncing.
		rows(list, 1);
		FragmentSyncProgress progress = sync(true, false, false);
		assertEquals("Finished", result(progress, R.id.checkBox_Send_text));
		assertEquals(View.VISIBLE, progress.getView().findViewById(R.id.button_Close).getVisibility());
		// The list still shows the order while the dialog is open; it drops to no rows only after
		// Close.
		assertEquals(1, list.getAdapter().getCount());
		close(progress);
		assertFalse(progress.isAdded());
		assertEquals(0, rows(list, 0).size());
	}
}
