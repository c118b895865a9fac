package com.belvira.dao;

import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Places a product in a folder. Folder_fID "0" is the root, which has no FOLDER row, so
 * getFolder() then returns null.
 */
public class Folder_Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Folder_fID;
	private String Product_fID;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	private Folder folder;
	private String folder__resolvedKey;

	private Product product;
	private String product__resolvedKey;

	public Folder_Product() {
	}

	public Folder_Product(String Folder_fID, String Product_fID) {
		this.Folder_fID = Folder_fID;
		this.Product_fID = Product_fID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	public String getFolder_fID() {
		return Folder_fID;
	}

	public void setFolder_fID(String Folder_fID) {
		this.Folder_fID = Folder_fID;
	}

	public String getProduct_fID() {
		return Product_fID;
	}

	public void setProduct_fID(String Product_fID) {
		this.Product_fID = Product_fID;
	}

	/** To-one relationship, resolved on first access. */
	public Folder getFolder() {
		String __key = this.Folder_fID;
		if (folder__resolvedKey == null || folder__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			FolderDao targetDao = daoSession.getFolderDao();
			Folder folderNew = targetDao.load(__key);
			synchronized (this) {
				folder = folderNew;
				folder__resolvedKey = __key;
			}
		}
		return folder;
	}

	/** To-one relationship, resolved on first access. */
	public Product getProduct() {
		String __key = this.Product_fID;
		if (product__resolvedKey == null || product__resolvedKey != __key) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ProductDao targetDao = daoSession.getProductDao();
			Product productNew = targetDao.load(__key);
			synchronized (this) {
				product = productNew;
				product__resolvedKey = __key;
			}
		}
		return product;
	}

	/** Never null: the loader inserts the result unchecked. */
	public static synchronized Folder_Product getFromJSON(JSONObject json) {
		Folder_Product folder_Product = new Folder_Product();
		try {
			NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
			folder_Product.setFolder_fID(noExJson.getString("idFolder"));
			folder_Product.setProduct_fID(noExJson.getString("idProduct"));
		} catch (Exception e) {
			DBManager.p("Error On JSON : " + json);
		}
		return folder_Product;
	}

}
