package com.evrono;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts with the application context given to init.
 */
public class Toaster {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext;
	}

	public static void show(int stringRes, int duration) {
		Toast.makeText(context, stringRes, duration).show();
	}
}
