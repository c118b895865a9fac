/*
 * Stores PaymentType objects in a table keyed by their text systemID, with nullable name and
 * integer type columns. bindValues and the readEntity pair share the column order of Properties
 * and createTable. The key is read from column 0 and taken from the entity itself, never from
 * SQLite's rowId.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PAYMENT_TYPE".
*/
public class PaymentTypeDao extends AbstractDao<PaymentType, String> {

    public static final String TABLENAME = "PAYMENT_TYPE";

    /**
     * Properties of entity PaymentType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * true marks systemID as the primary key; position 0 here is bind parameter 1 and cursor
         * column offset + 0.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
    };

    public PaymentTypeDao(DaoConfig config) {
        super(config);
    }
    
    public PaymentTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SYSTEM_ID is NOT NULL, so an entity must have its systemID set before insert.
        db.execSQL("CREATE TABLE " + constraint + "'PAYMENT_TYPE' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PAYMENT_TYPE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PaymentType entity) {
        stmt.clearBindings();
        // Bound without a null check; Android's bindString rejects a null value, so a PaymentType
        // with no systemID fails here.
        stmt.bindString(1, entity.getSystemID());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer type is widened to long for SQLite's INTEGER column and is read back
            // with getInt.
            stmt.bindLong(3, type);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in column 0, taken relative to offset when the entity's columns
        // start later in the row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PaymentType readEntity(Cursor cursor, int offset) {
        PaymentType entity = new PaymentType( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PaymentType entity, int offset) {
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PaymentType entity, long rowId) {
        // rowId is ignored because the key is the entity's own text id, which insert does not
        // change.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PaymentType entity) {
        // A null entity yields a null key rather than an exception.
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
