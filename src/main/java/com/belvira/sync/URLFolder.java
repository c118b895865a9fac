/*
 * Replaces the local Folder table with the folder list from the server. make posts an empty
 * request to the folder endpoint and passes the array to insertList. insertList drops and
 * recreates the table, parses and logs each element with Folder.getFromJSON, and inserts all the
 * results in one transaction.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Folder;
import com.belvira.dao.FolderDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLFolder extends CommonUtilsManagerImplHTTPS {

	private static String URl_Folder = "/mobile/default/Folder";
	private static URLFolder inistance;

	public static URLFolder getInstance() {
		if (inistance == null) {
			inistance = new URLFolder();
		}
		return inistance;
	}

	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Folder, params);
		// The return value is true whenever the call returns; failures surface as exceptions.
		insertList(js);
		return true;
	}

	public List<Folder> insertList(JSONArray js) throws JSONException {
		List<Folder> list = new ArrayList<Folder>();
		// A null array leaves the table as it is, and an empty array leaves it empty.
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			// The table is cleared before parsing, so a JSON exception in the loop leaves it
			// empty.
			FolderDao.dropTable(database, true);
			FolderDao.createTable(database, true);
			p("JSON Array Size = " + js.length());
			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				p("JSON : " + json);
				Folder pp = Folder.getFromJSON(json);
				list.add(pp);
			}
			if (list != null && !list.isEmpty()) {
				session.getFolderDao().insertInTx(list);
			}
			return list;
		} else {
			return list;
		}
	}

	

}
