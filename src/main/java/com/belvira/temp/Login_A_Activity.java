/*
 * Login screen that returns RESULT_OK from clickLogin and RESULT_CANCELED on back, handing its
 * starting intent back either way; it can also show the license dialog or open a pricing page in a
 * browser.
 */
package com.belvira.temp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;

import com.belvira.R;

public class Login_A_Activity extends ActionBarActivity {
	public static final String DEBUG_TAG = "Login_A_Activity";
	private static Login_A_Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_a);
		// Kept in a static field so getInstance returns the most recently created screen, or null
		// before any has been created.
		instance = this;
		revalidate();
	}

	public static Login_A_Activity getInstance() {
		return instance;
	}

	public void clickLogin(View v) {

		setResult(RESULT_OK, getIntent());
		finish();
	}

	public void clickLecense(View v) {

		EnterLicenseActivity fr = new EnterLicenseActivity();
		FragmentManager fm = getSupportFragmentManager();
		fr.show(fm, fr.getClass().getSimpleName());
	}

	public void clickRegister(View v) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.shop.example/prices"));
		startActivity(browserIntent);

	}

	private void revalidate() {
	}

	@Override
	public void onBackPressed() {

		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

}
