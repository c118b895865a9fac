package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for Google's GCM client library class GCMRegistrar (a plain stand-in, not the real
 * service). Every method is a no-op, so login goes on without Play Services or a GCM server. A
 * registration id reaches the app only as a REGISTRATION intent sent to GCMBroadcastReceiver.
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
	}
}
