package info.androidhive.imageslider.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Utils {

	public Utils(Context context) {
	}

	/**
	 * Paths of the images (extensions in AppConstant.FILE_EXTN, any case) in the folder, sorted
	 * by name so the grid and the full-screen pager show the same order. A missing or empty
	 * folder gives an empty list.
	 */
	public ArrayList<String> getFilePaths(String folderPath) {
		ArrayList<String> filePaths = new ArrayList<String>();
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (file.isFile() && dot >= 0
						&& AppConstant.FILE_EXTN.contains(name.substring(dot + 1).toLowerCase()))
					filePaths.add(file.getAbsolutePath());
			}
		}
		Collections.sort(filePaths);
		return filePaths;
	}

	/**
	 * Decodes the image scaled down by a power of two so that it is still at least size pixels
	 * wide and high. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeFile(String filePath, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);
		int scale = 1;
		while (size > 0 && o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size)
			scale *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, o2);
	}
}
