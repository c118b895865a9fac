package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belvira.dao.ManagerLocation;
import com.belvira.dao.ManagerLog;
import com.belvira.dao.ManagerLogDao;
import com.belvira.db.DBManager;
import com.belvira.testutil.JobTestBase;
import com.belvira.ui.LoginActivity;
import com.evrono.SharedPreferencesHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class BackgroundJobsTest extends JobTestBase {

	@Test
	public void b1_locationFixIsStored() {
		loginToMain();
		LocationManager manager = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setCostAllowed(true);
		Location fix = new Location(manager.getBestProvider(criteria, false));
		fix.setLatitude(40.1811);
		fix.setLongitude(44.5136);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		idle();
		List<ManagerLocation> rows = DBManager.getInstance().getDefaultSession().getManagerLocationDao().loadAll();
		assertEquals(1, rows.size());
		assertEquals("{\"Lat\":40.1811,\"Lan\":44.5136}", rows.get(0).getLacation());
	}

	@Test
	public void b3_loginWritesALogRow() {
		loginToMain();
		final ManagerLogDao logs = DBManager.getInstance().getDefaultSession().getManagerLogDao();
		assertTrue(waitFor(() -> logs.count() > 0, 5000));
		ManagerLog log = logs.queryBuilder().where(ManagerLogDao.Properties.Log.eq("Log In Success Anna Hakobyan")).unique();
		assertNotNull(log);
		assertEquals("device-1", log.getDevice());
		assertEquals("Login Screen", log.getScreen());
		assertEquals("1", log.getManager_fID());
		assertTrue(log.getSystemID().startsWith(log.getCreatedAt().getTime() + "_"));
	}

	@Test
	public void b6_firstStartStoresTheDefaults() {
		startLogin();
		assertEquals("AM", SharedPreferencesHelper.getStringData(SPKEYS.selectedCountryCode, ""));
		assertEquals("AMD", SharedPreferencesHelper.getStringData(SPKEYS.currency, ""));
		assertEquals("40.1776", SharedPreferencesHelper.getStringData(SPKEYS.defaultLat, ""));
		assertEquals("44.5126", SharedPreferencesHelper.getStringData(SPKEYS.defaultLan, ""));
		assertEquals(1, SharedPreferencesHelper.getIntData(SPKEYS.current_language, -1));
	}

	@Test
	public void b7_sessionEndsAfterTheLockTimeWithoutTouches() {
		SharedPreferencesHelper.putIntData(SPKEYS.lockScreenAfter, 2);
		loginToMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertFalse("a touch keeps the session", main.isFinishing());
		assertNull(waitForActivity(LoginActivity.class, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(main.isFinishing());
		assertNotNull(waitForActivity(LoginActivity.class, 1000));
	}
}
