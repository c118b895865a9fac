/*
 * Maps Manager entities to the MANAGER table for greenDAO, one row per user, keyed by the text
 * SYSTEM_ID that the entity brings. bindValues writes the five fields as bind parameters 1 to 5,
 * and the readEntity methods read them back from cursor offsets 0 to 4. Both follow the order of
 * the Properties ordinals and the CREATE TABLE columns, so these lists must change together. All
 * columns are TEXT and are stored as given, including the login, password and access token. Unlike
 * the Folder DAO, this one keeps no DaoSession, since Manager has no __setDaoSession to receive
 * it.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MANAGER".
*/
public class ManagerDao extends AbstractDao<Manager, String> {

    public static final String TABLENAME = "MANAGER";

    /**
     * Properties of entity Manager.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag set; the other four properties are plain nullable strings.
         */
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Login = new Property(2, String.class, "login", false, "LOGIN");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Access_token = new Property(4, String.class, "access_token", false, "ACCESS_TOKEN");
    };

    public ManagerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass. No attachEntity override is needed because Manager
     * has no relations to resolve.
     */
    public ManagerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SYSTEM_ID is NOT NULL. As the primary key, it also rejects a plain insert of a
        // second row with the same id.
        db.execSQL("CREATE TABLE " + constraint + "'MANAGER' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'NAME' TEXT," + // 1: name
                "'LOGIN' TEXT," + // 2: login
                "'PASSWORD' TEXT," + // 3: password
                "'ACCESS_TOKEN' TEXT);"); // 4: access_token
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MANAGER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Manager entity) {
        // The statement is reused between rows, so clearing first makes each unbound null field be
        // written as NULL.
        stmt.clearBindings();
        // Bound without a null check because the key column is NOT NULL, so a manager without a
        // system id cannot be stored.
        stmt.bindString(1, entity.getSystemID());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String login = entity.getLogin();
        if (login != null) {
            stmt.bindString(3, login);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String access_token = entity.getAccess_token();
        if (access_token != null) {
            stmt.bindString(5, access_token);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Manager readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull and mapped to null. systemID is read
        // directly because its column is NOT NULL.
        Manager entity = new Manager( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // login
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // access_token
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Manager entity, int offset) {
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLogin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccess_token(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Manager entity, long rowId) {
        // The key is the entity's own text id; the numeric row id from the insert is not used.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Manager entity) {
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
