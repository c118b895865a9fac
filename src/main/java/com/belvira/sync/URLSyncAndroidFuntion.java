/*
 * Asks the server for the Android sync payload, passing whether orders should be included, and
 * returns the response object as received.
 */
package com.belvira.sync;

import java.util.HashMap;

import org.json.JSONObject;

public class URLSyncAndroidFuntion extends CommonUtilsManagerImplHTTPS {

    private static URLSyncAndroidFuntion inistance = null;

    private static String URl_Test = "/mobile/defaultA/syncAndroid";

    public static URLSyncAndroidFuntion getInstance() {
        if (inistance == null) {
            inistance = new URLSyncAndroidFuntion();
        }
        return inistance;
    }

    public JSONObject make(boolean withOrders) throws Exception {

        HashMap<String, String> params = new HashMap<String, String>();

        // Sent as the text "true" or "false".
        params.put("withOrders", "" + withOrders);

        return doPost(URl_Test, params);
    }

}
