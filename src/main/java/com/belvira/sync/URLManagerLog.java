/*
 * Uploads the stored ManagerLog rows to the server as one JSON array under SendedObject. Once the
 * server answers with Result true, it deletes them locally. Entries whose toJson gives null are
 * left out of the array, yet they are still deleted with the rest after a confirmed upload.
 */
package com.belvira.sync;

import com.belvira.dao.ManagerLog;
import com.belvira.db.DBManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLManagerLog extends CommonUtilsManagerImplHTTPS {

	private static URLManagerLog inistance;

	public static URLManagerLog getInstance() {
		if (inistance == null) {
			inistance = new URLManagerLog();
		}
		return inistance;
	}

	public static String URl_ManagerLog = "/mobile/defaultA/Manager_Log";

	/**
	 * LOG SEND
	 */
	public boolean sendManagerLog() throws Exception {
		// Returns false only on an explicit Result false. An empty table or an empty reply returns
		// true and deletes nothing.
		List<ManagerLog> list_log = DBManager.getInstance().getDefaultSession().getManagerLogDao().loadAll();
		if (list_log != null && !list_log.isEmpty()) {
			JSONArray jsArray = new JSONArray();
			for (ManagerLog log : list_log) {
				JSONObject jobj = log.toJson();
				if (jobj != null) {
					jsArray.put(jobj);
				}
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("SendedObject", jsArray.toString());
			String line = getHttpResponse(URl_ManagerLog, params);
			if (line != null && !line.isEmpty()) {
				JSONObject jsonObject = new JSONObject(line);
				boolean value = jsonObject.getBoolean("Result");
				if (!value) {
					return false;
				}
				// deleteAll clears the whole table, not only the rows read by loadAll above.
				DBManager.getInstance().getDefaultSession().getManagerLogDao().deleteAll();
				p("doPostSendManagerLog url = " + URl_ManagerLog + " value : " + value + " jsonObject = " + jsonObject);
			}
		}
		return true;
	}

}
