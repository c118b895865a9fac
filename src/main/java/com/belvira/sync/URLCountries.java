/*
 * Fetches the country list from the server on an AsyncTask and returns it to the caller, without
 * storing it locally. fill starts the task and waits until doInBackground has posted to the
 * countries endpoint. Each array element becomes a Country built from its IdCountries and
 * countryName fields.
 */
package com.belvira.sync;

import android.os.AsyncTask;

import com.belvira.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLCountries extends CommonUtilsManagerImplHTTPS {

	private static String URl_Countries = "/mobile/default/countries";
	private static URLCountries inistance;

	public static URLCountries getInstance() {
		if (inistance == null) {
			inistance = new URLCountries();
		}
		return inistance;
	}

	public List<Country> fill() throws InterruptedException, ExecutionException {
		// get waits for the task's result, so fill does not return until the request and parsing
		// have finished.
		List<Country> list = new fillTask().execute().get();
		return list;
	}

	private class fillTask extends AsyncTask<String, Void, List<Country>> {
		@Override
		protected List<Country> doInBackground(String... urls) {
			// Any failure, network or JSON, yields null rather than an exception, while a null
			// array from the server yields an empty list, so callers can tell the two cases apart.
			List<Country> list = null;
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				JSONArray js = doPostArray(URl_Countries, params);
				list = new ArrayList<Country>();
				if (js != null) {
					for (int i = 0; i < js.length(); i++) {
						JSONObject jso = (JSONObject) js.get(i);
						Country cu = new Country(jso.getInt("IdCountries"), jso.getString("countryName"));
						list.add(cu);
					}
					return list;
				} else {
					return list;
				}

			} catch (Exception e) {
				list = null;
				return list;
			}
		}

		@Override
		protected void onPostExecute(List<Country> result) {
			// Runs after doInBackground and only logs; the list reaches the caller through get in
			// fill.
			p("url result : " + result);
		}
	}

}
