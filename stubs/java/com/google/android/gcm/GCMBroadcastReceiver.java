package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client library class GCMBroadcastReceiver (a plain stand-in, not the
 * real service). It hands every GCM intent (RECEIVE, REGISTRATION, ...) unchanged to the app's
 * service &lt;package&gt;.GCMIntentService, which extends GCMBaseIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
