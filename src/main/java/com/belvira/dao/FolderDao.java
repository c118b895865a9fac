/*
 * Maps Folder entities to the FOLDER table for greenDAO. createTable and dropTable manage the
 * schema, bindValues turns an entity into the parameters of an insert or update, and the two
 * readEntity methods turn a cursor row back into an entity. Columns are addressed by position, so
 * the Properties ordinals, the CREATE TABLE column order, the 1-based bind indexes and the cursor
 * offsets must stay aligned. The primary key is the text SYSTEM_ID supplied by the entity, not a
 * generated row id. Entities read or inserted through this DAO receive the DaoSession so their own
 * relations can resolve.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FOLDER".
*/
public class FolderDao extends AbstractDao<Folder, String> {

    public static final String TABLENAME = "FOLDER";

    /**
     * Properties of entity Folder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark SYSTEM_ID as the primary key. Each ordinal is that
         * column's position in select lists and cursor offsets.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property OrderNumber = new Property(1, Long.class, "orderNumber", false, "ORDER_NUMBER");
        /**
         * Declared as java.util.Date but stored in an INTEGER column as milliseconds; bindValues
         * and readEntity do the conversion.
         */
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property UpdatedAt = new Property(4, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        /**
         * A primitive int, matching FOLDER_TYPE NOT NULL, so the entity can never hold null here.
         */
        public final static Property FolderType = new Property(5, int.class, "folderType", false, "FOLDER_TYPE");
        public final static Property Parent_systemID = new Property(6, String.class, "parent_systemID", false, "PARENT_SYSTEM_ID");
    };

    /**
     * Set only by the two-argument constructor. With the one-argument constructor, attachEntity
     * hands entities a null session.
     */
    private DaoSession daoSession;

    public FolderDao(DaoConfig config) {
        super(config);
    }
    
    public FolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the schema be created on every open without failing on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FOLDER' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'ORDER_NUMBER' INTEGER," + // 1: orderNumber
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'NAME' TEXT," + // 3: name
                "'UPDATED_AT' INTEGER," + // 4: updatedAt
                "'FOLDER_TYPE' INTEGER NOT NULL ," + // 5: folderType
                "'PARENT_SYSTEM_ID' TEXT);"); // 6: parent_systemID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FOLDER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Folder entity) {
        // Clearing first matters because the statement is reused. A column whose value is null is
        // simply not bound, and after clearBindings it is written as NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
        // Bind positions are 1-based, one more than the Property ordinal. The system id is bound
        // without a check because its column is the NOT NULL key.
        stmt.bindString(1, entity.getSystemID());
 
        Long orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(2, orderNumber);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as epoch milliseconds. A Date whose getTime() is 1500 is stored as 1500 and
            // read back as new Date(1500).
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
        // Always bound, since folderType is a primitive int and the column is NOT NULL.
        stmt.bindLong(6, entity.getFolderType());
 
        String parent_systemID = entity.getParent_systemID();
        if (parent_systemID != null) {
            stmt.bindString(7, parent_systemID);
        }
    }

    @Override
    protected void attachEntity(Folder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Folder readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getLong or getString alone
        // would not give back a null object. systemID and folderType skip the test because their
        // columns are NOT NULL.
        Folder entity = new Folder( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderNumber
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.getInt(offset + 5), // folderType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // parent_systemID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Folder entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the constructing variant above.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setOrderNumber(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setFolderType(cursor.getInt(offset + 5));
        entity.setParent_systemID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Folder entity, long rowId) {
        // The key is the entity's own text id, so the SQLite row id returned by the insert is
        // ignored.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Folder entity) {
        // A null entity yields a null key instead of throwing.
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
