/*
 * Robolectric tests of the login flow, driven through the inherited JobTestBase helpers
 * (startLogin, loginToMain, click, idle, waitFor, waitForDialog, waitForActivity, goOffline),
 * which share the login, main and app fields. The tests cover language choice, cached accounts,
 * first and later logins, a failed first download, refused input, offline login, an APK update and
 * the first-run welcome screen. Only the update test gets extra server arguments, chosen by test
 * name through the TestName rule.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvira.dao.Manager;
import com.belvira.db.DBManager;
import com.belvira.temp.EnterLicenseActivity;
import com.belvira.temp.Login_A_Activity;
import com.belvira.testutil.JobTestBase;
import com.belvira.ui.FragmentSyncProgress;
import com.belvira.ui.LoginActivity;
import com.belvira.ui.MainActivity;
import com.evrono.SharedPreferencesHelper;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginJobsTest extends JobTestBase {

	/**
	 * Gives the running test's method name, which serverArgs reads to decide the arguments.
	 */
	@Rule
	public TestName name = new TestName();

	@Override
	protected String[] serverArgs() {
		// The APK update test gets {"--apk-version", "2.0"}, matching the " Version 2.0" dialog
		// text that test waits for; every other test gets an empty array.
		return name.getMethodName().equals("newerServerVersionDownloadsTheApk") ? new String[] {"--apk-version", "2.0"} : new String[0];
	}

	@Test
	public void chooseLanguage() {
		startLogin();
		// open the spinner and tap Русский in its drop-down list
		click(login, R.id.spinner_language);
		// After the spinner is clicked, the latest popup window is its drop-down, and its content
		// view is the ListView of languages.
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("Русский", list.getAdapter().getItem(2));
		// Clicks position 2 with id 2 and no row view, which selects the Russian entry checked on
		// the line above.
		list.performItemClick(null, 2, 2);
		idle();
		// The chosen index 2 must be stored in preferences; the -1 default makes a missing key
		// fail.
		assertEquals(2, SharedPreferencesHelper.getIntData(SPKEYS.current_language, -1));
		assertEquals("Войти", ((TextView) login.findViewById(R.id.button_login)).getText().toString());
		assertEquals("Менеджер", ((TextView) login.findViewById(R.id.manager_name_textView)).getHint().toString());
		assertEquals("Пароль", ((TextView) login.findViewById(R.id.password_editText)).getHint().toString());
		assertEquals("Выбрать", ((TextView) login.findViewById(R.id.button_choose_manager)).getText().toString());
		loginToMain();
		ListView menu = (ListView) main.findViewById(R.id.menulistview);
		View row = menu.getAdapter().getView(3, null, menu);
		assertEquals("Отчёты", ((TextView) row.findViewById(R.id.list_item_label)).getText().toString());
	}

	@Test
	public void pickCachedAccount() {
		// Two accounts are cached before the screen starts, so the manager spinner must list
		// exactly 2 entries.
		DBManager.saveUser(new Manager("1", "Anna Hakobyan", "anna", "anna123", ""));
		DBManager.saveUser(new Manager("2", "Boris Sargsyan", "boris", "boris456", ""));
		startLogin();
		click(login, R.id.spinner_Manager);
		Spinner managers = (Spinner) login.findViewById(R.id.spinner_Manager);
		assertEquals(2, managers.getAdapter().getCount());
		// Selecting position 1 must fill the name field with "anna".
		managers.setSelection(1);
		idle();
		assertEquals("anna", ((EditText) login.findViewById(R.id.manager_name_textView)).getText().toString());
	}

	@Test
	public void brokenAccountListLeavesSpinnerEmpty() {
		// A malformed user list in preferences must leave the manager spinner with no adapter, not
		// crash the screen.
		SharedPreferencesHelper.putStringData(SPKEYS.usersList, "[{broken");
		startLogin();
		assertNull(((Spinner) login.findViewById(R.id.spinner_Manager)).getAdapter());
	}

	@Test
	public void firstLoginDownloadsAndOpensMain() {
		MainActivity main = loginToMain();
		assertEquals("Anna Hakobyan", ((TextView) main.findViewById(R.id.menuHeader)).getText().toString());
		assertEquals("Demo Trade", SharedPreferencesHelper.getStringData(SPKEYS.companyName, ""));
		// The first download must leave 3 customers in the database.
		assertEquals(3, DBManager.getInstance().getDefaultSession().getCustomerDao().count());
	}

	@Test
	public void laterLoginOpensMainDirectly() {
		loginToMain();
		startLogin();
		assertNotNull(clickLogin("anna", "anna123"));
		// No fragments on the login screen means the second login opened main without a download
		// screen.
		assertTrue("no download on a later login", login.getSupportFragments().isEmpty());
	}

	/** A first download that fails can be closed, also after a pause and a recreation. */
	@Test
	public void failedFirstDownloadCanBeClosed() {
		// Built by hand, not with startLogin, so the controller can pause, resume and recreate the
		// activity later.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		login = screen.get();
		((EditText) login.findViewById(R.id.manager_name_textView)).setText("anna");
		((EditText) login.findViewById(R.id.password_editText)).setText("anna123");
		login.findViewById(R.id.button_login).performClick();
		// the network goes once the login is accepted; the download starts on the UI thread
		for (int i = 0; i < 400 && login.getManager() == null; i++) {
			sleep(50);
		}
		goOffline();
		FragmentSyncProgress progress = (FragmentSyncProgress) waitForFragment("FragmentManagerImpl");
		// The receive line must start with "Error" within 10 s.
		assertTrue(waitFor(() -> text(progress, R.id.checkBox_Recive_text).startsWith("Error"), 10000));
		// The close button and cancelable dialog must survive a pause and resume.
		screen.pause().resume();
		idle();
		assertEquals(View.VISIBLE, progress.getView().findViewById(R.id.button_Close).getVisibility());
		assertTrue(shadowOf(progress.getDialog()).isCancelable());
		// After recreation the progress fragment must be found again under the same tag.
		screen.recreate();
		login = screen.get();
		assertNotNull(waitForFragment("FragmentManagerImpl"));
	}

	private Fragment waitForFragment(String tag) {
		// Waits up to 10 s for the tag, failing the test otherwise, then looks it up again to
		// return it.
		assertTrue(waitFor(() -> login.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000));
		return login.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() {
		startLogin();
		// Checked in turn: empty name, empty password, then a wrong password, each needing its own
		// message.
		refused("", "anna123", login.getString(R.string.field_isEmpty_login));
		refused("anna", "", login.getString(R.string.field_isEmpty_password));
		refused("anna", "wrong", "Wrong login or password");
	}

	private void typeAndLogin(String user, String password) {
		((EditText) login.findViewById(R.id.manager_name_textView)).setText(user);
		((EditText) login.findViewById(R.id.password_editText)).setText(password);
		click(login, R.id.button_login);
	}

	/** Logging in shows the message and opens no main screen. */
	private void refused(String user, String password, String message) {
		typeAndLogin(user, password);
		// The message dialog must appear within 20 s, and then no main screen may start within 1
		// s.
		assertNotNull(waitForDialog(message, 20000));
		assertNull(waitForActivity(MainActivity.class, 1000));
	}

	@Test
	public void offlineLoginWithCachedAccount() {
		loginToMain();
		goOffline();
		startLogin();
		// Boris has no cached account in this test, so offline login refuses him with the
		// incorrect-password message.
		refused("boris", "boris456", login.getString(R.string.toast_incorrect_password));
		Intent intent = clickLogin("anna", "anna123");
		assertNotNull(intent);
		// The Manager passed to main must be the cached account with system ID "1".
		assertEquals("1", ((Manager) intent.getSerializableExtra("Manager_Object")).getSystemID());
		assertEquals(3, DBManager.getInstance().getDefaultSession().getCustomerDao().count());
	}

	@Test
	public void newerServerVersionDownloadsTheApk() {
		startLogin();
		typeAndLogin("anna", "anna123");
		AlertDialog ask = waitForDialog(login.getString(R.string.Found_Update_Reqire) + " Version 2.0", 20000);
		assertNotNull(ask);
		// the app ends its process after starting the installer; keep that from ending the test run
		final AtomicInteger exit = new AtomicInteger(0);
		// The current manager is saved so the finally block can put it back even when an assertion
		// fails.
		SecurityManager old = System.getSecurityManager();
		// Both checkPermission overrides allow everything, so only checkExit changes behaviour: it
		// records the status and throws instead of letting the JVM stop.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exit.set(status);
				throw new SecurityException("exit " + status);
			}
		});
		try {
			press(ask, AlertDialog.BUTTON_POSITIVE);
			Intent install = waitForInstaller();
			assertNotNull("installer not started", install);
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(Environment.getExternalStorageDirectory(), "Download/araqich.apk");
			assertEquals("file://" + apk.getPath(), install.getDataString());
			assertTrue("apk not saved", apk.length() > 0);
			// The app must try to exit with status -1 within 5 s.
			assertTrue(waitFor(() -> exit.get() == -1, 5000));
		} finally {
			System.setSecurityManager(old);
		}
		// The main screen must never have been created.
		assertNull(MainActivity.getInstance());
	}

	/**
	 * Waits up to 20 s for a started ACTION_VIEW intent and returns it, or null if none came.
	 */
	private Intent waitForInstaller() {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains every started activity on each poll, so a later ACTION_VIEW replaces an
			// earlier one and other intents are skipped.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(next.getAction())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	/** Starts the login screen on a first run and opens the welcome screen it asks for. */
	private Login_A_Activity welcome() {
		// A true first-run flag makes the login screen start the welcome screen.
		SharedPreferencesHelper.putBooleanData(SPKEYS.isFirstTime, true);
		startLogin();
		Intent intent = waitForActivity(Login_A_Activity.class, 5000);
		assertNotNull("welcome screen not started", intent);
		// Builds the welcome activity from the captured intent so it sees the same extras the
		// login screen sent.
		return Robolectric.buildActivity(Login_A_Activity.class, intent).setup().get();
	}

	private void returnToLogin(Login_A_Activity welcome) {
		assertTrue(welcome.isFinishing());
		// Hands the welcome screen's result code and data back to the login screen as an activity
		// result.
		shadowOf(login).receiveResult(welcome.getIntent(), shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		idle();
	}

	@Test
	public void welcomeContinuesToLogin() {
		Login_A_Activity welcome = welcome();
		clickText(welcome, R.string.l_continue);
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		returnToLogin(welcome);
		// RESULT_OK keeps the login screen open.
		assertFalse(login.isFinishing());
		((Spinner) login.findViewById(R.id.spinner_language)).setSelection(2);
		idle();
		// Changing the language must not bring the welcome screen back within 500 ms, though the
		// first-run flag stays true.
		assertNull("welcome screen asked again", waitForActivity(Login_A_Activity.class, 500));
		assertTrue(SharedPreferencesHelper.getBooleanData(SPKEYS.isFirstTime, false));
	}

	@Test
	public void enterLicenceKey() {
		Login_A_Activity welcome = welcome();
		clickText(welcome, R.string.enter_license);
		EnterLicenseActivity dialog = (EnterLicenseActivity) welcome.getSupportFragmentManager()
				.findFragmentByTag("EnterLicenseActivity");
		View form = dialog.getView();
		// The four key parts are stored joined by hyphens: AAA, BBB, CCC and DDD become
		// "AAA-BBB-CCC-DDD".
		int[] fields = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4};
		String[] parts = {"AAA", "BBB", "CCC", "DDD"};
		for (int i = 0; i < 4; i++) {
			((EditText) form.findViewById(fields[i])).setText(parts[i]);
		}
		form.findViewById(R.id.button_Start).performClick();
		idle();
		assertEquals("AAA-BBB-CCC-DDD", SharedPreferencesHelper.getStringData(SPKEYS.license, ""));
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		returnToLogin(welcome);
		// the stand-in takes no licence decision: it refuses every request carrying a key
		refused("anna", "anna123", "licence key not accepted");
	}

	@Test
	public void registerOpensThePricesPage() {
		Login_A_Activity welcome = welcome();
		clickText(welcome, R.string.l_register);
		// Register must start a view intent for the prices page.
		Intent page = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.shop.example/prices", page.getDataString());
	}

	@Test
	public void backOnWelcomeClosesTheApp() {
		Login_A_Activity welcome = welcome();
		welcome.onBackPressed();
		// Back gives RESULT_CANCELED, which must make the login screen finish.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());
		returnToLogin(welcome);
		assertTrue(login.isFinishing());
	}
}
