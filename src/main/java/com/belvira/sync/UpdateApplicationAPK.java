/*
 * Downloads a named application package over HTTP, saves it to the Download folder and opens the
 * system installer on it. The first task argument is the package name, joined to the server's
 * /apk/ path. A 200 response streams the body to a fixed file and starts the install intent
 * through the login screen's instance, then exits the process; other responses do nothing, and
 * exceptions are logged.
 */
package com.belvira.sync;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.belvira.db.DBManager;
import com.belvira.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApplicationAPK extends AsyncTask<String, Void, Void> {

    /**
     * Instance field, built when the task is created and extended once in doInBackground.
     */
    private String URL_APK_DOWNLOAD = CommonUtilsManagerImplHTTPS.getServerURLStarter() + "/apk/";

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Void result) {

    }

    @Override
    protected Void doInBackground(String... arg0) {

        try {

            DBManager.p("arg0d = " + arg0);

            if (arg0 != null && arg0[0] != null) {
                DBManager.p("Aloooooooooooooo : " + arg0[0]);
            }

            // For an argument "v5" the request goes to the server root followed by /apk/v5.apk.
            URL_APK_DOWNLOAD += arg0[0] + ".apk";

            URL url = new URL(URL_APK_DOWNLOAD);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();

            DBManager.p("--------- c.getURL() = " + c.getURL()
                    + " c.getResponseCode() = " + c.getResponseCode());

            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {

                String PATH = Environment.getExternalStorageDirectory() + "/Download/";

                File file = new File(PATH);

                DBManager.p("--------- file = " + file.getPath() + " exists : "
                        + file.exists());

                file.mkdirs();

                File outputFile = new File(file, "araqich.apk");

                DBManager.p("--------- outputFile = " + outputFile.getPath()
                        + " exists : " + outputFile.exists());

                // An earlier download is removed so the new package is written into a fresh file.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                DBManager.p("--------- is available File Size = " + is.available());
                // getContentLength() is -1 when the server sends no length, so the copy also runs
                // then; only an explicit zero length is reported as missing.
                if (c.getContentLength() != 0) {

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // Copies in 1 KB chunks until read() reports end of stream.
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);
                    }
                    fos.close();
                    is.close();

                    // hand the downloaded package to the system installer
                    File ff = new File(PATH + "/araqich.apk");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    DBManager.p("--------- ff = " + ff.getPath() + " exists : "
                            + ff.exists());
                    // A plain file URI with the package MIME type tells the system to open the
                    // installer for this file.
                    intent.setDataAndType(Uri.parse("file://" + ff.getPath()),
                            "application/vnd.android.package-archive");
                    // Needed because the activity is started outside a normal task-start path from
                    // this background thread.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginActivity.getInstance().startActivity(intent);
                } else {
                    LoginActivity.getInstance().makeLog("Update error! The File Not Found " + c.getURL());
                    Log.e("------- UpdateAPP", "Update error! " + "The File Not Found " + c.getURL());
                }

                // The process exits after any 200 response, whether the install screen was opened
                // or the empty-file error was logged.
                System.exit(-1);
            }
        } catch (Exception e) {
            LoginActivity.getInstance().makeLog("Update error! " + e.getMessage());
            DBManager.p("--------- Update error = " + e.getMessage());
            Log.e("------- UpdateAPP", "Update error! " + e.getMessage());
        }
        return null;
    }
}
