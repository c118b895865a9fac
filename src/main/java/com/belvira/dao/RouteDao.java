/*
 * Persists Route objects in a six-column table keyed by text systemID, with creation and update
 * times stored as millisecond numbers. bindValues writes fields in Properties order, and the two
 * readEntity methods read them back at offset plus the same positions, so these places and
 * createTable must change together. attachEntity gives each entity the DaoSession held by this
 * DAO.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ROUTE".
*/
public class RouteDao extends AbstractDao<Route, String> {

    public static final String TABLENAME = "ROUTE";

    /**
     * Properties of entity Route.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Position 0, flagged true as the primary key; each position here equals the bind index
         * minus one and the cursor column after offset.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property OrderNumber = new Property(1, Long.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property UpdatedAt = new Property(4, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Manager_fID = new Property(5, String.class, "Manager_fID", false, "MANAGER_F_ID");
    };

    /**
     * Assigned only in the two-argument constructor; when the DAO is built through the
     * one-argument constructor, attachEntity hands entities null.
     */
    private DaoSession daoSession;

    public RouteDao(DaoConfig config) {
        super(config);
    }
    
    public RouteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both date columns are INTEGER because times are kept as millisecond counts; every column
        // other than SYSTEM_ID accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'ROUTE' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'ORDER_NUMBER' INTEGER," + // 1: orderNumber
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'NAME' TEXT," + // 3: name
                "'UPDATED_AT' INTEGER," + // 4: updatedAt
                "'MANAGER_F_ID' TEXT);"); // 5: Manager_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROUTE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Route entity) {
        // Clearing first means each null field skipped below binds as NULL, not as a value from an
        // earlier entity.
        stmt.clearBindings();
        // systemID is bound without a check; Android's bindString throws on null, so systemID must
        // be set before insert.
        stmt.bindString(1, entity.getSystemID());
 
        Long orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(2, orderNumber);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // A Date is written as getTime(); a Date of 5000 ms becomes 5000, and readEntity turns
            // it back into new Date(5000).
            stmt.bindLong(3, createdAt.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt.getTime());
        }
 
        String Manager_fID = entity.getManager_fID();
        if (Manager_fID != null) {
            stmt.bindString(6, Manager_fID);
        }
    }

    @Override
    protected void attachEntity(Route entity) {
        // Called after super so that the entity is registered before it receives this DAO's
        // session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Route readEntity(Cursor cursor, int offset) {
        // Reads columns at offset plus position, so with offset 3 the name comes from cursor
        // column 6; isNull turns SQL NULL into null for every column but the key.
        Route entity = new Route( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderNumber
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // Manager_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Route entity, int offset) {
        // Overwrites every field of an existing entity, the key included, from the row at offset.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setOrderNumber(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setManager_fID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Route entity, long rowId) {
        // rowId is ignored: the key is the entity's text id, which insert leaves unchanged.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Route entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getSystemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
