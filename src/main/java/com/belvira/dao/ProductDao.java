/*
 * Persists Product objects to an eleven-column table keyed by text systemID, with dates stored as
 * millisecond numbers and with quantity and price as required reals. bindValues writes fields in
 * Properties order, and the readEntity pair reads them back at offset plus the same positions.
 * attachEntity passes the DaoSession kept by the two-argument constructor to each entity the base
 * class attaches. Changing a column means updating Properties, createTable, bindValues and both
 * readEntity methods together.
 */
package com.belvira.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRODUCT".
 * readEntity is public: raw "SELECT PRODUCT.*" queries read products with it, so this column order is fixed.
*/
public class ProductDao extends AbstractDao<Product, String> {

    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property SystemID = new Property(0, String.class, "systemID", true, "SYSTEM_ID");
        public final static Property OrderNumber = new Property(1, Long.class, "orderNumber", false, "ORDER_NUMBER");
        public final static Property CreatedAt = new Property(2, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property UpdatedAt = new Property(4, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        /**
         * double.class, not Double: the entity field is primitive, so it can never be null, and
         * its column is NOT NULL.
         */
        public final static Property AvailableQuantity = new Property(5, double.class, "availableQuantity", false, "AVAILABLE_QUANTITY");
        public final static Property Barcode = new Property(6, String.class, "Barcode", false, "BARCODE");
        public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property Price = new Property(8, double.class, "price", false, "PRICE");
        public final static Property Unit_fID = new Property(9, String.class, "Unit_fID", false, "UNIT_F_ID");
        public final static Property Manager_fID = new Property(10, String.class, "Manager_fID", false, "MANAGER_F_ID");
    };

    /**
     * Set only by the two-argument constructor; with the other constructor it stays null, and
     * attachEntity passes that null on.
     */
    private DaoSession daoSession;

    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates go into INTEGER columns as milliseconds since the epoch, which is how bindValues
        // and readEntity convert them.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT' (" + //
                "'SYSTEM_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: systemID
                "'ORDER_NUMBER' INTEGER," + // 1: orderNumber
                "'CREATED_AT' INTEGER," + // 2: createdAt
                "'NAME' TEXT," + // 3: name
                "'UPDATED_AT' INTEGER," + // 4: updatedAt
                "'AVAILABLE_QUANTITY' REAL NOT NULL ," + // 5: availableQuantity
                "'BARCODE' TEXT," + // 6: Barcode
                "'ICON' TEXT," + // 7: icon
                "'PRICE' REAL NOT NULL ," + // 8: price
                "'UNIT_F_ID' TEXT," + // 9: Unit_fID
                "'MANAGER_F_ID' TEXT);"); // 10: Manager_fID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        stmt.clearBindings();
        // SYSTEM_ID is the NOT NULL key and is bound unchecked; Android's bindString throws on
        // null, so systemID must be set before insert.
        stmt.bindString(1, entity.getSystemID());
 
        Long orderNumber = entity.getOrderNumber();
        if (orderNumber != null) {
            stmt.bindLong(2, orderNumber);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // The date is stored as its getTime() millis; for example, a Date of 1000 ms is bound
            // as 1000, and readEntity rebuilds it as new Date(1000).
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
        // Primitive doubles are bound with no null check; an unset quantity is written as 0.0,
        // which satisfies the NOT NULL column.
        stmt.bindDouble(6, entity.getAvailableQuantity());
 
        String Barcode = entity.getBarcode();
        if (Barcode != null) {
            stmt.bindString(7, Barcode);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }
        stmt.bindDouble(9, entity.getPrice());
 
        String Unit_fID = entity.getUnit_fID();
        if (Unit_fID != null) {
            stmt.bindString(10, Unit_fID);
        }
 
        String Manager_fID = entity.getManager_fID();
        if (Manager_fID != null) {
            stmt.bindString(11, Manager_fID);
        }
    }

    @Override
    protected void attachEntity(Product entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity, so the entity then holds the session
        // this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first entity column; offset shifts it when other columns come
        // first.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Product readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its position; with offset 6, for instance, price is
        // read from cursor column 14. Nullable columns go through isNull so SQL NULL stays null,
        // while columns 5 and 8 are read directly because they are NOT NULL.
        Product entity = new Product( //
            cursor.getString(offset + 0), // systemID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderNumber
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // updatedAt
            cursor.getDouble(offset + 5), // availableQuantity
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Barcode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon
            cursor.getDouble(offset + 8), // price
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Unit_fID
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // Manager_fID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Refills an existing entity in place and sets every field, the key included, so nothing
        // from its earlier state survives.
        entity.setSystemID(cursor.getString(offset + 0));
        entity.setOrderNumber(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setAvailableQuantity(cursor.getDouble(offset + 5));
        entity.setBarcode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPrice(cursor.getDouble(offset + 8));
        entity.setUnit_fID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setManager_fID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Product entity, long rowId) {
        // The SQLite rowId is not used; the text systemID already serves as the key.
        return entity.getSystemID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Product entity) {
        // Returns null for a null entity instead of throwing.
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
