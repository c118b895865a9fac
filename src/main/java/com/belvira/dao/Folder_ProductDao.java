/*
 * Stores Folder_Product links in the keyless FOLDER__PRODUCT table. Each row has two nullable text
 * columns naming a folder and a product, with no primary key, uniqueness or foreign-key
 * constraint, so duplicate or partial links are accepted. Because the key type is Void, every key
 * hook returns null, and rows can be found only by querying their columns. The two _query methods
 * serve the to-many relations of Folder and Product. Each builds its query once, caches it on the
 * DAO, and then runs a per-thread copy with the requested id.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "FOLDER__PRODUCT".
*/
public class Folder_ProductDao extends AbstractDao<Folder_Product, Void> {

    public static final String TABLENAME = "FOLDER__PRODUCT";

    /**
     * Properties of entity Folder_Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The false flag means neither column is a key.
         */
        public final static Property Folder_fID = new Property(0, String.class, "Folder_fID", false, "FOLDER_F_ID");
        public final static Property Product_fID = new Property(1, String.class, "Product_fID", false, "PRODUCT_F_ID");
    };

    /**
     * Set only by the two-argument constructor. Without it, attached links get a null session, and
     * their lazy getters throw.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and shared by all threads; the synchronized block in each query method
     * guards its creation.
     */
    private Query<Folder_Product> folder_Folder_ProductListQuery;
    private Query<Folder_Product> product_Folder_ProductListQuery;

    public Folder_ProductDao(DaoConfig config) {
        super(config);
    }
    
    public Folder_ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no key and no NOT NULL constraint, so any pair can be inserted, including two
        // nulls or a repeated pair.
        db.execSQL("CREATE TABLE " + constraint + "'FOLDER__PRODUCT' (" + //
                "'FOLDER_F_ID' TEXT," + // 0: Folder_fID
                "'PRODUCT_F_ID' TEXT);"); // 1: Product_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOLDER__PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Folder_Product entity) {
        // After clearBindings, a null id stays unbound and is written as NULL rather than as the
        // previous row's value.
        stmt.clearBindings();
 
        String Folder_fID = entity.getFolder_fID();
        if (Folder_fID != null) {
            stmt.bindString(1, Folder_fID);
        }
 
        String Product_fID = entity.getProduct_fID();
        if (Product_fID != null) {
            stmt.bindString(2, Product_fID);
        }
    }

    @Override
    protected void attachEntity(Folder_Product entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Folder_Product readEntity(Cursor cursor, int offset) {
        Folder_Product entity = new Folder_Product( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // Folder_fID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // Product_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folder_Product entity, int offset) {
        entity.setFolder_fID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setProduct_fID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Folder_Product entity, long rowId) {
        // The row id from the insert is not kept, so the link has no identity.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Folder_Product entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "Folder_ProductList" to-many relationship of Folder. */
    public List<Folder_Product> _queryFolder_Folder_ProductList(String Folder_fID) {
        synchronized (this) {
            if (folder_Folder_ProductListQuery == null) {
                QueryBuilder<Folder_Product> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0. The real folder id is put in by setParameter
                // on each call.
                queryBuilder.where(Properties.Folder_fID.eq(null));
                folder_Folder_ProductListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not clash with other threads using the cached query.
        Query<Folder_Product> query = folder_Folder_ProductListQuery.forCurrentThread();
        query.setParameter(0, Folder_fID);
        // An id that no row carries yields an empty list.
        return query.list();
    }

    /** Internal query to resolve the "Folder_ProductList" to-many relationship of Product. */
    public List<Folder_Product> _queryProduct_Folder_ProductList(String Product_fID) {
        synchronized (this) {
            if (product_Folder_ProductListQuery == null) {
                QueryBuilder<Folder_Product> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Product_fID.eq(null));
                product_Folder_ProductListQuery = queryBuilder.build();
            }
        }
        // Same cached, per-thread pattern as the folder query, filtered on PRODUCT_F_ID.
        Query<Folder_Product> query = product_Folder_ProductListQuery.forCurrentThread();
        query.setParameter(0, Product_fID);
        return query.list();
    }

}
