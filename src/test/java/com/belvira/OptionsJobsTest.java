/*
 * Tests the options screen opened from the action bar, together with its profile deletion. Values
 * typed into its widgets reach SharedPreferences only through Apply. Apply opens a confirmation
 * dialog tagged "FragmentOptionsSave", whose buttons either store the values or store them and log
 * out at once. Deleting a profile asks for confirmation first. It is refused while unsent orders
 * exist; otherwise it removes the local database and the stored user data and returns to login.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.belvira.dao.Order;
import com.belvira.db.DBManager;
import com.belvira.testutil.JobTestBase;
import com.belvira.ui.FragmentOptions;
import com.belvira.ui.LoginActivity;
import com.evrono.SharedPreferencesHelper;
import com.evrono.utils.NumberPicker;

import java.io.File;
import java.util.Date;

import org.junit.Test;

public class OptionsJobsTest extends JobTestBase {

	private View openOptions() {
		click(main, R.id.actionbar_options);
		// The options fragment is reached through its static `getInstance`, not through the
		// fragment manager.
		return FragmentOptions.getInstance().getView();
	}

	private static NumberPicker picker(View options, int id) {
		return (NumberPicker) options.findViewById(id);
	}

	private void apply(int button) {
		click(main, R.id.applySettings);
		// The confirmation is a dialog fragment found by tag; `button` chooses which of its
		// actions runs.
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentOptionsSave");
		confirm.getView().findViewById(button).performClick();
		idle();
	}

	@Test
	public void settingsAreStoredAndShownAgain() {
		loginToMain();
		View options = openOptions();
		((Spinner) options.findViewById(R.id.spinner_language)).setSelection(2);
		// The text is set on the picker's field directly; the `getValue` checks below show the
		// picker reads it back from there.
		picker(options, R.id.Picker1).valueText.setText("7");
		options.findViewById(R.id.autoSyncUse).performClick();
		// Turning auto-sync on reveals the interval row.
		assertEquals(View.VISIBLE, options.findViewById(R.id.layout_sync_every_min).getVisibility());
		picker(options, R.id.pikerSync).valueText.setText("30");
		apply(R.id.but_apply);
		// The -1 defaults prove each key was actually written.
		assertEquals(2, SharedPreferencesHelper.getIntData(SPKEYS.current_language, -1));
		assertEquals(7, SharedPreferencesHelper.getIntData(SPKEYS.lockScreenAfter, -1));
		assertTrue(SharedPreferencesHelper.getBooleanData(SPKEYS.autoSyncUse, false));
		assertEquals(30, SharedPreferencesHelper.getIntData(SPKEYS.autoSyncTime, -1));

		// This click closes the open options; `openOptions` then opens them again, so the widgets
		// are filled from the stored values.
		click(main, R.id.actionbar_options);
		options = openOptions();
		assertEquals(2, ((Spinner) options.findViewById(R.id.spinner_language)).getSelectedItemPosition());
		assertEquals(7, picker(options, R.id.Picker1).getValue());
		assertTrue(((ToggleButton) options.findViewById(R.id.autoSyncUse)).isChecked());
		assertEquals(30, picker(options, R.id.pikerSync).getValue());
		// closed without Apply: the reopened screen shows the stored values again
		((Spinner) options.findViewById(R.id.spinner_language)).setSelection(0);
		// The unapplied change is dropped when the screen closes, and the reopened screen shows 2
		// again.
		click(main, R.id.actionbar_options);
		assertEquals(2, ((Spinner) openOptions().findViewById(R.id.spinner_language)).getSelectedItemPosition());
	}

	/** The main screen recreated, e.g. on rotation, while Apply asks how to go on. */
	@Test
	public void confirmationAfterRecreation() {
		loginToMain();
		picker(openOptions(), R.id.Picker1).valueText.setText("7");
		click(main, R.id.applySettings);
		mainScreen.recreate();
		main = mainScreen.get();
		idle();
		// After recreation the confirmation is looked up again on the new activity; its Apply
		// still stores the typed 7.
		DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentOptionsSave");
		confirm.getView().findViewById(R.id.but_apply).performClick();
		idle();
		assertEquals(7, SharedPreferencesHelper.getIntData(SPKEYS.lockScreenAfter, -1));
	}

	@Test
	public void zeroMinutesAreNotStoredAndApplyNowLogsOut() {
		loginToMain();
		View options = openOptions();
		picker(options, R.id.Picker1).valueText.setText("0");
		apply(R.id.but_applyNow);
		// A lock time of 0 is not written, so the key is still unset and reads as the -1 default.
		assertEquals(-1, SharedPreferencesHelper.getIntData(SPKEYS.lockScreenAfter, -1));
		// An interval of 60 is stored although the test never set one.
		assertEquals(60, SharedPreferencesHelper.getIntData(SPKEYS.autoSyncTime, -1));
		// Apply now finishes the main screen and the login screen follows.
		assertTrue(main.isFinishing());
		assertNotNull(waitForActivity(LoginActivity.class, 2000));
	}

	private void deleteProfile() {
		openOptions().findViewById(R.id.button_delete_profile).performClick();
		idle();
		// The positive button confirms the delete.
		press(waitForDialog(main.getString(R.string.Are_you_sure_checkOUT), 2000), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void deleteProfileRefusedWhileOrdersAreUnsent() {
		loginToMain();
		Order order = new Order("o-1");
		// An order with status 0 and type 1 counts as unsent and blocks the delete.
		order.setStatus(0);
		order.setType(1);
		order.setCreatedAt(new Date());
		DBManager.getInstance().getDefaultSession().getOrderDao().insert(order);
		deleteProfile();
		assertNotNull(waitForDialog(main.getString(R.string.cant_check_out_there_is_orfers_to_send), 5000));
		assertFalse(main.isFinishing());
		assertEquals(1, DBManager.getInstance().getDefaultSession().getOrderDao().count());
		// The user "anna" is still in the stored user list.
		assertTrue(SharedPreferencesHelper.getStringData(SPKEYS.usersList, "").contains("anna"));
	}

	@Test
	public void deleteProfileWipesLocalDataAndReturnsToLogin() {
		loginToMain();
		// The local database file "1.db" exists before the delete and is gone after it.
		File db = app.getDatabasePath("1.db");
		assertTrue(db.exists());
		deleteProfile();
		assertNotNull(waitForActivity(LoginActivity.class, 10000));
		assertTrue(main.isFinishing());
		assertFalse(db.exists());
		assertEquals("[]", SharedPreferencesHelper.getStringData(SPKEYS.usersList, ""));
		// The "x" defaults show these keys are set to "" rather than removed.
		assertEquals("", SharedPreferencesHelper.getStringData(SPKEYS.current_manager_login, "x"));
		assertEquals("", SharedPreferencesHelper.getStringData(SPKEYS.companyName, "x"));
	}
}
