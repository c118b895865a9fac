/*
 * Replaces the local Telephone table with entries from a JSON array supplied by the caller; unlike
 * the other sync classes it makes no request of its own. A null array changes nothing and returns
 * an empty list; otherwise the table is dropped, recreated, and filled in one transaction.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Telephone;
import com.belvira.dao.TelephoneDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLTelephone extends CommonUtilsManagerImplHTTPS {
	
	private static URLTelephone inistance = null;

	public static URLTelephone getInstance() {
		if (inistance == null) {
			inistance = new URLTelephone();

		}
		return inistance;
	}

	public List<Telephone> insertList(JSONArray js) throws JSONException {

		List<Telephone> list = new ArrayList<Telephone>();

		if (js != null) {

			DaoSession dSession = DBManager.getInstance().getDefaultSession();

			SQLiteDatabase database = dSession.getDatabase();

			// Dropping precedes parsing, so a bad entry leaves the table empty.
			TelephoneDao.dropTable(database, true);
			TelephoneDao.createTable(database, true);

			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Telephone pp = Telephone.getFromJSON(json);
				list.add(pp);
			}
			if (list != null && !list.isEmpty()) {
				dSession.getTelephoneDao().insertInTx(list);
			}
		}

		return list;
	}

}
