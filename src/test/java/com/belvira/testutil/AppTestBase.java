package com.belvira.testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvira.AraqichSession;
import com.belvira.GCM.LocationFunctions;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.dao.Customer;
import com.belvira.dao.DaoSession;
import com.belvira.db.DBManager;
import com.belvira.sync.URLDownloadFile;
import com.belvira.ui.FragmentCustomerInfo;
import com.belvira.ui.FragmentCustomerPayment;
import com.belvira.ui.FragmentCustomers;
import com.belvira.ui.FragmentMessagesList;
import com.belvira.ui.FragmentOptions;
import com.belvira.ui.LoginActivity;
import com.belvira.ui.MainActivity;
import com.evrono.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Starts the back-end stand-in, points the app at it and offers the steps a user takes: start the
 * login screen, log in, reach the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;
	protected Application app;
	protected LoginActivity login;
	protected MainActivity main;
	/** The main screen's controller, to stop, start or recreate it as the system would. */
	protected ActivityController<MainActivity> mainScreen;

	protected String[] serverArgs() {
		return new String[0];
	}

	@Before
	public void startServer() throws Exception {
		freshProcess();
		app = RuntimeEnvironment.getApplication();
		server = new StandInServer(serverArgs());
		SharedPreferencesHelper.putStringData(SPKEYS.serverURL, server.url());
		SharedPreferencesHelper.putBooleanData(SPKEYS.isFirstTime, false);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	/** Robolectric keeps statics between tests: clear the app's singletons as a new process would. */
	private static void freshProcess() {
		if (DBManager.getInstance() != null) {
			DBManager.getInstance().closeConnections();
		}
		for (Class<?> c : new Class<?>[] {LoginActivity.class, MainActivity.class, FragmentOptions.class,
				FragmentMessagesList.class, FragmentCustomerPayment.class, LocationFunctions.class, DBManager.class,
				AraqichSession.class, URLDownloadFile.class}) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected LoginActivity startLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return login;
	}

	/** Types the credentials and presses Log in; returns the activity the app started next, if any. */
	protected Intent clickLogin(String user, String password) {
		if (login == null) {
			startLogin();
		}
		((EditText) login.findViewById(R.id.manager_name_textView)).setText(user);
		((EditText) login.findViewById(R.id.password_editText)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return waitForActivity(MainActivity.class, 30000);
	}

	/** Logs in as the seeded manager anna and opens the main screen. */
	protected MainActivity loginToMain() {
		Intent intent = clickLogin("anna", "anna123");
		assertNotNull("main screen not started", intent);
		mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = mainScreen.get();
		idle();
		return main;
	}

	protected static DaoSession db() {
		return DBManager.getInstance().getDefaultSession();
	}

	/** The newest resumed fragment of the type (other than the ones given), once it has a view. */
	protected <T extends Fragment> T frag(Class<T> type, Fragment... not) {
		final Object[] found = new Object[1];
		assertTrue(type.getSimpleName() + " not shown", waitFor(() -> {
			List<Fragment> all = main.getSupportFragmentManager().getFragments();
			for (int i = all.size() - 1; i >= 0; i--) {
				Fragment f = all.get(i);
				if (type.isInstance(f) && f.isResumed() && f.getView() != null && !Arrays.asList(not).contains(f)) {
					found[0] = f;
					return true;
				}
			}
			return false;
		}, 20000));
		return type.cast(found[0]);
	}

	protected <T extends Fragment> T shown(Class<T> type) {
		return frag(type);
	}

	/** Opens the card of a customer from the customers screen, logging in first if not yet. */
	protected FragmentCustomerInfo openCard(String customer) {
		if (main == null) {
			loginToMain();
		}
		ListView list = (ListView) shown(FragmentCustomers.class).getView().findViewById(R.id.list_contractors);
		assertTrue("no customer " + customer, waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (customer.equals(((Customer) list.getAdapter().getItem(i)).getName())) {
					list.performItemClick(null, i, i);
					return true;
				}
			}
			return false;
		}, 10000));
		idle();
		return shown(FragmentCustomerInfo.class);
	}

	/** Taps a drawer item (0 customers, 1 new order, 2 not sent, 3 recent, 4 synchronise). */
	protected void drawer(int position) {
		ListView menu = (ListView) main.findViewById(R.id.menulistview);
		menu.performItemClick(null, position, position);
		idle();
	}

	/** Holds the load a step starts, turns the main screen as the device would, then lets the load end. */
	protected void turnWhileLoading(Runnable step) {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		step.run();
		ShadowPausedAsyncTask.reset();
		main.recreate();
		idle();
		held.forEach(Runnable::run);
		idle();
		main = MainActivity.getInstance();
	}

	/** Runs the main looper until background work settles for a moment. */
	public static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds or the time runs out. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			sleep(50);
		}
		return false;
	}

	protected Intent waitForActivity(Class<? extends Activity> type, long millis) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		idle();
	}

	/** Taps the item with this id in the popup menu shown last (the drop-down list of a v7 PopupMenu). */
	protected static void clickPopupItem(int itemId) {
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup shown", popup);
		android.widget.ListView list = (android.widget.ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no popup item " + itemId);
	}

	/** Sets the date in the open date picker and presses OK. */
	protected static void pickDate(Date date) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
