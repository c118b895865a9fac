/*
 * Replaces the local folder-to-product link table with the server's copy. make posts to the
 * FolderToProduct endpoint and passes the array to insertList. insertList drops and recreates the
 * Folder_Product table, converts each element with Folder_Product.getFromJSON, bulk-inserts the
 * results in one transaction and returns the parsed list.
 */
package com.belvira.sync;

import android.database.sqlite.SQLiteDatabase;

import com.belvira.dao.DaoSession;
import com.belvira.dao.Folder_Product;
import com.belvira.dao.Folder_ProductDao;
import com.belvira.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLFolderProduct extends CommonUtilsManagerImplHTTPS {

	private static String URl_FolderProduct = "/mobile/default/FolderToProduct";
	private static URLFolderProduct inistance;

	public static URLFolderProduct getInstance() {
		if (inistance == null) {
			inistance = new URLFolderProduct();
		}
		return inistance;
	}

	/**
	 * Returns true whenever no exception is thrown.
	 */
	public boolean make() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONArray js = doPostArray(URl_FolderProduct, params);
		insertList(js);
		return true;
	}

	public List<Folder_Product> insertList(JSONArray js) throws JSONException {
		List<Folder_Product> list = new ArrayList<Folder_Product>();
		// With a null array nothing is touched and an empty list is returned.
		if (js != null) {
			DaoSession session = DBManager.getInstance().getDefaultSession();
			SQLiteDatabase database = session.getDatabase();
			// The true flags make the drop use IF EXISTS and the create use IF NOT EXISTS, so a
			// missing or existing table raises no error.
			Folder_ProductDao.dropTable(database, true);
			Folder_ProductDao.createTable(database, true);

			for (int i = 0; i < js.length(); i++) {
				JSONObject json = (JSONObject) js.get(i);
				Folder_Product pp = Folder_Product.getFromJSON(json);
				list.add(pp);
			}

			if (list != null && !list.isEmpty()) {
				// insertInTx writes all the rows in one transaction.
				session.getFolder_ProductDao().insertInTx(list);
			}

			return list;
		} else {
			return list;
		}
	}

}
