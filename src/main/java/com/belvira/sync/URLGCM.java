/*
 * Sends device data to the server through the inherited doPost and getHttpResponse: a registration
 * id, the last known location, and the stored ManagerLocation rows. The class is used as a lazily
 * created singleton. sendManagerLocation reads all stored locations and posts them as one JSON
 * array under SendedObject. It empties the local table only when the server answers with Result
 * true.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.belvira.dao.ManagerLocation;
import com.belvira.dao.ManagerLocationDao;
import com.belvira.db.DBManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLGCM extends CommonUtilsManagerImplHTTPS {

	private static URLGCM inistance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static URLGCM getInstance() {
		if (inistance == null) {
			inistance = new URLGCM();
		}
		return inistance;
	}

	private static String URl_GCM = "/mobile/defaultA/GcmRegisterId";

	private static String URl_LastLatLan = "/mobile/defaultA/lastLatLan";

	private static String URl_GpsLocation = "/mobile/defaultA/GpsLocation";

	public JSONObject sendDeviceID(String deviceID) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(URLFields.KEY_gcmRegisterId, deviceID);
		JSONObject js = doPost(URl_GCM, params);
		p("sendDeviceID = " + js);
		return js;
	}

	public JSONObject sendLastLatLan(Location loc) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// The Location is first wrapped by ManagerLocation.createManagerLocation, and the string
		// from its getLacation is what gets sent.
		params.put(URLFields.KEY_lastLatLan, ManagerLocation.createManagerLocation(loc).getLacation());
		JSONObject js = doPost(URl_LastLatLan, params);
		p("sendDeviceID = " + js);
		return js;
	}

	/**
	 * Returns false only when the server explicitly answers Result false. An empty table, an empty
	 * reply or a confirmed upload all return true, and an empty reply leaves the rows stored.
	 */
	public boolean sendManagerLocation() throws Exception {
		List<ManagerLocation> list_location = DBManager.getInstance().getDefaultSession().getManagerLocationDao().loadAll();
		if (list_location != null && !list_location.isEmpty()) {
			JSONArray jsArray = new JSONArray();
			for (ManagerLocation location : list_location) {
				jsArray.put(location.toJson());
			}
			p("Send To Server Array = " + jsArray.toString());
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("SendedObject", jsArray.toString());
			String line = getHttpResponse(URl_GpsLocation, params);
			if (line != null && !line.isEmpty()) {
				JSONObject jObj = new JSONObject(line);
				boolean value = jObj.getBoolean("Result");
				if (!value) {
					return false;
				}
				// Uploaded rows are cleared by dropping and recreating the table instead of
				// deleting them row by row.
				SQLiteDatabase database = DBManager.getInstance().getDefaultSession().getDatabase();
				ManagerLocationDao.dropTable(database, true);
				ManagerLocationDao.createTable(database, true);
				p("value : " + value);
			}
		}
		return true;
	}

}
