/*
 * Maps ManagerLocation to the SQLite table MANAGER_LOCATION for greenDAO. Its three columns sit at
 * fixed indexes 0 to 2, and Properties, createTable, bindValues and both readEntity methods must
 * agree on that order. The key is the long systemID, which is also the SQLite rowid because the
 * column is declared INTEGER PRIMARY KEY.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "MANAGER_LOCATION".
*/
public class ManagerLocationDao extends AbstractDao<ManagerLocation, Long> {

    public static final String TABLENAME = "MANAGER_LOCATION";

    /**
     * Properties of entity ManagerLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to its offset; true marks
         * SystemID as the primary key.
         */
        public final static Property SystemID = new Property(0, long.class, "systemID", true, "SYSTEM_ID");
        public final static Property CreatedAt = new Property(1, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Lacation = new Property(2, String.class, "lacation", false, "LACATION");
    };


    public ManagerLocationDao(DaoConfig config) {
        super(config);
    }
    
    public ManagerLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATED_AT is NOT NULL, which matches bindValues always binding it; LACATION is the only
        // nullable column.
        db.execSQL("CREATE TABLE " + constraint + "'MANAGER_LOCATION' (" + //
                "'SYSTEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: systemID
                "'CREATED_AT' INTEGER NOT NULL ," + // 1: createdAt
                "'LACATION' TEXT);"); // 2: lacation
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MANAGER_LOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ManagerLocation entity) {
        // The statement is reused, so bindings are cleared first: when lacation is null, index 3
        // is left unbound and becomes NULL instead of keeping the previous row's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSystemID());
        stmt.bindLong(2, entity.getCreatedAt().getTime());
 
        String lacation = entity.getLacation();
        if (lacation != null) {
            stmt.bindString(3, lacation);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity be read from a cursor whose own columns start after other
        // columns.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ManagerLocation readEntity(Cursor cursor, int offset) {
        // Column 1 is turned back from epoch milliseconds into a Date, and column 2 is checked for
        // null before reading.
        ManagerLocation entity = new ManagerLocation( //
            cursor.getLong(offset + 0), // systemID
            new Date(cursor.getLong(offset + 1)), // createdAt
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // lacation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ManagerLocation entity, int offset) {
        entity.setSystemID(cursor.getLong(offset + 0));
        entity.setCreatedAt(new Date(cursor.getLong(offset + 1)));
        entity.setLacation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ManagerLocation entity, long rowId) {
        // With an INTEGER PRIMARY KEY, the rowid SQLite returns equals the bound key, e.g.
        // inserting systemID 42 returns 42, so this write leaves the value unchanged.
        entity.setSystemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ManagerLocation entity) {
        // Returns null only for a null entity. An entity that was never stored reports key 0,
        // since the field is a primitive long.
        if(entity != null) {
            return entity.getSystemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update and refresh be used on this DAO.
        return true;
    }
    
}
