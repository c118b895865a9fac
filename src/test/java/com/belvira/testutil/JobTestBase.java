package com.belvira.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.robolectric.shadows.ShadowAlertDialog;

/**
 * AppTestBase plus what the login, shell, options and background job tests share: dialog look-ups,
 * going offline and clicking views by their text.
 */
public abstract class JobTestBase extends AppTestBase {

	/** The message of the newest dialog, once it equals or contains text; null if none came. */
	protected static AlertDialog waitForDialog(final String text, long millis) {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text)) {
				found[0] = d;
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected void goOffline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The first visible view under root showing exactly this text. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	protected static void clickText(Activity activity, int textId) {
		viewWithText(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
		idle();
	}
}
