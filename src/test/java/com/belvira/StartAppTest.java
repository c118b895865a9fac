/*
 * Starts the login screen against the back-end the base class runs, checks its login fields,
 * button, version and device labels, then checks the settings the first start stored from the
 * back-end. The last step prints the visible view tree to standard output.
 */
package com.belvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvira.testutil.AppTestBase;
import com.belvira.ui.LoginActivity;
import com.evrono.SharedPreferencesHelper;

import org.junit.Test;

/**
 * The README's start command: brings up the login screen against the back-end stand-in and prints it.
 */
public class StartAppTest extends AppTestBase {

	@Test
	public void loginScreenStartsAgainstTheStandIn() {
		LoginActivity activity = startLogin();
		EditText login = (EditText) activity.findViewById(R.id.manager_name_textView);
		EditText password = (EditText) activity.findViewById(R.id.password_editText);
		Button button = (Button) activity.findViewById(R.id.button_login);
		assertNotNull(login);
		assertNotNull(password);
		assertNotNull(button);
		TextView version = (TextView) activity.findViewById(R.id.text_version);
		assertTrue(version.getText().toString().contains("1.0"));
		TextView device = (TextView) activity.findViewById(R.id.TextView_DeviceID);
		// "device-1" is the ANDROID_ID the base class writes before each test.
		assertTrue(device.getText().toString().contains("device-1"));
		// the defaults of the first start come from the back-end
		assertEquals("AM", SharedPreferencesHelper.getStringData(SPKEYS.selectedCountryCode, ""));
		assertEquals("AMD", SharedPreferencesHelper.getStringData(SPKEYS.currency, ""));
		assertEquals("40.1776", SharedPreferencesHelper.getStringData(SPKEYS.defaultLat, ""));
		assertEquals("44.5126", SharedPreferencesHelper.getStringData(SPKEYS.defaultLan, ""));
		assertEquals(1, SharedPreferencesHelper.getIntData(SPKEYS.current_language, -1));
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Walks depth-first and drops an invisible view with its whole subtree; only text views and
	 * leaf views get a line, so containers show only as the extra two spaces on their children.
	 * Example: a visible LinearLayout holding a TextView "A", called with "", prints just "
	 * TextView \"A\"".
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so they print with their text.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view instanceof TextView || !(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
