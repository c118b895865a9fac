/*
 * Downloads units from the server and replaces the local Unit table with them. make() posts an
 * empty request to the path below and passes the array to insertList(), which parses everything
 * first, skips null results, then drops, recreates and fills the table in one transaction.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Unit;
import com.belvira.dao.UnitDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUnit extends CommonUtilsManagerImplHTTPS {

	private static URLUnit inistance = null;

	private static String URl_Unit = "/mobile/defaultA/PaymentType";

	public static URLUnit getInstance() {
		if (inistance == null) {
			inistance = new URLUnit();

		}
		return inistance;
	}

	@Override
	public boolean make() throws Exception {

		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_Unit, params);
		insertList(js);
		return true;
	}

	public List<Unit> insertList(JSONArray js) throws JSONException {

		List<Unit> list = new ArrayList<Unit>();

		DaoSession dSession = DBManager.getInstance().getDefaultSession();

		SQLiteDatabase database = dSession.getDatabase();

		// Parsing before the drop means a malformed entry throws while the old rows are still in
		// place; the array must not be null, since its length is read without a check.
		for (int i = 0; i < js.length(); i++) {

			JSONObject jso = (JSONObject) js.get(i);

			Unit unit = Unit.getFromJSON(jso);

			// Entries that the model converts to null are left out of the insert.
			if (unit != null) {
				list.add(unit);
			}
		}

		UnitDao.dropTable(database, true);
		UnitDao.createTable(database, true);

		if (list != null && !list.isEmpty()) {
			DBManager.getInstance().getDefaultSession().getUnitDao()
					.insertInTx(list);
		}

		return list;
	}

}
