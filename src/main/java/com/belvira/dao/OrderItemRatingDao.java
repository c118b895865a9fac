/*
 * Maps OrderItemRating objects to rows of a three-column table that has no primary key, so every
 * key-related method returns null and each row holds only the two text ids and the value.
 * createTable and dropTable manage the schema. bindValues writes an entity into a prepared
 * statement, and the two readEntity methods read it back, all using the column order 0 to 2 from
 * Properties.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ORDER_ITEM_RATING".
*/
public class OrderItemRatingDao extends AbstractDao<OrderItemRating, Void> {

    public static final String TABLENAME = "ORDER_ITEM_RATING";

    /**
     * Properties of entity OrderItemRating.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column position, which must match
         * createTable, bindValues and readEntity; false marks the column as not part of a key.
         */
        public final static Property RatingValue = new Property(0, Double.class, "ratingValue", false, "RATING_VALUE");
        public final static Property OrderItem_fID = new Property(1, String.class, "OrderItem_fID", false, "ORDER_ITEM_F_ID");
        public final static Property Rating_fID = new Property(2, String.class, "Rating_fID", false, "RATING_F_ID");
    };

    public OrderItemRatingDao(DaoConfig config) {
        super(config);
    }
    
    public OrderItemRatingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORDER_ITEM_RATING' (" + //
                "'RATING_VALUE' REAL," + // 0: ratingValue
                "'ORDER_ITEM_F_ID' TEXT," + // 1: OrderItem_fID
                "'RATING_F_ID' TEXT);"); // 2: Rating_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDER_ITEM_RATING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrderItemRating entity) {
        // Clearing first matters because a null field below is skipped; without this, a value left
        // from an earlier use of the statement could stay bound instead of NULL.
        stmt.clearBindings();
 
        Double ratingValue = entity.getRatingValue();
        if (ratingValue != null) {
            // Bind positions are 1-based, so column 0 in Properties is parameter 1.
            stmt.bindDouble(1, ratingValue);
        }
 
        String OrderItem_fID = entity.getOrderItem_fID();
        if (OrderItem_fID != null) {
            stmt.bindString(2, OrderItem_fID);
        }
 
        String Rating_fID = entity.getRating_fID();
        if (Rating_fID != null) {
            stmt.bindString(3, Rating_fID);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so there is no key to read, and callers get null for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OrderItemRating readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus position so the entity can start anywhere in a wider
        // row; the isNull checks keep SQL NULL as Java null rather than 0.0 for the value.
        OrderItemRating entity = new OrderItemRating( //
            cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0), // ratingValue
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // OrderItem_fID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Rating_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrderItemRating entity, int offset) {
        entity.setRatingValue(cursor.isNull(offset + 0) ? null : cursor.getDouble(offset + 0));
        entity.setOrderItem_fID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRating_fID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OrderItemRating entity, long rowId) {
        // The SQLite rowId is dropped; with no key, there is nothing on the entity to update.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OrderItemRating entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
