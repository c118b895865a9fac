/*
 * Handles account operations: a local login check, a server login, update checks, the APK version
 * lookup and logout. Each server call posts a parameter map to a relative path through the
 * inherited doPost. The class is used as a lazily created singleton, and its path fields are
 * public, non-final instance fields. Logout runs inside an AsyncTask, so its request leaves the
 * calling thread. Every other server method runs on whatever thread calls it.
 */
package com.belvira.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.belvira.dao.Manager;
import com.belvira.dao.ManagerDao;
import com.belvira.db.DBManager;
import com.evrono.utils.EncryptUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class URLManager extends CommonUtilsManagerImplHTTPS {

	public String URL_LOGIN = "/general/default/login";

	public String URL_TOUPDATE = "/mobile/defaultA/toUpdate";
	public String URL_APKVersion = "/mobile/defaultA/version_apk";
	public String URL_LOGOUT = "/general/default/logout";

	private static URLManager inistance;

	public static URLManager getInstance() {
		if (inistance == null) {
			inistance = new URLManager();
		}
		return inistance;
	}

	/**
	 * Matches the login and the MD5 hash of the given password, so the stored Password column must
	 * hold that hash. limit(1) with unique() yields the first match, or null when nothing matches.
	 */
	public Manager getUserByPassword(String login, String password) {
		return DBManager.getInstance().getDefaultSession().getManagerDao().queryBuilder()
			.where(ManagerDao.Properties.Login.eq(login), ManagerDao.Properties.Password.eq(EncryptUtils.md5(password)))//
			.limit(1)
			.unique();
	}

	/**
	 * Passes the password on unhashed, unlike the local lookup in getUserByPassword.
	 */
	public JSONObject getUserFromServer(String login, String pass) throws Exception {
		return requestToServerManager(login, pass);
	}

	public JSONObject requestToServerManager(String login, String pass) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(URLFields.KEY_username, login);
		params.put(URLFields.KEY_password, pass);
		return doPost(URL_LOGIN, params);
	}

	/**
	 * Posts no parameters, and the reply's toupdate flag decides the result. A null reply means no
	 * update. A reply without toupdate makes getBoolean throw a JSONException to the caller.
	 */
	public boolean requestToServerToCheckUpdate() throws Exception {
		boolean toUpdate = false;
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject js = doPost(URL_TOUPDATE, params);
		p("url JSONObject " + URL_TOUPDATE + " : " + js);
		Log.e("JSONObject " + URL_TOUPDATE + " : ", "" + js);
		if (js != null) {
			toUpdate = js.getBoolean("toupdate");
		}
		return toUpdate;
	}

	/**
	 * Confirms a finished update by posting updated=1 to the same path the check uses. Returns
	 * true only if the reply's Result is true.
	 */
	public boolean requestToServerUpdatedOK() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("updated", "1");
		JSONObject js = doPost(URL_TOUPDATE, params);
		p("url JSONObject " + URL_TOUPDATE + " : " + js);
		Log.e("JSONObject " + URL_TOUPDATE + " : ", "" + js);
		boolean isok = false;
		if (js != null) {
			isok = js.getBoolean("Result");
		}
		return isok;
	}

	/**
	 * Every failure is caught here and printed. An empty result therefore means either a failed
	 * request or a reply without version_apk.
	 */
	public String getServerVersionAPK() throws Exception {
		String str = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();

			JSONObject js = doPost(URL_APKVersion, params);
			p("url JSONObject " + URL_APKVersion + " : " + js);
			if (js != null && js.has("version_apk")) {
				str = js.getString("version_apk");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBManager.p("Server APK Version Is : " + str);
		return str;
	}

	public void runLogOut() throws Exception {
		// An AsyncTask can be executed only once, so each logout call builds a new task.
		requestrunLogOutTask task = new requestrunLogOutTask();
		task.execute();
	}

	private class requestrunLogOutTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... par) {
			String str = "";
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				// The reply is only logged. Errors are printed and ignored, and the task's result
				// stays an empty string.
				JSONObject js = doPost(URL_LOGOUT, params);
				p("url JSONObject " + URL_LOGOUT + " : " + js);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DBManager.p("Server LogOut : " + str);
			return str;
		}
	}

}
