/*
 * Sends a form-encoded POST to the server and hands the reply back as text, a JSONObject or a
 * JSONArray. getHttpResponse builds the full address with getFinalURL and fills the caller's map
 * with the login type, the token, the device id and the licence key. It writes the body over HTTP
 * or HTTPS, chosen by the URL scheme, and passes the reply to convertStreamToString. That method
 * may show a dialog or force a logout before returning. The token and every dialog come from
 * whatever activity getActivity picks at the moment of the call.
 */
package com.belvira.sync;

import android.annotation.SuppressLint;

import com.belvira.SPKEYS;
import com.belvira.db.DBManager;
import com.belvira.ui.LoginActivity;
import com.belvira.ui.MainActivity;
import com.belvira.ui.UpdateCheckerActivity;
import com.evrono.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends form-encoded POST requests to the SPKEYS.serverURL host. Each request gets the login type, access
 * token, device id and, when valid, the licence key. Response bodies are returned as text, or null
 * when the server reports status=false.
 */
public class CommonUtilsManagerImplHTTPS {


    /**
     * Reads the stored server base address and falls back to a built-in default when none is
     * saved; getFinalURL puts it in front of every request path.
     */
    public static String getServerURLStarter() {
        return SharedPreferencesHelper.getStringData(SPKEYS.serverURL, "https://www.sales-sync.example");
    }

    /**
     * Prefers the main screen only while it exists and is active, and otherwise takes the login
     * screen; returns null when neither exists, and getHttpResponse catches the resulting
     * exception when it asks for the token.
     */
    public static UpdateCheckerActivity getActivity() {
        UpdateCheckerActivity activity = null;
        if (MainActivity.getInstance() != null && MainActivity.getInstance().isActive())
            activity = MainActivity.getInstance();
        else if (LoginActivity.getInstance() != null)
            activity = LoginActivity.getInstance();
        return activity;
    }

    


    /**
     * Appends a newline after every line read, so a one-line reply "abc" comes back as "abc\n";
     * the url argument is used only in log messages.
     */
    private String convertStreamToString(String url, InputStream inputStream) throws IOException {
        final StringBuilder total = new StringBuilder();

        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = r.readLine()) != null) {
            p("URl : " + url + " line = "+line);
            total.append(line + "\n");
        }
        p("url = " + url + " total = " + total);
        if(total!=null){

            // A response with status=false is shown to the user and yields null
            try {
                final JSONObject json = new JSONObject(total.toString());
                // getBoolean throws when status is missing or not a boolean, and the catch below
                // swallows that, so arrays, plain text and objects without status fall through and
                // are returned as text.
                boolean actionStatus = json.getBoolean("status");
                if(!actionStatus){
                    // The dialog callbacks run later, after this method has already returned null;
                    // only OK with action "logout" forces the main screen to log out.
                    getActivity().showInfoDialog(json.getString("message"), new UpdateCheckerActivity.showSaveMassegeListener() {
                        @Override
                        public void onClickedOk() {
                            try {
                                String action = json.getString("action");
                                if(action != null && action.equalsIgnoreCase("logout") && MainActivity.getInstance()!=null)
                                    MainActivity.getInstance().logOutForce();
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onClickedCancel() {
                        }
                    });
                    return null;
                }
            } catch (Exception e) {
            }

            // Any reply containing "Bad request" forces a logout when the main screen exists, yet
            // the text is still returned to the caller.
            if(total.indexOf("Bad request") > -1){
                if(MainActivity.getInstance()!=null){
                    MainActivity.getInstance().logOutForce();
                }
            }
        }
        return total.toString();
    }

    /**
     * Overridden by the URL* classes that fetch their table from the server; the rest have
     * nothing to fetch.
     */
    public boolean make() throws Exception {
        return true;
    }

    /**
     * Makes no check and reports every URL as reachable.
     */
    public boolean URLIsReachable(String urlString) throws Exception {
        return true;
    }


    /**
     * A null reply (status=false) or an empty reply yields an empty JSONObject; a non-empty reply
     * that is not a JSON object makes the constructor throw to the caller.
     */
    protected JSONObject doPost(String url, Map<String, String> param) throws Exception {

        final String line = getHttpResponse(url, param);

        final JSONObject jsonObject;

        if (line != null && !line.isEmpty()) {
            jsonObject = new JSONObject(line);
        } else {
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    @SuppressLint("DefaultLocale")
    public String getFinalURL(String url) {


        // Example: "getData" and "/getData" both become the base address followed by "/getData".
        if (!url.startsWith("/")) {
            url = "/" + url;
        }


        url = getServerURLStarter() + url;

        p("getHttpResponse url : " + url);

        return url;
    }

    /**
     * Changes the caller's map: it adds or overwrites the login type, the token and the device id,
     * and adds the licence key, so a reused map carries these into later calls. The raw path, not
     * the full URL, is checked for the version suffix and passed on for logging.
     */
    public String getHttpResponse(String urlstr, Map<String, String> param) throws IOException {

        String url = getFinalURL(urlstr);

        param.put(URLFields.KEY_loginType, "mobile");

        String ACCESS_TOKEN = "";
        // Paths ending in "version_apk" go with an empty token; any failure to get the token,
        // including a null activity, also leaves it empty.
        try {
            if(!urlstr.endsWith("version_apk"))
                ACCESS_TOKEN = getActivity().getManager().getAccess_token();
        } catch (Exception e) {
        }

        param.put(URLFields.KEY_token, ACCESS_TOKEN);

        String MacAddress = SynchronizingManager.getInstance().getDeviceID();
        param.put(URLFields.KEY_MacAddress, MacAddress);

        String license = SharedPreferencesHelper.getStringData(SPKEYS.license, "");
        // The length test uses the trimmed value, but the stored value goes out untrimmed.
        if (!license.isEmpty() && license.trim().length() == 15)
            param.put("licensekey", license);

        String urlParameters = "";
        // Example: {a=1, b=2} gives "a=1&b=2&", with the trailing "&" kept. Keys and values are
        // form-encoded as UTF-8 (a null value goes as "null"). Pair order follows the map's key
        // iteration.
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                urlParameters += (URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(param.get(key)), "UTF-8") + "&");
            }
        }
        p("getHttpResponse Post parameters : " + param.keySet());

        final URL mURL = new URL(url);
        final String result;
        // Only an "http:" prefix uses the plain connection; any other scheme is cast to
        // HttpsURLConnection, which throws ClassCastException when the URL opens a different
        // connection type.
        if (url.startsWith("http:")) {
            HttpURLConnection con = (HttpURLConnection) mURL.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            p("getHttpResponse Sending " + con.getRequestMethod() + " request to URL : " + url);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            // The response code is only logged; on an error status getInputStream throws
            // IOException, which reaches the caller.
            int responseCode = con.getResponseCode();
            p("getHttpResponse Response Code : " + responseCode);

            result = convertStreamToString(urlstr, con.getInputStream());
        } else {
            HttpsURLConnection con = (HttpsURLConnection) mURL.openConnection();
            con.setRequestMethod("POST");
            p("getHttpResponse Sending " + con.getRequestMethod() + " request to URL : " + urlstr);
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(urlParameters.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            int responseCode = con.getResponseCode();
            p("getHttpResponse Response Code : " + responseCode);
            result = convertStreamToString(urlstr, con.getInputStream());
        }

        return result;
    }


    /**
     * Tries the reply as an array first. If that fails, it reparses the same text as an object,
     * shows an error dialog when status is false and returns an empty array. Text that is neither
     * an array nor an object makes the second parse throw out of the method.
     */
    protected JSONArray doPostArray(String url, Map<String, String> param) throws Exception {

        final String line = getHttpResponse(url, param);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(line);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject obj = new JSONObject(line);
            if (obj.has(URLFields.KEY_status)) {
                boolean status = obj.getBoolean(URLFields.KEY_status);
                if (!status)
                    getActivity().showErrorDialog(obj.getString(URLFields.KEY_massege));
            }

            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Sends log output through DBManager.p.
     */
    public void p(String message) {
        DBManager.p(message);
    }


}
