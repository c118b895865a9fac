/*
 * Maps Message entities to the MESSAGE table for greenDAO. The key is a numeric SYSTEM_ID, which
 * SQLite uses as the row id because it is an INTEGER PRIMARY KEY, and the entity's value is always
 * bound on insert. createdAt is a required date stored as milliseconds, while note, content,
 * status and type are optional. The Properties ordinals, the CREATE TABLE order, the 1-based bind
 * indexes and the cursor offsets all follow the same column order and must change together.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * long.class, not Long: the entity's id is a primitive, so it can never be null and is
         * always bound, zero included.
         */
        public final static Property SystemID = new Property(0, long.class, "systemID", true, "SYSTEM_ID");
        /**
         * Required: the column is NOT NULL, and bindValues dereferences the date without a check.
         */
        public final static Property CreatedAt = new Property(1, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * Integer objects, so status and type may be absent and are then stored as NULL.
         */
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
    };

    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes SYSTEM_ID the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" + //
                "'SYSTEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: systemID
                "'CREATED_AT' INTEGER NOT NULL ," + // 1: createdAt
                "'NOTE' TEXT," + // 2: note
                "'CONTENT' TEXT," + // 3: content
                "'STATUS' INTEGER," + // 4: status
                "'TYPE' INTEGER);"); // 5: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();
        // Bound unconditionally, so an id of 0 is stored with key 0 rather than a generated one.
        stmt.bindLong(1, entity.getSystemID());
        // createdAt must be non-null, or this line throws NullPointerException before the
        // statement runs.
        stmt.bindLong(2, entity.getCreatedAt().getTime());
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // The Integer is widened to long for binding and read back with getInt.
            stmt.bindLong(5, status);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Read as a plain long, since the key column cannot be NULL.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message( //
            cursor.getLong(offset + 0), // systemID
            new java.util.Date(cursor.getLong(offset + 1)), // createdAt
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setSystemID(cursor.getLong(offset + 0));
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 1)));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Because SYSTEM_ID is the row id, rowId equals the id that was bound: an entity with id
        // 42 gets rowId 42. Writing it back keeps the entity and the row in step.
        entity.setSystemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        if(entity != null) {
            // The primitive id is boxed, so a null key comes only from a null entity.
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
