package com.belvira;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for any thread. init is called once with the application context.
 */
public class Connectivity {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
