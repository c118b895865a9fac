/*
 * Maps Unit entities to the UNIT table for greenDAO, keyed by the text column SYSTEM_ID with an
 * optional NAME. Unlike the keyless DAOs here, its key hooks return the system ID, so entities can
 * be found by that ID. It keeps no session and attaches none to entities.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "UNIT".
*/
public class UnitDao extends AbstractDao<Unit, String> {

    public static final String TABLENAME = "UNIT";

    /**
     * Properties of entity Unit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * true marks systemID as the primary key, which matches this DAO's String key type.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };

    public UnitDao(DaoConfig config) {
        super(config);
    }
    
    public UnitDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SYSTEM_ID is TEXT PRIMARY KEY NOT NULL, so two Units with the same ID cannot both be
        // inserted.
        db.execSQL("CREATE TABLE " + constraint + "'UNIT' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Unit entity) {
        stmt.clearBindings();
        // Bound without a null check: a Unit needs a systemID, and bindString throws on null.
        stmt.bindString(1, entity.getSystemID());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's columns, the same column readEntity reads as
        // systemID.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Unit readEntity(Cursor cursor, int offset) {
        Unit entity = new Unit( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Unit entity, int offset) {
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Unit entity, long rowId) {
        // The key is the text ID already on the entity, so the SQLite rowId is ignored.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Unit entity) {
        // A null entity gives a null key rather than an exception.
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
