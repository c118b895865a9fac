package com.belvira;

import android.os.Handler;
import android.os.Looper;

import com.belvira.ui.MainActivity;
import com.evrono.SharedPreferencesHelper;

/**
 * Inactivity timer of a logged-in session. After SPKEYS.lockScreenAfter minutes (default 5)
 * without refresh, the user is sent back to the login screen. The timer runs on the main thread,
 * so its methods may be called from any thread.
 */
public class AraqichSession {
	private static AraqichSession instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running = false;

	private final Runnable expire = new Runnable() {
		@Override
		public void run() {
			running = false;
			if (MainActivity.getInstance() != null)
				MainActivity.getInstance().logOutForce();
		}
	};

	public static synchronized AraqichSession getInstance() {
		if (instance == null)
			instance = new AraqichSession();
		return instance;
	}

	public void timerStart() {
		running = true;
		schedule();
	}

	public void timerPause() {
		running = false;
		handler.removeCallbacks(expire);
	}

	/**
	 * Starts the countdown again; does nothing while the timer is paused.
	 */
	public void refresh() {
		if (running)
			schedule();
	}

	private void schedule() {
		handler.removeCallbacks(expire);
		long minutes = SharedPreferencesHelper.getIntData(SPKEYS.lockScreenAfter, 5);
		handler.postDelayed(expire, minutes * 60 * 1000);
	}
}
