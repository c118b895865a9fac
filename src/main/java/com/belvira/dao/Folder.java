/*
 * Stores a persistent folder that forms a tree: each folder names its parent through
 * parent_systemID and links to products through Folder_Product rows. A DaoSession, attached with
 * __setDaoSession, is needed before the relation queries and the delete, update and refresh calls
 * can run; without it they throw DaoException. Because Folder extends MyProduct,
 * getProductsAndFolders can return its products (fetched by DBManager) and its subfolders (queried
 * by parent key) in one list. Two JSON readers build detached folders with different key sets: the
 * JSON constructor reads createdAt, name, orderNumber and systemID, while getFromJSON reads name,
 * idParent and IdFolder. toJson writes back the constructor's key set.
 */
package com.belvira.dao;

import com.belvira.MyProduct;
import com.belvira.db.DBManager;
import com.evrono.NoExceptionJsonObject;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folder extends MyProduct implements Serializable {

    private static final long serialVersionUID = -9052042694230615817L;

    private  String systemID;
    private  Long orderNumber;
    private  Date createdAt;
    private  String name;
    private  Date updatedAt;
    private  int folderType;
    private  String parent_systemID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FolderDao myDao;

    private List<Folder_Product> folder_ProductList;

	public Folder() {
	}

    public Folder(String systemID) {
        this.systemID = systemID;
    }

    public Folder(String systemID, Long orderNumber, Date createdAt, String name, Date updatedAt, int folderType, String parent_systemID) {
        this.systemID = systemID;
        this.orderNumber = orderNumber;
        this.createdAt = createdAt;
        this.name = name;
        this.updatedAt = updatedAt;
        this.folderType = folderType;
        this.parent_systemID = parent_systemID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is taken from the session, so passing null detaches both at once and makes
        // delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getFolderDao() : null;
    }

    @Override
    public String getSystemID() {
        return systemID;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    @Override
    public Long getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Long orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getFolderType() {
        return folderType;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public String getParent_systemID() {
        return parent_systemID;
    }

    public void setParent_systemID(String parent_systemID) {
        this.parent_systemID = parent_systemID;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Folder_Product> getFolder_ProductList() {
        // A null cache means the list was never loaded or was reset, so only then is the relation
        // queried.
        if (folder_ProductList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Folder_ProductDao targetDao = daoSession.getFolder_ProductDao();
            // Link rows are matched on this folder's current systemID; if systemID changes later,
            // the cached list stays stale until resetFolder_ProductList is called.
            List<Folder_Product> folder_ProductListNew = targetDao._queryFolder_Folder_ProductList(systemID);
            // The query runs outside the lock, so two threads may both query; the re-check lets
            // the first assignment win, and the other thread's result is discarded.
            synchronized (this) {
                if(folder_ProductList == null) {
                    folder_ProductList = folder_ProductListNew;
                }
            }
        }
        return folder_ProductList;
    }
    

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolder_ProductList() {
        // Synchronized on the same monitor as the check-and-set in getFolder_ProductList, so a
        // reset cannot land between that check and its assignment.
        folder_ProductList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

 

	/* Start Non Generated Code */

public Folder( JSONObject json) {
	
	// Preloading an empty list makes getFolder_ProductList return this list without querying, even
	// if a session is attached later, until resetFolder_ProductList clears it.
	this.folder_ProductList = new ArrayList<Folder_Product>();
	try {
		
		NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
		
		
		// Both fields point to one Date instance. parent_systemID and folderType are not read
		// here, so they stay null and 0.
		this.createdAt = this.updatedAt = new Date( noExJson.getLong("createdAt"));
		this.name = noExJson.getString("name");
		this.orderNumber = noExJson.getLong("orderNumber");
		this.systemID = noExJson.getString("systemID");
		
	} catch (JSONException e) {
			e.printStackTrace();
	}	
}

/**
 * Returns null rather than a partly filled object if any put throws JSONException, so callers must
 * check for null.
 */
public JSONObject toJson() {
	
	JSONObject json = new JSONObject();
	try {
		
		// A folder built by getFromJSON has no createdAt; the key is then left out.
		json.put("createdAt", createdAt != null ? createdAt.getTime() : null);
		json.put("name", this.getName());
		json.put("orderNumber", this.getOrderNumber());
		json.put("systemID", this.getSystemID());
		
	} catch (JSONException e) {
		e.printStackTrace();
		json = null;
	}
	
	return json;
}



/**
 * Entries are keyed by systemID, so a later entry with the same systemID replaces an earlier one.
 * An entry that getJSONObject cannot read is skipped and the loop carries on.
 */
public static HashMap<String, Folder> storeInMap(JSONArray array) {
	
	HashMap<String, Folder> map = new HashMap<String, Folder>();
	for (int i = 0; i < array.length(); i++) {
		try {
			Folder item = new Folder (array.getJSONObject(i));
			map.put(item.getSystemID(), item);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	return map;
}



/**
 * Subfolders are the folders whose parent_systemID equals this systemID. The query runs on every
 * call and nothing is cached, so the ArrayList created first is simply replaced.
 */
public List<Folder> getFoldersList() {
	List<Folder> FoldersList = new ArrayList<Folder>();
	
	if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
    }
	
	FolderDao targetDao = daoSession.getFolderDao();
	
	synchronized (this) {
		FoldersList = targetDao.queryBuilder().where(FolderDao.Properties.Parent_systemID.eq(this.systemID)).list();
	}

	return FoldersList;
}


/**
 * Products come first, then subfolders. The product part goes through DBManager, but the folder
 * part still throws DaoException when the folder is detached.
 */
public List<MyProduct> getProductsAndFolders() {
	
	List<MyProduct> list = new ArrayList<MyProduct>();
	
	list.addAll(getProducts());
	list.addAll(getFoldersList());
	
	return list;
}


/**
 * Built from the cached Folder_Product relation; links whose product resolves to null are skipped.
 */
public List<Product> getProductsxx() {
	List<Product> products = new ArrayList<Product>();
	
	for (Folder_Product fp : getFolder_ProductList()) {
		if ( fp.getProduct() != null ) {
			products.add(fp.getProduct());
		}
	}
	return products;
}

public List<Product> getProducts() {
	return DBManager.getInstance().fillFolderProducts(this);
}
@Override
public boolean isFolder() {
	return true;
}

@Override
public String toString() {
	
	return getSystemID() + " - "+ getName();
}




/**
 * Static synchronized, so calls are serialized on the Folder class. Any exception while parsing is
 * logged through DBManager.p together with the raw JSON, and null is returned. folderType is fixed
 * at 0, while createdAt and orderNumber stay null.
 */
public synchronized static Folder getFromJSON(JSONObject json) {
	Folder myFolder = null;
	try {
		NoExceptionJsonObject noExJson = new NoExceptionJsonObject(json);
		myFolder = new Folder();
		synchronized (myFolder) {
			myFolder.setFolderType(0);
			myFolder.setName(noExJson.getString("name"));
			myFolder.setParent_systemID(noExJson.getString("idParent"));
			myFolder.setSystemID(noExJson.getString("IdFolder"));
		}
	} catch (Exception e) {
		DBManager.p("Error on Parse JSON : " + json);
		myFolder = null;
	}
	
	return myFolder;
}


@Override
public String getLogoPath() {
	// Folders have no logo, so callers get null.
	return null;
}




 /* End Non Generated Code */
}
