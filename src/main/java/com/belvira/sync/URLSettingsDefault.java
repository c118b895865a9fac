/*
 * Fetches the default settings object from the server on an AsyncTask and returns it synchronously
 * to the caller. getDefaultSettings() starts the task and waits on get(), so the calling thread
 * blocks until the request finishes; any request error yields null instead of an exception.
 */
package com.belvira.sync;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class URLSettingsDefault extends CommonUtilsManagerImplHTTPS {

	private static URLSettingsDefault inistance = null;

	private static String URl_DefaultSetting = "/mobile/default/defaultSettings";

	public static URLSettingsDefault getInstance() {
		if (inistance == null) {
			inistance = new URLSettingsDefault();

		}
		return inistance;
	}

	public JSONObject getDefaultSettings() throws InterruptedException,
			ExecutionException {

		fillTask task = new fillTask();

		// get() returns once doInBackground completes, before onPostExecute runs.
		return task.execute().get();
	}

	private class fillTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject js = null;

			try {

				HashMap<String, String> param = new HashMap<String, String>();

				js = doPost(URl_DefaultSetting, param);

				p("DefaultSettings = " + js);

			} catch (Exception ex) {
				js = null;
			}

			return js;

		}

		@Override
		protected void onPostExecute(JSONObject result) {

			p("url result : " + result);

		}

	}

}
