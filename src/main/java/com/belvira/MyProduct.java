package com.belvira;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvira.adapters.ProductMyItemAdapter;

import java.io.File;

/**
 * Common view of a product and a folder, so both can be shown in one product list.
 */
public abstract class MyProduct {

	public abstract String getSystemID();

	public abstract Long getOrderNumber();

	public abstract String getName();

	public abstract boolean isFolder();

	/** Path of the downloaded icon file, or null when there is none. */
	public abstract String getLogoPath();

	/**
	 * The rounded icon read from getLogoPath(); otherwise the shared folder or no-image icon of
	 * ProductMyItemAdapter, which is null until an adapter has been created.
	 */
	public Bitmap getLogoImage() {
		if (isFolder()) {
			return ProductMyItemAdapter.fileiconFolder;
		}
		String path = getLogoPath();
		if (path != null && new File(path).canRead()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				return RoundedImageView.createRoundImage(bitmap);
			}
		}
		return ProductMyItemAdapter.fileiconNoImage;
	}

}
