package com.belvira;

import android.app.Application;
import android.content.Context;

import com.belvira.sync.SynchronizingManager;
import com.evrono.SharedPreferencesHelper;
import com.evrono.Toaster;

/**
 * Prepares the helpers that need a Context before the first screen uses them.
 */
public class BelviraApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		SharedPreferencesHelper.init(context);
		Connectivity.init(context);
		Toaster.init(context);
		SynchronizingManager.initialize(context);
	}
}
