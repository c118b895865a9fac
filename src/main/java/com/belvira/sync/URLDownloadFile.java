/*
 * Downloads product icon files into a ProductLogo folder on external storage. Creating the
 * singleton asks the server for the base icon URL and keeps it in a static field. DownloadFromUrl
 * builds the base URL plus "/" plus the file name; it skips empty names, names that resolve
 * outside the folder and files already on disk, and streams the rest through downloadSaveFile.
 * getFilesFromFolder and deleteFiles let callers list the cached icons by name and remove them.
 */
package com.belvira.sync;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class URLDownloadFile extends CommonUtilsManagerImplHTTPS {

	private static String URl_GetIconLink = "/mobile/default/GetIconPath";
	/**
	 * Stays empty if the server call fails, and DownloadFromUrl then does nothing.
	 */
	private static String link = "";
	private static URLDownloadFile instance = null;
	String ProductLogo = "/AraqichData/ProductLogo/";

	public URLDownloadFile() {
		// The first getInstance call therefore waits for this network request.
		makeLinkFromServer();
	}

	public void makeLinkFromServer() {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject js = doPost(URl_GetIconLink, params);
			p("url JSONObject " + URl_GetIconLink + " : " + js);
			if (js != null) {
				// Static, so the value is shared by every instance.
				link = js.getString("Result");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static URLDownloadFile getInstance() {
		if (instance == null) {
			instance = new URLDownloadFile();
		}
		return instance;
	}

	public File getParentFolder() {
		File sd = Environment.getExternalStorageDirectory();
		// The path is taken relative to the external storage root.
		File folder = new File(sd, ProductLogo);
		if (!folder.exists()) {
			// Created on demand, including any missing parent folders.
			folder.mkdirs();
		}
		return folder;
	}

	public HashMap<String, File> getFilesFromFolder() {
		HashMap<String, File> map=new HashMap<String, File>();
		 // listFiles returns null when the folder cannot be read, and the map then stays empty.
		 File[] list = getParentFolder().listFiles();
		 if (list != null) {
			 for (File file : list) {
				 // Keyed by plain file name, the same form of name that DownloadFromUrl takes.
				 map.put(file.getName(), file);
			 }
		 }
		 return map;
	}

	public void deleteFiles(HashMap<String, File> map) {
		// Deletes every file in the map, wherever it lives.
		Iterator<File> myVeryOwnIterator = map.values().iterator();
		while (myVeryOwnIterator.hasNext()) {
			File ff = myVeryOwnIterator.next();
			if (ff.exists()) {
				ff.delete();
			}
		}
	}

	public void DownloadFromUrl(String fileName) throws IOException {
		// Returns without error when the base link is unknown or no name is given.
		if (link.isEmpty() || fileName == null || fileName.isEmpty()) {
			return;
		}
		File folder = getParentFolder();
		File file = new File(folder, fileName);
		// Canonical paths resolve "..", so a name like "../x.png" ends up outside folderPath and
		// is skipped. The added separator keeps a sibling folder such as "ProductLogo2" from
		// passing the prefix check.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(folderPath)) {
			return;
		}
		p("Icon File Name : " + file.getPath() + " exists = " + file.exists());
		// An existing file is taken as complete and is never downloaded again.
		if (file.exists()) {
			return;
		}
		// Only spaces are escaped; for example "red cup.png" becomes "red%20cup.png".
		String escapedName = fileName.replace(" ", "%20");
		URL url = new URL(link + "/" + escapedName);
		p("Starting download......from " + url);
		downloadSaveFile(url, file);

	}

	public void downloadSaveFile(URL url, File fileTarget)	throws IOException {

		long startTime = System.currentTimeMillis();
		try {

			// The connection is opened and connected, then openStream opens a second connection
			// that supplies the data.
			URLConnection conection = url.openConnection(); conection.connect();
			InputStream input = new BufferedInputStream(url.openStream(), 8192);
			OutputStream output = new FileOutputStream(fileTarget);
			byte data[] = new byte[1024];
			int count;
			
			// read returns -1 at end of stream, and each pass writes only the count bytes just
			// read.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			
			/** closing streams. **/
			output.close();
			input.close();
			// Elapsed time is in whole seconds, so a download under one second reports 0.
			p("Download Completed in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec File : " + fileTarget.getPath());
		} catch (Exception e) {
			Log.e("Error: ", "" + e.getMessage());
			// a partial file would pass the existence check and never be fetched again
			fileTarget.delete();
			// Wraps every failure, runtime ones included, as an IOException for the caller.
			throw new IOException(e);
		}
	}

}
