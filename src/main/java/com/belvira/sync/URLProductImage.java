/*
 * Mirrors the server's list of product image URLs into a local folder on external storage in a
 * background task. fill() stores the progress viewer and completion callback in fields, cancels
 * any running task and starts a new one. The task downloads each listed image that is missing
 * locally, then deletes every file under the image folder that the server no longer lists.
 * stopDownloading() clears the task's continue flag, which the loop checks before each entry.
 */
package com.belvira.sync;

import android.os.AsyncTask;
import android.os.Environment;

import com.belvira.UpdateMessageSenderProgress;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class URLProductImage extends CommonUtilsManagerImplHTTPS {

	private static URLProductImage inistance = null;

	private static String URl_ProductImagePathes = "/mobile/default/productImage";
	/**
	 * The single running task; a new fill() cancels the old one first.
	 */
	private fillTask fil;
	private UpdateMessageSenderProgress messageViewer;
	private DBUpdaterV2.OnUpdateCompletedCallback callback;

	public static URLProductImage getInstance() {
		if (inistance == null) {
			inistance = new URLProductImage();
		}
		return inistance;
	}

	public void fill(UpdateMessageSenderProgress messageV,
			DBUpdaterV2.OnUpdateCompletedCallback callb) {
		this.messageViewer = messageV;
		this.callback = callb;
		if (fil != null) {
			fil.cancel(true);
			fil = null;
		}
		fil = new fillTask();
		fil.execute();
	}

	public void stopDownloading() {
		if (fil != null) {
			fil.stop();
		}
	}

	private class fillTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set true in onPreExecute and cleared by stop(); a false value ends the loop at the next
		 * entry without calling the callback.
		 */
		boolean toContinue = false;

		public void stop() {
			this.toContinue = false;
		}

		@Override
		protected void onPreExecute() {
			toContinue = true;
		}

		@Override
		protected Void doInBackground(String... params) {

			try {

				HashMap<String, String> prms = new HashMap<String, String>();

				JSONArray js = doPostArray(URl_ProductImagePathes, prms);

				List<File> list = new ArrayList<File>();

				File sd = Environment.getExternalStorageDirectory();

				if (js != null) {
					if (messageViewer != null) {
						// One extra step beyond the entries is kept for the cleanup phase,
						// finished at the end.
						messageViewer.setProgMax(js.length() + 1);
					}

					for (int i = 0; i < js.length(); i++) {

						if (!toContinue) {
							this.cancel(true);
							return null;

						}

						String f = (String) js.get(i);

						int indexProductImage = f.indexOf("productImage");

						String folderName = f.substring(indexProductImage);

						File dataFolder = new File(sd + "/AraqichData");

						File file = new File(dataFolder, folderName);

						// Entries whose path, after resolving "..", leaves the data folder are
						// skipped and never downloaded.
						if (!isInsideFolder(dataFolder, file)) {
							continue;
						}

						File targetFolder = file.getParentFile();

						if (!targetFolder.exists()) {
							targetFolder.mkdirs();
						}

						if (messageViewer != null) {
							messageViewer.sendMessage("Downloading Images \n" +
									" ...(" + (i + 1) + " / " + js.length() + ") ");
							messageViewer.setValue(messageViewer.getValue() + 1);

						}
						if (!file.exists()) {

							// Spaces are encoded only for the request; the local file name keeps
							// them, so the existence check above still matches.
							f = f.replace(" ", "%20");

							URL url = new URL(f);

							p("url = " + url);

							// A failed download is ignored, and the file is still listed below so
							// it is not counted as stale.
							try {
								URLDownloadFile.getInstance().downloadSaveFile(
										url, file);
							} catch (Exception ex) {

							}
						}

						list.add(file);

						if (messageViewer != null) {
							messageViewer.setValuePlusOne();
						}
					}

					// Cleanup only runs when the loop finished without being stopped.
					if (toContinue) {
						if (messageViewer != null) {
							messageViewer.sendMessage("Deleting unnecessary Files");
						}

						File imageFileroot = new File(sd + "/AraqichData/productImage");

						// files on disk that are no longer listed by the server get deleted
						HashMap<String, File> oldFileList = new HashMap<String, File>();
						getFilesFromFolder(imageFileroot, oldFileList);

						Iterator<File> iterator = list.iterator();
						while (iterator.hasNext()) {
							File si = iterator.next();
							// Both maps use getPath() strings built from the same folder prefix,
							// so listed files are removed and only unlisted ones remain to delete.
							oldFileList.remove(si.getPath());
						}

						URLDownloadFile.getInstance().deleteFiles(oldFileList);
					}

					if (messageViewer != null) {
						messageViewer.setValuePlusOne();
					}
				}

				// The callback runs on the background thread, and must have been supplied to
				// fill().
				callback.onSuccess();

			} catch (Exception ex) {
				callback.onError("" + ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Comparing canonical paths with a trailing separator means the folder itself, or a sibling
	 * such as AraqichData2, does not count as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Walks the folder recursively, adding each regular file keyed by its path; a missing folder
	 * gives a null listing and adds nothing.
	 */
	public void getFilesFromFolder(File folder, HashMap<String, File> files) {

		File[] fList = folder.listFiles();

		if (fList == null) {
			return;
		}

		for (File file : fList) {
			if (file.isFile()) {
				files.put(file.getPath(), file);
			} else if (file.isDirectory()) {
				getFilesFromFolder(file, files);
			}
		}
	}
}
