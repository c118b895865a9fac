/*
 * A background thread that logs whether the network is connected, together with two loop counters,
 * and then sleeps 15 seconds, repeating until it is stopped. initialize creates the single shared
 * instance and getInstance returns it. Callers start it with Thread.start and end it with toStop,
 * which clears the volatile flag and then interrupts the sleep. It also supplies the device's
 * Wi-Fi MAC address, cached after the first lookup, and the secure Android ID, both read through
 * the Context given at construction.
 */
package com.belvira.sync;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.belvira.Connectivity;
import com.belvira.db.DBManager;

public class SynchronizingManager extends Thread {
	/**
	 * Volatile, so the write made in toStop on another thread is seen by the loop's next check.
	 */
	private volatile boolean running = true;
	private int count;
	private int countall = 0;
	private static SynchronizingManager instance;
	/**
	 * Pause between loop passes in milliseconds: 15000 ms is 15 s.
	 */
	private long sleepTime = 15000;
	private String macAddress;
	private Context context;

	public SynchronizingManager(Context contx) {
		this.context = contx;
	}

	public static SynchronizingManager getInstance() {
		return instance;
	}

	/**
	 * Replaces any earlier instance; getInstance returns null until this has run.
	 */
	public static void initialize(Context contx) {
		instance = new SynchronizingManager(contx);
	}

	@Override
	public void run() {
		while (running) {
			DBManager.p("SynchronizingManager isNetworkAvailable = " + Connectivity.isConnected() + " Index count : " + count + " CountAll = " + countall);
			try {
				// An interrupt such as the one toStop sends is caught and printed here, then the
				// loop re-checks running and exits once it is false.
				sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			count++;
			countall++;
			if (!Connectivity.isConnected()) {
			}
		}
	}

	public boolean isRunning() {
		// True only while the shared thread is alive, has not been interrupted and has not been
		// asked to stop.
		return getInstance().isAlive() && !getInstance().isInterrupted() && running;
	}

	/**
	 * sleep is the static Thread.sleep, so the 200 ms pause runs on the caller's thread and gives
	 * the loop time to see running set to false before interrupt cuts short its 15 s sleep.
	 */
	public void toStop() {
		running = false;
		try {
			sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		interrupt();
	}

	public String getMacAddress() {
		// Looked up once and then reused; if the first lookup yields null, the next call tries
		// again.
		if (macAddress == null) {
			WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
		}
		return macAddress;
	}

	public String getDeviceID() {
		// Read again on every call, unlike the cached MAC address.
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
