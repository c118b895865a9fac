/*
 * Checks work the app does around the screens: storing a location fix, writing the login log row,
 * ending an idle session, and giving an older customer table its missing columns at login. The
 * last test drives AdvancedLocationManager directly, covering its request settings and the thread
 * that runs interval callbacks. Results are read back from the greenDAO session held by DBManager,
 * or from Robolectric shadows of system services. Time in the lock test moves only when the main
 * looper is idled forward.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.belvira.dao.Customer;
import com.belvira.dao.DaoMaster;
import com.belvira.dao.Manager;
import com.belvira.dao.ManagerLocation;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.ManagerLogDao;
import com.belvira.db.DBManager;
import com.belvira.testutil.JobTestBase;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.LoginActivity;
import com.evrono.SharedPreferencesHelper;
import com.evrono.utils.location.AdvancedLocationManager;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BackgroundJobsTest extends JobTestBase {

	@Test
	public void locationFixIsStored() {
		loginToMain();
		LocationManager manager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(true);
		// The provider comes from getBestProvider with cost allowed and enabledOnly false, so the
		// fix names a provider the shadow manager already knows.
		Location fix = new Location(manager.getBestProvider(criteria, false));
		fix.setLatitude(40.1811);
		fix.setLongitude(44.5136);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to registered listeners, and idle() lets the resulting
		// write finish before the DAO is read.
		shadowOf(manager).simulateLocation(fix);
		idle();
		List<ManagerLocation> rows = DBManager.getInstance().getDefaultSession().getManagerLocationDao().loadAll();
		assertEquals(1, rows.size());
		// One fix gives one row, and its text is JSON built from the fix's latitude and longitude.
		assertEquals("{\"Lat\":40.1811,\"Lan\":44.5136}", rows.get(0).getLacation());
	}

	@Test
	public void loginWritesALogRow() {
		loginToMain();
		final ManagerLogDao logs = DBManager.getInstance().getDefaultSession().getManagerLogDao();
		// The log write may still be pending when loginToMain returns, so the query waits until at
		// least one row exists.
		assertTrue(waitFor(() -> logs.count() > 0, 5000));
		ManagerLog log = logs.queryBuilder().where(ManagerLogDao.Properties.Log.eq("Log In Success Anna Hakobyan")).unique();
		assertNotNull(log);
		assertEquals("device-1", log.getDevice());
		assertEquals("Login Screen", log.getScreen());
		assertEquals("1", log.getManager_fID());
		// The SystemID must begin with the row's creation time in milliseconds plus an underscore.
		assertTrue(log.getSystemID().startsWith(log.getCreatedAt().getTime() + "_"));
	}

	@Test
	public void sessionEndsAfterTheLockTimeWithoutTouches() {
		// The lock setting is stored before login so the session reads it. The steps below bound
		// the limit: the session is still open 100 s after the touch and has ended by 130 s.
		SharedPreferencesHelper.putIntData(SPKEYS.lockScreenAfter, 2);
		loginToMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		long now = SystemClock.uptimeMillis();
		// The touch goes through dispatchTouchEvent, so the activity's own touch handling restarts
		// the idle countdown.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertFalse("a touch keeps the session", main.isFinishing());
		// The short wait expects that LoginActivity has not been started yet.
		assertNull(waitForActivity(LoginActivity.class, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(main.isFinishing());
		assertNotNull(waitForActivity(LoginActivity.class, 1000));
	}

	@Test
	public void olderDatabaseGetsItsNewColumnsAtLogin() {
		// the database of an older version: customers without the columns added since
		SQLiteDatabase old = app.openOrCreateDatabase("1.db", 0, null);
		// With ifNotExists false, createAllTables builds the current schema. Setting the version
		// to SCHEMA_VERSION leaves the missing columns as the only sign of an older database.
		DaoMaster.createAllTables(old, false);
		old.setVersion(DaoMaster.SCHEMA_VERSION);
		for (String column : new String[] {"OTHER_DEBT", "SAVE_TYPE", "CONTRACT_NUMBER", "CONTRACT_DATE", "BANK_NAME",
				"BANK_NUMBER", "NAME_LEGAL"}) {
			// Dropping the columns leaves the table shaped as an older install left it.
			old.execSQL("ALTER TABLE CUSTOMER DROP COLUMN " + column);
		}
		// The row is written with raw SQL and has no values for the dropped columns, yet it must
		// still be listed after login.
		old.execSQL("INSERT INTO CUSTOMER (SYSTEM_ID, NAME, CREATED_AT, LAST_ORDER_AMOUNT, LAST_ORDER_DATE, DISCOUNT_PER,"
				+ " CASH_DEBT, TRANSFER_DEBT, AMOUNT_DEBT) VALUES ('7', 'Old Shop', 0, 0, 0, 0, 0, 0, 0)");
		old.close();
		// The manager is saved locally before going offline, so the login has a stored user to
		// match.
		DBManager.saveUser(new Manager("1", "Anna Hakobyan", "anna", "anna123", ""));
		goOffline();
		loginToMain();
		ListView list = (ListView) shown(FragmentCustomers.class).getView().findViewById(R.id.list_contractors);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals("Old Shop", ((Customer) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void upgradeFromAnOlderBuildAddsTheColumns() {
		// the last run was a 2015 build; the installed one is newer than every column change
		SharedPreferencesHelper.putIntData(SPKEYS.versionCode, 1504010000);
		// A stored versionCode below the installed package's versionCode makes this run look like
		// an upgrade, and then the same database scenario is replayed.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2001010000;
		olderDatabaseGetsItsNewColumnsAtLogin();
	}

	@Test
	public void advancedLocationManagerKeepsItsSettingsAndIntervals() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// init must run before getInstance. The minimum time and distance are set before start so
		// the GPS request carries them.
		AdvancedLocationManager.init(app);
		AdvancedLocationManager location = AdvancedLocationManager.getInstance();
		location.setMinTime(5000);
		location.setMinDistance(10);
		location.start();
		assertEquals(5000, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(10f, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);
		location.stop();

		// an interval added while the intervals thread runs its list
		final AtomicInteger second = new AtomicInteger(-1);
		final AtomicInteger secondTicks = new AtomicInteger();
		int first = location.addLocationInterval(fix -> {
			if (second.get() < 0) {
				second.set(location.addLocationInterval(f -> secondTicks.incrementAndGet(), 100));
			}
		}, 100);
		assertTrue(waitFor(() -> secondTicks.get() >= 3, 3000));
		// the last interval removed and a new one added at once: one thread ticks it
		location.removeLocationInterval(second.get());
		location.removeLocationInterval(first);
		final Set<Thread> tickers = ConcurrentHashMap.newKeySet();
		int third = location.addLocationInterval(fix -> tickers.add(Thread.currentThread()), 100);
		sleep(500);
		location.removeLocationInterval(third);
		assertEquals(1, tickers.size());
	}
}
